package com.welnedor.simupack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Writes a building's .nbt the way the building editor does: blocks placed in a level, taken by a
 * StructureTemplate and saved gzip by NbtIo.
 */
public final class Structures {
    private Structures() {
    }

    /** Each block is "x y z id", relative to the structure's corner; the box spans them all. */
    public static Path write(Path file, String... blocks) throws IOException {
        ClientLevel level = new ClientLevel();
        int sizeX = 1, sizeY = 1, sizeZ = 1;
        for (String block : blocks) {
            String[] w = block.split(" ");
            int x = Integer.parseInt(w[0]), y = Integer.parseInt(w[1]), z = Integer.parseInt(w[2]);
            // Above the flat world's stone floor, so the box holds only these blocks and air.
            level.m_7731_(new BlockPos(x, 100 + y, z), BuiltInRegistries.f_256975_.get(new ResourceLocation(w[3])).m_49966_(), 3);
            sizeX = Math.max(sizeX, x + 1);
            sizeY = Math.max(sizeY, y + 1);
            sizeZ = Math.max(sizeZ, z + 1);
        }
        StructureTemplate template = new StructureTemplate();
        template.m_163802_(level, new BlockPos(0, 100, 0), new Vec3i(sizeX, sizeY, sizeZ), true, null);
        Files.createDirectories(file.getParent());
        NbtIo.m_128944_(template.m_74618_(new CompoundTag()), file.toFile());
        return file;
    }
}
