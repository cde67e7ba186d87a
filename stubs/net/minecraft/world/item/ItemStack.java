// Stand-in for Minecraft's ItemStack (host API, not rebuilt): one item.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class ItemStack {
    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item.m_5456_();
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }
}
