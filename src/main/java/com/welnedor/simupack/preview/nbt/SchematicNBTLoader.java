package com.welnedor.simupack.preview.nbt;

import com.welnedor.simupack.SimuPackMod;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads a building's .nbt file into the block list the preview draws. The file is a gzip vanilla
 * structure template, as StructureTemplate.m_74618_ and NbtIo.m_128944_ write it: a palette of
 * block states and a list of blocks pointing into it. Loads run on a worker thread, so this only
 * touches the file and the block registry.
 */
public final class SchematicNBTLoader {

    // NBT tag type ids
    private static final int TAG_INT = 3;
    private static final int TAG_LIST = 9;
    private static final int TAG_COMPOUND = 10;

    /**
     * One block of the structure, at its position relative to the template origin (0..size-1).
     */
    public record SchematicBlock(BlockPos pos, BlockState blockState) {
    }

    private SchematicNBTLoader() {
    }

    /**
     * Returns the structure's blocks in file order. Air and structure voids are left out, since
     * fillFromWorld stores every position of its box, and so are entries with a bad position or
     * palette index. A block the registry does not know (from a missing mod) reads as air and is
     * left out with it. Files from older game versions are read as they are, without data fixing.
     *
     * @throws IOException when the file is missing, is not gzip NBT, or is not a structure template
     */
    public static List<SchematicBlock> loadSchematicBlocks(Path nbtPath) throws IOException {
        if (!Files.isRegularFile(nbtPath)) {
            throw new FileNotFoundException("Structure file not found: " + nbtPath);
        }

        CompoundTag root;
        try {
            root = NbtIo.m_128937_(nbtPath.toFile());
        } catch (RuntimeException e) {
            // Some broken files are reported unchecked by the NBT reader; to the caller they are
            // the same unreadable file.
            throw new IOException("Unreadable structure file: " + nbtPath, e);
        }
        if (root == null || !root.m_128425_("blocks", TAG_LIST)) {
            throw new IOException("Not a structure file (no block list): " + nbtPath);
        }

        ListTag paletteTag;
        if (root.m_128425_("palette", TAG_LIST)) {
            paletteTag = root.m_128437_("palette", TAG_COMPOUND);
        } else if (root.m_128425_("palettes", TAG_LIST)) {
            // Several palettes are variants of the same blocks; the first one is shown.
            paletteTag = root.m_128437_("palettes", TAG_LIST).m_128744_(0);
        } else {
            throw new IOException("Not a structure file (no palette): " + nbtPath);
        }

        HolderGetter<Block> blockLookup = BuiltInRegistries.f_256975_.m_255303_();
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = NbtUtils.m_247651_(blockLookup, paletteTag.m_128728_(i));
        }

        ListTag blocksTag = root.m_128437_("blocks", TAG_COMPOUND);
        List<SchematicBlock> blocks = new ArrayList<>();
        int badEntries = 0;
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag entry = blocksTag.m_128728_(i);
            ListTag pos = entry.m_128437_("pos", TAG_INT);
            int stateIndex = entry.m_128451_("state");
            if (pos.size() != 3 || !entry.m_128425_("state", TAG_INT)
                    || stateIndex < 0 || stateIndex >= palette.length) {
                badEntries++;
                continue;
            }

            BlockState state = palette[stateIndex];
            if (state.m_60795_() || state.m_60734_() == Blocks.f_50454_) {
                continue;
            }
            blocks.add(new SchematicBlock(
                new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)), state));
        }

        if (badEntries > 0) {
            SimuPackMod.LOGGER.warn("Skipped {} block entries with a bad position or palette index in {}",
                badEntries, nbtPath);
        }
        return blocks;
    }
}
