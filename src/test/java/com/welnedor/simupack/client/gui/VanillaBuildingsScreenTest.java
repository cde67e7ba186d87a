/*
 * Tests the vanilla buildings screen by writing .sk files, each holding a name line and an author
 * line, under the simukraftbuilding folder of a temporary game, running scripted input, and
 * checking both the screen text and where the files end up. Disabling moves a building's files
 * into config/simupack/disabled and records it in disabled_buildings.json under its category
 * folder; enabling moves them back. Start-up reconciles the folder with the record. Clicks aim at
 * y 86, 110, 134 and 158, inside rows one to four, while names are drawn at y 80, 104, 128 and
 * 152.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.GameRunner;
import com.welnedor.simupack.Structures;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The vanilla buildings screen, opened in a world from the workspace (key P, then its Vanilla
 * Buildings button, widget 5); Escape goes back to the workspace.
 * At 427×240 the rows start at y 75, 24 px each; the preview square spans 296..371 × 115..190.
 */
class VanillaBuildingsScreenTest {
    /**
     * Widget 5 of the workspace, its Vanilla Buildings button.
     */
    private static final String OPEN = "click 5";

    @TempDir
    Path game;

    private Path building(String path) {
        return game.resolve("simukraftbuilding").resolve(path);
    }

    /**
     * Creates the category folder first, since sk is called on folders that do not exist yet.
     */
    private void sk(String path, String name, String author) throws IOException {
        Files.createDirectories(building(path).getParent());
        Files.writeString(building(path), "name: " + name + "\nauthor: " + author + "\n");
    }

    /** The text of the last look. */
    private static String lastLook(String out) {
        // With no look in out, lastIndexOf returns -1 and substring throws.
        return out.substring(out.lastIndexOf("> look"));
    }

    @Test
    void browseListsNameAndAuthorAndNarrowsBySearchAndCategory() throws Exception {
        sk("residential/house.sk", "Oak House", "Ann");
        sk("commercial/shop.sk", "Corner Shop", "Bob");
        sk("industry/mill.sk", "Windmill", "Cid");

        // Look 1 shows all; a row click selects the house; widget 2 is the search box, and four
        // backspaces clear "shop"; two presses of widget 3 reach the Commercial category; "x" is
        // then searched within it.
        String out = GameRunner.run(game, "play", "key P", OPEN, "look", "click 100 86", "look",
                "click 2", "type shop", "look", "key backspace", "key backspace", "key backspace", "key backspace",
                "click 3", "click 3", "look", "click 2", "type x", "look");

        // Cutting from one look to the next command isolates that look's text.
        String all = out.substring(out.indexOf("> look"), out.indexOf("> click 100 86"));
        assertTrue(all.contains("Total: 3 | Disabled: 0") && all.contains("@45,80 Oak House")
                && all.contains("@45,104 Corner Shop") && all.contains("@45,128 Windmill"), all);
        String selected = out.substring(out.indexOf("> click 100 86"), out.indexOf("> click 2"));
        assertTrue(selected.contains("@270,85 Oak House") && selected.contains("@270,97 by Ann"), selected);
        String search = out.substring(out.indexOf("> type shop"), out.indexOf("> key backspace"));
        assertTrue(search.contains("Corner Shop") && !search.contains("Windmill"), search);
        // The end is the first "click 2" after the category presses, not the earlier one.
        String commercial = out.substring(out.indexOf("> click 3"), out.indexOf("> click 2", out.indexOf("> click 3")));
        assertTrue(commercial.contains("Button \"Commercial\"") && commercial.contains("@45,80 Corner Shop")
                && !commercial.contains("@45,104"), commercial);
        // A search that matches nothing in the category leaves the list empty.
        assertFalse(lastLook(out).contains("@45,80"), lastLook(out));

        // A building left in the disabled folder but not in the record is moved back at start-up.
        Path well = game.resolve("config/simupack/disabled/other/well.sk");
        Files.createDirectories(well.getParent());
        Files.writeString(well, "name: Well\nauthor: Dee\n");
        String synced = lastLook(GameRunner.run(game, "play", "key P", OPEN, "look"));
        // Three buildings plus the well, which is drawn as the fourth row at y 152.
        assertTrue(synced.contains("Total: 4 | Disabled: 0") && synced.contains("@45,152 Well"), synced);
        assertTrue(Files.exists(building("other/well.sk")) && !Files.exists(well));
    }

    @Test
    void disableMovesTheFilesAwayAndEnableBringsThemBack() throws Exception {
        sk("residential/house.sk", "Oak House", "Ann");
        Files.writeString(building("residential/house.nbt"), "nbt");
        sk("commercial/shop.sk", "Corner Shop", "Bob");
        sk("industry/mill.sk", "Windmill", "Cid");
        Path disabled = game.resolve("config/simupack/disabled");
        Path record = game.resolve("config/simupack/disabled_buildings.json");

        // Right-click the house, then its menu's Disable; Refresh, leave and come back.
        String run = GameRunner.run(game, "play", "key P", OPEN, "click 100 86 right", "click 150 98",
                "click 1", "look", "key escape", OPEN, "look");
        String refreshed = run.substring(run.indexOf("> look"), run.indexOf("> key escape"));
        String out = lastLook(run);

        // After Refresh the disabled house has moved from the first row to the last, at y 128.
        assertTrue(refreshed.contains("@45,80 Corner Shop") && refreshed.contains("@45,128 Oak House"), refreshed);
        assertTrue(out.contains("Total: 3 | Disabled: 1") && out.contains("@45,128 Oak House")
                && out.contains("@170,137 [Disabled]"), out);
        // Both the .sk and the .nbt move, keeping their category folder, and the record names the
        // house by its file name without extension.
        assertTrue(Files.exists(disabled.resolve("residential/house.sk")) && Files.exists(disabled.resolve("residential/house.nbt")));
        assertFalse(Files.exists(building("residential/house.sk")));
        assertTrue(Files.readString(record).contains("\"house\""));

        // Enable the house again (last, then first after Refresh), then disable the shop and the mill together.
        out = lastLook(GameRunner.run(game, "play", "key P", OPEN, "click 100 134 right", "click 150 146", "click 1",
                "click 100 110", "click 100 134", "click 100 134 right", "click 150 146", "look"));

        assertTrue(Files.exists(building("residential/house.sk")) && Files.exists(building("residential/house.nbt")));
        assertTrue(Files.exists(disabled.resolve("commercial/shop.sk")) && Files.exists(disabled.resolve("industry/mill.sk")));
        assertTrue(out.contains("Total: 3 | Disabled: 2"), out);
        String json = Files.readString(record);
        // Enabling removes the house from the record while the two new entries are added.
        assertTrue(!json.contains("house") && json.contains("shop") && json.contains("mill"), json);
    }

    @Test
    void selectingABuildingPreviewsItsNbtOrShowsTheError() throws Exception {
        sk("residential/house.sk", "Oak House", "Ann");
        // A valid four-block structure; the shop's .nbt is plain text and the mill has none, so
        // both of their previews must fail.
        Structures.write(building("residential/house.nbt"), "0 0 0 stone", "1 0 0 oak_planks", "0 1 0 glass", "1 1 0 chest");
        sk("commercial/shop.sk", "Corner Shop", "Bob");
        Files.writeString(building("commercial/shop.nbt"), "not a structure");
        sk("industry/mill.sk", "Windmill", "Cid");
        // A disabled building, already in the disabled folder and the record.
        Path barn = game.resolve("config/simupack/disabled/other");
        Files.createDirectories(barn);
        Files.writeString(barn.resolve("barn.sk"), "name: Barn\nauthor: Dee\n");
        Structures.write(barn.resolve("barn.nbt"), "0 0 0 oak_log", "0 1 0 oak_log");
        Files.writeString(game.resolve("config/simupack/disabled_buildings.json"), "{\"other\":[\"barn\"]}");

        // After look 1 the preview square (296..371 × 115..190) is dragged, shift-dragged and
        // scrolled with the middle button before look 2; each later step clicks the previous row
        // again, then the next row down, before its look.
        String out = GameRunner.run(game, "play", "key P", OPEN, "click 100 86", "look",
                "drag 330 150 360 160 middle", "shift drag 330 150 340 150 middle", "scroll 330 150 2", "look",
                "click 100 86", "click 100 110", "look", "click 100 110", "click 100 134", "look",
                "click 100 134", "click 100 158", "look", "key escape", "look");

        String[] looks = out.split("> look");
        // Looks 1, 2 and 5 show buildings with valid structures: neither an error nor a pending
        // load may be on screen.
        for (int i : new int[]{1, 2, 5}) {
            assertFalse(looks[i].contains("Preview failed") || looks[i].contains("Loading..."), looks[i]);
        }
        assertTrue(looks[1].contains("@270,85 Oak House") && looks[5].contains("@270,85 Barn"), looks[5]);
        assertTrue(looks[3].contains("@270,85 Corner Shop") && looks[3].contains("Preview failed"), looks[3]);
        assertTrue(looks[4].contains("@270,85 Windmill") && looks[4].contains("Preview failed"), looks[4]);
        assertTrue(looks[6].startsWith("\n== WorkspaceScreen"), looks[6]);
    }

    @Test
    void aTruncatedDisabledListStartsEmpty() throws Exception {
        sk("residential/house.sk", "Oak House", "Ann");
        sk("commercial/shop.sk", "Corner Shop", "Bob");
        Path record = game.resolve("config/simupack/disabled_buildings.json");
        Files.createDirectories(record.getParent());
        // A record cut off in the middle of a string, so it cannot be parsed.
        Files.writeString(record, "{\"residential\": [\"ho");

        String out = GameRunner.run(game, "play", "key P", OPEN, "look");

        assertTrue(out.contains("Total: 2 | Disabled: 0") && out.contains("@45,80 Oak House")
                && out.contains("@45,104 Corner Shop"), out);
        // The broken record is rewritten with the category kept and its list emptied, which is why
        // both buildings count as enabled.
        assertTrue(Files.readString(record).contains("\"residential\": []"), Files.readString(record));
    }
}
