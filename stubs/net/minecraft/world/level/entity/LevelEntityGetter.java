// Stand-in for Minecraft's LevelEntityGetter (host API, not rebuilt): a level's entity lookups.
package net.minecraft.world.level.entity;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

import java.util.UUID;
import java.util.function.Consumer;

public interface LevelEntityGetter<T> {
    /** get(id) */
    T m_142597_(int id);

    /** get(uuid) */
    T m_142694_(UUID uuid);

    /** getAll */
    Iterable<T> m_142273_();

    /** get(test, consumer) */
    <U extends T> void m_142690_(EntityTypeTest<T, U> typeTest, AbortableIterationConsumer<U> consumer);

    /** get(box, consumer) */
    void m_142232_(AABB bounds, Consumer<T> consumer);

    /** get(test, box, consumer) */
    <U extends T> void m_142137_(EntityTypeTest<T, U> typeTest, AABB bounds, AbortableIterationConsumer<U> consumer);
}
