package com.welnedor.simupack.client.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.BUILDINGS;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.SEARCH;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.down;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.pack;
import static com.welnedor.simupack.client.gui.BuildingInfoScreenTest.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The item fields of a new industrial building's form: the held item (widget 12, at the top once
 * scrolled 12 rows) and the recipe's held item (21). The dropdown lists up to 8 matches, 20 px a
 * row from 22 px below the field's top, each as its icon, name and id; results arrive after the
 * search's short delay, hence the wait (SEARCH).
 */
class ItemSearchFieldTest {
    private static final String[] INDUSTRIAL = {"click 0", "click 1", "click 1", "click 1"};

    @TempDir
    Path game;

    /** The id the dropdown shows in its row N (from 0), below a field at y 60. */
    private static String row(String look, int n) {
        Matcher m = Pattern.compile("@180," + (94 + 20 * n) + " (\\S+)\n").matcher(look);
        assertTrue(m.find(), look);
        return m.group(1);
    }

    @Test
    void typingListsMatchesByIdAndArrowsThenEnterPick() throws Exception {
        pack(game);
        String[] looks = play(game, BUILDINGS, INDUSTRIAL, down(12), "click 12", "type stone", SEARCH, "look",
                "key down", "key enter", "look");

        assertTrue(looks[1].contains("@160,84 [item minecraft:stone]\n@180,86 block.minecraft.stone\n@180,94 minecraft:stone\n"), looks[1]);
        assertEquals("minecraft:cobblestone", row(looks[1], 1));
        assertTrue(looks[1].contains("minecraft:redstone") && !looks[1].contains("minecraft:oak_planks"), looks[1]);
        assertTrue(looks[2].contains("[12] ItemSearchField \"minecraft:cobblestone\" 158,60") && !looks[2].contains("[item "), looks[2]);
    }

    @Test
    void aNameMatchesTooAndTheWheelOrAClickPick() throws Exception {
        pack(game);
        String[] looks = play(game, BUILDINGS, INDUSTRIAL, down(12), "click 12", "type o", SEARCH, "look",
                "scroll 200 120 -1", "look", "click 200 90", "look", down(5), "click 21", "type item.minecraft.app",
                SEARCH, "look", "click 200 160", "look");

        assertTrue(looks[1].contains("@180,234 "), looks[1]);
        assertEquals(row(looks[1], 1), row(looks[2], 0));
        assertTrue(looks[3].contains("[12] ItemSearchField \"" + row(looks[1], 1) + "\" 158,60"), looks[3]);
        // Only its name, item.minecraft.apple, holds the text.
        assertTrue(looks[4].contains("@180,156 item.minecraft.apple\n@180,164 minecraft:apple\n")
                && looks[4].split("\\[item ").length == 2, looks[4]);
        assertTrue(looks[5].contains("[21] ItemSearchField \"minecraft:apple\" 158,130"), looks[5]);
    }
}
