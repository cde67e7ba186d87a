// Stand-in for Minecraft's StructureTemplate (host API, not rebuilt): takes a box of a level's
// blocks and saves them as the vanilla structure compound (size, palette, blocks, entities,
// DataVersion). Block entity data and entities are not taken.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class StructureTemplate {
    private final List<Map.Entry<BlockPos, BlockState>> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    /** fillFromWorld: every position of the box, air included, but the ignored block. */
    public void m_163802_(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        if (size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1) {
            return;
        }
        this.size = size;
        blocks.clear();
        for (int y = 0; y < size.m_123342_(); y++) {
            for (int z = 0; z < size.m_123343_(); z++) {
                for (int x = 0; x < size.m_123341_(); x++) {
                    BlockState state = level.m_8055_(new BlockPos(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z));
                    if (toIgnore == null || state.m_60734_() != toIgnore) {
                        blocks.add(Map.entry(new BlockPos(x, y, z), state));
                    }
                }
            }
        }
    }

    /** save */
    public CompoundTag m_74618_(CompoundTag tag) {
        Map<BlockState, Integer> palette = new LinkedHashMap<>();
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> block : blocks) {
            CompoundTag entry = new CompoundTag();
            entry.m_128365_("pos", ints(block.getKey().m_123341_(), block.getKey().m_123342_(), block.getKey().m_123343_()));
            entry.m_128405_("state", palette.computeIfAbsent(block.getValue(), s -> palette.size()));
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        palette.keySet().forEach(state -> paletteList.add(NbtUtils.m_129202_(state)));
        tag.m_128365_("blocks", blockList);
        tag.m_128365_("palette", paletteList);
        tag.m_128365_("entities", new ListTag());
        tag.m_128365_("size", ints(size.m_123341_(), size.m_123342_(), size.m_123343_()));
        // DataVersion is a fixed number here, where the game writes its own current data version.
        tag.m_128405_("DataVersion", 3465);
        return tag;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.m_128679_(value));
        }
        return list;
    }
}
