/*
 * Presents a fixed set of block states and block entities to Minecraft code as if it were a full
 * Level, so code that calls the usual Level queries reads the preview maps instead of the client
 * world. Block, fluid and block-entity lookups go to the two maps given to the constructor. Entity
 * and player queries answer empty or null. Light always reads as 15. Sounds, events and block
 * changes are dropped. Most other settings, registries and data are forwarded to the wrapped
 * ClientLevel.
 */
package com.welnedor.simupack.preview;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.ticks.LevelTickAccess;

public class PreviewRenderLevel extends Level {
    /**
     * One instance is shared by every level. Id and UUID lookups return null, the full listing is
     * empty, and the three iteration methods return without calling the consumer, so any entity
     * walk over this level finds nothing.
     */
    private static final LevelEntityGetter<Entity> EMPTY_ENTITY_GETTER = new LevelEntityGetter<Entity>() {
        @Override
        public Entity m_142597_(int id) {
            return null;
        }

        @Override
        public Entity m_142694_(UUID uuid) {
            return null;
        }

        @Override
        public Iterable<Entity> m_142273_() {
            return Collections.emptyList();
        }

        @Override
        public <U extends Entity> void m_142690_(EntityTypeTest<Entity, U> typeTest, AbortableIterationConsumer<U> consumer) {
        }

        @Override
        public void m_142232_(AABB bounds, Consumer<Entity> consumer) {
        }

        @Override
        public <U extends Entity> void m_142137_(EntityTypeTest<Entity, U> typeTest, AABB bounds, AbortableIterationConsumer<U> consumer) {
        }
    };

    /**
     * Answers everything the maps do not cover, such as heightmaps, tick schedules, biomes,
     * colours, map data, scoreboard and recipes.
     */
    private final ClientLevel delegate;
    /**
     * Both maps are held by reference, not copied. Later changes the caller makes show up in
     * lookups, and block entities added or removed here land in the caller's own map.
     */
    private final Map<BlockPos, BlockState> blockStates;
    private final Map<BlockPos, BlockEntity> blockEntities;

    public PreviewRenderLevel(ClientLevel delegate, Map<BlockPos, BlockState> blockStates, Map<BlockPos, BlockEntity> blockEntities) {
        // Every super argument except the trailing literals is read from the delegate, so level
        // data, dimension and registries match the client world being previewed.
        super(delegate.m_6106_(), delegate.m_46472_(), delegate.m_9598_(), delegate.m_204156_(), delegate::m_46473_, true, delegate.m_46659_(), 0L, 0);
        this.delegate = delegate;
        this.blockStates = blockStates;
        this.blockEntities = blockEntities;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Any position with no entry reads as the default state of Blocks.f_50016_.
        return blockStates.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        // Fluid is derived from the block state, not stored, so a position carries a fluid only if
        // its mapped state does.
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        // Returns null for any position with no entry.
        return blockEntities.get(pos);
    }

    @Override
    public List<Entity> m_6249_(Entity entity, AABB bounds, Predicate<? super Entity> predicate) {
        return Collections.emptyList();
    }

    @Override
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> typeTest, AABB bounds, Predicate<? super T> predicate) {
        return Collections.emptyList();
    }

    @Override
    public List<? extends Player> m_6907_() {
        return Collections.emptyList();
    }

    @Override
    public void m_151523_(BlockEntity blockEntity) {
        // A null argument is ignored. Otherwise the entity is bound to this level first, then
        // keyed by the m_7949_ form of its own position, which replaces any entity already stored
        // there.
        if (blockEntity != null) {
            blockEntity.m_142339_(this);
            blockEntities.put(blockEntity.m_58899_().m_7949_(), blockEntity);
        }
    }

    @Override
    public void m_46747_(BlockPos pos) {
        // Removes by the position exactly as given; a position with no entry is a no-op.
        blockEntities.remove(pos);
    }

    @Override
    public boolean m_46749_(BlockPos pos) {
        // Every position counts as loaded, so callers never skip a lookup for being outside loaded
        // chunks.
        return true;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Heights come from the delegate, so they reflect the real world's terrain, not the
        // preview maps.
        return delegate.m_6924_(type, x, z);
    }

    @Override
    public LevelTickAccess<Block> m_183326_() {
        // The delegate's tick schedules are returned, so anything scheduled through this level
        // lands in the client world's queues.
        return delegate.m_183326_();
    }

    @Override
    public LevelTickAccess<Fluid> m_183324_() {
        return delegate.m_183324_();
    }

    @Override
    public LevelData m_6106_() {
        return delegate.m_6106_();
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return delegate.m_6436_(pos);
    }

    @Override
    public MinecraftServer m_7654_() {
        return delegate.m_7654_();
    }

    @Override
    public ChunkSource m_7726_() {
        return delegate.m_7726_();
    }

    @Override
    public RandomSource m_213780_() {
        return delegate.m_213780_();
    }

    @Override
    public LevelLightEngine m_5518_() {
        return delegate.m_5518_();
    }

    @Override
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int x, int z) {
        // Builds a new chunk on each call and keeps no reference to it, so nothing written to the
        // returned chunk persists or reaches the maps; block reads should go through m_8055_.
        return new net.minecraft.world.level.chunk.LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z));
    }

    @Override
    public net.minecraft.world.level.chunk.ChunkAccess m_6522_(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status, boolean nonnull) {
        // Ignores the requested status and nonnull flag and returns a new chunk as above, so the
        // result is never null.
        return m_6325_(x, z);
    }

    @Override
    public boolean m_7232_(int x, int z) {
        // Every chunk coordinate counts as present, matching m_46749_.
        return true;
    }

    @Override
    public int m_7445_() {
        return delegate.m_7445_();
    }

    @Override
    public BiomeManager m_7062_() {
        return delegate.m_7062_();
    }

    @Override
    public Holder<Biome> m_203675_(int x, int y, int z) {
        return delegate.m_203675_(x, y, z);
    }

    @Override
    public FeatureFlagSet m_246046_() {
        return delegate.m_246046_();
    }

    @Override
    public float m_7717_(Direction direction, boolean shade) {
        return delegate.m_7717_(direction, shade);
    }

    @Override
    public int m_6171_(BlockPos pos, net.minecraft.world.level.ColorResolver colorResolver) {
        return delegate.m_6171_(pos, colorResolver);
    }

    @Override
    public int m_45517_(net.minecraft.world.level.LightLayer lightLayer, BlockPos pos) {
        // Fixed at 15 for every layer and position, so the preview is lit evenly whatever the
        // delegate's real lighting is.
        return 15;
    }

    @Override
    public int m_45524_(BlockPos pos, int amount) {
        // Also 15 for any amount, so the second argument has no effect.
        return 15;
    }

    @Override
    public boolean m_45527_(BlockPos pos) {
        return true;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void m_262808_(Player player, double x, double y, double z, Holder<net.minecraft.sounds.SoundEvent> sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, long seed) {
    }

    @Override
    public void m_213890_(Player player, Entity entity, Holder<net.minecraft.sounds.SoundEvent> sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, long seed) {
    }

    @Override
    public String m_46464_() {
        return "PreviewRenderLevel";
    }

    @Override
    public Entity m_6815_(int id) {
        // Lookup by id always misses, consistent with EMPTY_ENTITY_GETTER.
        return null;
    }

    @Override
    public MapItemSavedData m_7489_(String mapName) {
        // Map data is read and written through the delegate, so unlike block data it is shared
        // with the real client world.
        return delegate.m_7489_(mapName);
    }

    @Override
    public void m_142325_(String mapName, MapItemSavedData mapData) {
        delegate.m_142325_(mapName, mapData);
    }

    @Override
    public int m_7354_() {
        return delegate.m_7354_();
    }

    @Override
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    @Override
    public void m_214171_(net.minecraft.world.level.gameevent.GameEvent gameEvent, Vec3 pos, net.minecraft.world.level.gameevent.GameEvent.Context context) {
    }

    @Override
    public void m_5898_(Player player, int type, BlockPos pos, int data) {
    }

    @Override
    public Scoreboard m_6188_() {
        return delegate.m_6188_();
    }

    @Override
    public RecipeManager m_7465_() {
        return delegate.m_7465_();
    }

    @Override
    protected LevelEntityGetter<Entity> m_142646_() {
        // Hands back the shared empty getter, so entity iteration in the base class finds nothing.
        return EMPTY_ENTITY_GETTER;
    }
}
