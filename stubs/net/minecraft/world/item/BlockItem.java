// Stand-in for Minecraft's BlockItem (host API, not rebuilt): the item of a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, int maxStackSize) {
        super(maxStackSize);
        this.block = block;
    }

    @Override
    String kind() {
        return "block";
    }
}
