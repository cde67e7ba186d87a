package com.welnedor.simupack.client.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.BUILDINGS;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.REFUSED;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.pack;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.play;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Selecting a new building's area in the world from the editor's first button: the HUD tells the
 * corners, a left click sets corner 1 and a right click corner 2 on the block looked at (the
 * player is moved and turned with tp), Enter takes the area when each side is within the
 * configured sizes (here 2 to 10), Escape goes back without it.
 */
class BuildingSelectorScreenTest {
    @TempDir
    Path game;

    @Test
    void cornersAreTheBlocksClickedAndEnterTakesOnlyAnAreaWithinTheSizes() throws Exception {
        pack(game);
        Files.writeString(game.resolve("config/simupack-common.toml"), "[building]\nmaxBuildingSize = 10\nminBuildingSize = 2\n");
        String[] looks = play(game, BUILDINGS, "setblock 2 64 2 minecraft:oak_planks", "click 0", "click 0", "look",
                "key enter", "tp 0.5 64 0.5 0 60", "mouse left", "look", "tp 20.5 67 2.5 0 90", "mouse right", "key enter",
                "key P", "look", "tp 1.5 67 2.5 0 90", "mouse right", "key enter", "look", "tp 2.5 67 2.5 0 90",
                "mouse right", "key enter", "look");

        assertTrue(looks[1].contains("== HUD\n@153,10 Select Building Area\n") && looks[1].contains("Waiting for corner 1..."), looks[1]);
        assertTrue(looks[2].contains("Corner 1: (0, 63, 1) - now set corner 2"), looks[2]);
        // Too long on x, then too low: Enter (and the workspace key) leave the selection open.
        assertTrue(looks[3].contains("== HUD") && looks[3].contains("Corner 2: (20, 63, 2)  Size: 21 x 1 x 2"), looks[3]);
        assertTrue(looks[4].contains("== HUD") && looks[4].contains("Corner 2: (1, 63, 2)  Size: 2 x 1 x 2"), looks[4]);
        assertTrue(looks[5].contains("== BuildingInfoScreen") && looks[5].contains("@180,35 Size: 3x2x2")
                && looks[5].contains("[0] Button \"Reselect Area\""), looks[5]);
    }

    @Test
    void escapeGoesBackToTheEditorWithoutAnArea() throws Exception {
        pack(game);
        String[] looks = play(game, BUILDINGS, "click 0", "click 2", "type barn", "click 0", "tp 0.5 64 0.5 0 60",
                "mouse left", "key escape", "look");

        assertTrue(looks[1].contains("== BuildingInfoScreen") && looks[1].contains("[0] Button \"Select Area\"")
                && looks[1].contains("[2] EditBox \"barn\"") && !looks[1].contains("Size:"), looks[1]);
        assertTrue(looks[1].contains(REFUSED), looks[1]);
    }
}
