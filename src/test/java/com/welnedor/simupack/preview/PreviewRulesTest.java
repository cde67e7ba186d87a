/*
 * Tests the structure-file loader, the bounds window and the orbit camera directly, without
 * running a game. Structure files are built either through Structures.write from "x y z block"
 * lines or tag by tag and written with NbtIo. The loaded blocks are compared as one string so that
 * order and content are checked together. The window and camera tests trace the expected numbers
 * through their arithmetic.
 */
package com.welnedor.simupack.preview;

import com.welnedor.simupack.Structures;
import com.welnedor.simupack.preview.nbt.SchematicNBTLoader;
import com.welnedor.simupack.preview.nbt.SchematicNBTLoader.SchematicBlock;
import com.welnedor.simupack.preview.ui.OrbitCamera;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the preview rests on: reading a structure file, the 100³ window, the camera fit and pan. */
class PreviewRulesTest {
    @TempDir
    Path dir;

    /**
     * Each block is rendered as its position and registry id, and the blocks are joined by ", ".
     * One string comparison then checks content, order and length at once.
     */
    private static String describe(List<SchematicBlock> blocks) {
        return blocks.stream().map(b -> b.pos() + " " + BuiltInRegistries.f_256975_.m_7981_(b.blockState().m_60734_()))
                .collect(Collectors.joining(", "));
    }

    /**
     * Builds the integer list used for "pos"; giving fewer than three values makes a malformed
     * position.
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.m_128679_(value));
        }
        return list;
    }

    /**
     * The palette entry carries only a Name, with no block properties.
     */
    private static CompoundTag block(String id) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", id);
        return tag;
    }

    @Test
    void aSavedStructureLoadsItsBlocksInFileOrderWithoutAir() throws Exception {
        Path file = Structures.write(dir.resolve("house.nbt"), "0 0 0 stone", "2 0 1 oak_planks", "1 1 0 glass");

        List<SchematicBlock> blocks = SchematicNBTLoader.loadSchematicBlocks(file);

        // The 3x2x2 box holds 12 positions; the 9 of air are left out.
        assertEquals("[0, 0, 0] minecraft:stone, [2, 0, 1] minecraft:oak_planks, [1, 1, 0] minecraft:glass", describe(blocks));
    }

    @Test
    void theFirstOfSeveralPalettesIsUsedAndBadEntriesAreSkipped() throws Exception {
        // The first palette holds stone at 0, air at 1 and an unregistered id at 2.
        ListTag first = new ListTag();
        first.add(block("minecraft:stone"));
        first.add(block("minecraft:air"));
        first.add(block("othermod:gone"));
        // Dirt could only appear if the second palette were read, and the expected result has
        // none.
        ListTag second = new ListTag();
        second.add(block("minecraft:dirt"));
        ListTag palettes = new ListTag();
        palettes.add(first);
        palettes.add(second);
        ListTag blocks = new ListTag();
        // Each row is x, y, z and a palette index. Indexes 0 to 2 hit the three first-palette
        // entries, 7 lies past the end, and -1 lies below the start.
        int[][] entries = {{0, 0, 0, 0}, {1, 0, 0, 1}, {2, 0, 0, 2}, {3, 0, 0, 7}, {4, 0, 0, -1}};
        for (int[] e : entries) {
            CompoundTag entry = new CompoundTag();
            entry.m_128365_("pos", ints(e[0], e[1], e[2]));
            entry.m_128405_("state", e[3]);
            blocks.add(entry);
        }
        CompoundTag shortPos = new CompoundTag();
        shortPos.m_128365_("pos", ints(5, 0));
        shortPos.m_128405_("state", 0);
        blocks.add(shortPos);
        CompoundTag root = new CompoundTag();
        root.m_128365_("palettes", palettes);
        root.m_128365_("blocks", blocks);
        NbtIo.m_128944_(root, dir.resolve("variants.nbt").toFile());

        List<SchematicBlock> loaded = SchematicNBTLoader.loadSchematicBlocks(dir.resolve("variants.nbt"));

        // Air and the unknown mod's block (read as air) are left out, so are indexes 7 and -1 and the short position.
        assertEquals("[0, 0, 0] minecraft:stone", describe(loaded));
    }

    @Test
    void aMissingBrokenOrForeignFileThrows() throws Exception {
        // Four failing inputs are built: random bytes, the first half of a valid file, and a valid
        // tag with neither blocks nor palette. The fourth, missing.nbt, is never written.
        Files.write(dir.resolve("garbage.nbt"), new byte[]{1, 2, 3, 4});
        byte[] good = Files.readAllBytes(Structures.write(dir.resolve("good.nbt"), "0 0 0 stone"));
        Files.write(dir.resolve("cut.nbt"), java.util.Arrays.copyOf(good, good.length / 2));
        CompoundTag noBlocks = new CompoundTag();
        noBlocks.m_128405_("DataVersion", 3465);
        NbtIo.m_128944_(noBlocks, dir.resolve("other.nbt").toFile());

        for (String name : new String[]{"missing.nbt", "garbage.nbt", "cut.nbt", "other.nbt"}) {
            // Each must end in IOException rather than an empty list.
            assertThrows(IOException.class, () -> SchematicNBTLoader.loadSchematicBlocks(dir.resolve(name)), name);
        }
    }

    /**
     * Blocks run along x from 0 to length-1 at height 5, with the last coordinate at 2x mod 7. For
     * example, x=3 gives 6 and x=4 gives 1, so it spans 0 to 6.
     */
    private static List<SchematicBlock> row(int length) {
        List<SchematicBlock> blocks = new ArrayList<>();
        for (int x = 0; x < length; x++) {
            blocks.add(new SchematicBlock(new BlockPos(x, 5, 2 * x % 7),
                    BuiltInRegistries.f_256975_.get(new ResourceLocation("stone")).m_49966_()));
        }
        return blocks;
    }

    @Test
    void aBuildingOver100IsCutToTheCentred100WindowAndASmallOneIsKept() {
        BoundsChecker checker = new BoundsChecker(100, 100, 100);

        // 150 columns exceed 100 by 50, so 25 are dropped from each side, keeping 25 to 124. The
        // kept rows still cover every value from 0 to 6 in the last coordinate.
        List<SchematicBlock> clipped = checker.clipToBounds(row(150));

        assertEquals(100, clipped.size());
        assertEquals(25, clipped.get(0).pos().m_123341_());
        assertEquals(new Vector3f(25, 5, 0), checker.getMinBounds());
        assertEquals(new Vector3f(124, 5, 6), checker.getMaxBounds());
        assertTrue(checker.isClipped());

        List<SchematicBlock> small = row(100);
        // The checker is reused, and each call resets its bounds and clipped flag. A list exactly
        // 100 long fits, so it comes back equal, and the centre is (0 + 99) / 2 = 49.5.
        List<SchematicBlock> kept = checker.clipToBounds(small);
        assertEquals(small, kept);
        assertEquals(new Vector3f(99, 5, 6), checker.getMaxBounds());
        assertEquals(49.5f, checker.getCenterX());
        assertFalse(checker.isClipped());
    }

    @Test
    void theCameraBacksOffToFitTheBoxAndStaysWithin1To100() {
        OrbitCamera camera = new OrbitCamera();

        camera.fitToBounds(new Vector3f(0, 0, 0), new Vector3f(9, 9, 9));
        // radius = √300 / 2 = 8.66; 8.66 / sin 30° + 30 % of 8.66 = 19.92
        assertEquals(19.92f, camera.getDistance(), 0.01f);
        assertEquals(0.0, camera.getLookAt().f_82479_);

        // For a 99-wide cube the radius is √29403 / 2 = 85.74, so the distance is 171.47 + 25.72 =
        // 197.19, which is capped at 100.
        camera.fitToBounds(new Vector3f(0, 0, 0), new Vector3f(99, 99, 99));
        assertEquals(100.0f, camera.getDistance());
        // With the max corner below the min corner, the fitted distance comes out at the floor of
        // 1.
        camera.fitToBounds(new Vector3f(5, 5, 5), new Vector3f(4.2f, 4.2f, 4.2f));
        assertEquals(1.0f, camera.getDistance());
    }

    @Test
    void aShiftDragInTheLevelViewPansAcrossTheViewNotAlongIt() {
        OrbitCamera camera = new OrbitCamera();
        camera.fitToBounds(new Vector3f(0, 0, 0), new Vector3f(9, 9, 9));

        // The fitted eye looks level from +Z; each pixel moves 0.01 * 19.92 * 0.1 = 0.01992.
        camera.pan(10, 0, 1.0f);
        assertEquals(-0.1992, camera.getLookAt().f_82479_, 1e-4);
        assertEquals(0.0, camera.getLookAt().f_82481_, 1e-4);
        // Each 10-pixel drag moves exactly one component of the target by 10 × 0.01992. The second
        // drag leaves the first drag's offset in place, and the third component never changes.
        camera.pan(0, 10, 1.0f);
        assertEquals(-0.1992, camera.getLookAt().f_82479_, 1e-4);
        assertEquals(-0.1992, camera.getLookAt().f_82480_, 1e-4);
        assertEquals(0.0, camera.getLookAt().f_82481_, 1e-4);
    }
}
