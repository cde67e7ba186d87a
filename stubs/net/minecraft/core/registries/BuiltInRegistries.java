// Stand-in for Minecraft's BuiltInRegistries (host API, not rebuilt): the block and item
// registries, holding common vanilla blocks and items (a block item for each block).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RenderShape;

public final class BuiltInRegistries {
    /** BLOCK (defaulted: air) */
    public static final Registry<Block> f_256975_ = new Registry<>(new ResourceLocation("air"));
    /** ITEM (defaulted: air) */
    public static final Registry<Item> f_257033_ = new Registry<>(new ResourceLocation("air"));

    static {
        f_256975_.register(new ResourceLocation("air"), new Block(RenderShape.INVISIBLE));
        f_256975_.register(new ResourceLocation("structure_void"), new Block(RenderShape.INVISIBLE));
        f_256975_.register(new ResourceLocation("barrier"), new Block(RenderShape.INVISIBLE));
        // Only these blocks are registered, unlike the game's full vanilla set; lookups of any
        // other id find nothing.
        for (String id : ("stone granite andesite dirt grass_block cobblestone oak_planks spruce_planks birch_planks "
                + "oak_log spruce_log sand gravel glass oak_leaves white_wool bricks stone_bricks bookshelf "
                + "glowstone ice torch oak_door oak_stairs oak_fence crafting_table furnace").split(" ")) {
            f_256975_.register(new ResourceLocation(id), new Block());
        }
        f_256975_.register(new ResourceLocation("chest"), new ChestBlock());
        for (Block block : f_256975_) {
            ResourceLocation id = f_256975_.m_7981_(block);
            // Air gets no item here, so the item registry has no air entry, unlike the game's,
            // which registers one.
            if (!id.m_135815_().equals("air")) {
                f_257033_.register(id, new BlockItem(block, 64));
            }
        }
        for (String id : ("stick coal iron_ingot gold_ingot diamond emerald redstone wheat bread apple string "
                + "paper book leather bone").split(" ")) {
            f_257033_.register(new ResourceLocation(id), new Item(64));
        }
        for (String id : "egg ender_pearl snowball bucket".split(" ")) {
            f_257033_.register(new ResourceLocation(id), new Item(16));
        }
        for (String id : "iron_pickaxe iron_axe iron_shovel iron_sword bow water_bucket".split(" ")) {
            f_257033_.register(new ResourceLocation(id), new Item(1));
        }
    }

    private BuiltInRegistries() {
    }
}
