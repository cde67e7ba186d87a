/*
 * These tests drive a workspace pack's building list through helpers shared with
 * BuildingInfoScreenTest. pack(game, ...) writes a pack whose buildings are given as threes of id,
 * category and an empty string. play runs the BUILDINGS steps and then the steps passed in, and
 * looks[n] holds the n-th look's text dump of the screen. The checks read label positions and
 * widget lines from that dump, and the last check reads what is left on disk.
 */
package com.welnedor.simupack.client.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.BUILDINGS;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.pack;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.play;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A workspace pack's buildings (key P, the pack, Edit): the rows grouped by category from y 40, a
 * header then 12 px a building; its buttons are 0 New, 1 Edit, 2 Delete, 3 Back, 4 ▲, 5 ▼.
 */
class PackBuildingsScreenTest {
    @TempDir
    Path game;

    @Test
    void buildingsAreGroupedByCategoryAndNewOpensAnEmptyEditor() throws Exception {
        // shop is given first, yet the check below lists Residential before Commercial, and within
        // Residential cabin comes before tavern.
        pack(game, "shop", "COMMERCIAL", "", "tavern", "RESIDENTIAL", "", "cabin", "RESIDENTIAL", "");
        String[] looks = play(game, BUILDINGS, "look", "click 0", "look");

        assertTrue(looks[1].contains("== PackBuildingsScreen \"Buildings - City\"\n"), looks[1]);
        // Worked positions: the header is at y 40 and its rows at 55 and 67, 15 px and then 12 px
        // down. The next header is at 89, 22 px below the last row.
        assertTrue(looks[1].contains("@20,40 Residential (2)\n@30,55   - CABIN (cabin)\n@30,67   - TAVERN (tavern)\n"
                + "@20,89 Commercial (1)\n@30,104   - SHOP (shop)\n"), looks[1]);
        // No building has been picked yet, so Edit is off.
        assertTrue(looks[1].contains("[1] Button \"Edit\" 131,215 80×20 inactive"), looks[1]);
        assertTrue(looks[2].contains("== BuildingInfoScreen") && looks[2].contains("[0] Button \"Select Area\"")
                && looks[2].contains("[1] Button \"Other\"") && looks[2].contains("[2] EditBox \"\""), looks[2]);
    }

    @Test
    void editOrADoubleClickOpensTheBuildingAndDeleteAsksFirst() throws Exception {
        // Rows here: the Residential header at y 40, cabin at 55 and tavern at 67.
        pack(game, "tavern", "RESIDENTIAL", "", "cabin", "RESIDENTIAL", "");
        Path tavern = game.resolve("config/simupack/workspace/pack_city/buildings/building_tavern");
        // "click 60 70" picks tavern and "click 60 58" twice double-clicks cabin. Escape returns
        // to the list each time. The two "click 2" steps are Delete and then its confirmation.
        String[] looks = play(game, BUILDINGS, "click 60 70", "click 1", "look", "key escape", "click 60 58",
                "click 60 58", "look", "key escape", "click 60 70", "click 2", "look", "click 2", "look");

        assertTrue(looks[1].contains("[2] EditBox \"tavern\"") && looks[1].contains("[3] EditBox \"TAVERN\""), looks[1]);
        assertTrue(looks[2].contains("[2] EditBox \"cabin\""), looks[2]);
        assertTrue(looks[3].contains("[2] Button \"Confirm?\"") && looks[3].contains("TAVERN (tavern)"), looks[3]);
        // Once the selected building is gone, Edit is off again and no widget numbered 6 is
        // listed.
        assertTrue(looks[4].contains("@20,40 Residential (1)\n@30,55   - CABIN (cabin)\n") && !looks[4].contains("[6]")
                && looks[4].contains("[1] Button \"Edit\" 131,215 80×20 inactive"), looks[4]);
        // Delete removes the building's folder under the pack's workspace, not only its row.
        assertFalse(Files.exists(tavern));
    }
}
