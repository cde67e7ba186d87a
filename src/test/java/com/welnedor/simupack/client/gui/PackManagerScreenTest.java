/*
 * Each test makes a game folder in a temporary directory, runs GameRunner from the title screen
 * with a list of input steps, and checks both the printed text and the files left behind.
 * GameRunner.run returns all printed output, so splitting it on "> look" gives one piece per look,
 * and piece 0 holds everything before the first. The helpers zip packs into simupacks/, point into
 * simukraftbuilding/ where installs land, and read config/simupack/installed_packs.json, the
 * record of installed packs. Runs within one test share the game folder, so a later run sees what
 * an earlier one installed or wrote.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.GameRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The pack manager and its dialogs, run in the stand-in game and opened by the title screen's "P"
 * button (its widget 0).
 */
class PackManagerScreenTest {
    /**
     * Each run in this class starts with this step.
     */
    private static final String OPEN = "click 0";
    /** The first row of the pack list; the buttons are 0 Install, 1 Uninstall, 2 Delete, 3 Open Folder, 4 settings. */
    private static final String ROW = "click 60 59";

    @TempDir
    Path game;
    @TempDir
    Path outside;

    /**
     * Every pack built here gets version 1.2 and the same author, which is why the checks look for
     * "v1.2".
     */
    private static String meta(String id, String name) {
        return "{\"packId\":\"" + id + "\",\"packName\":\"" + name + "\",\"packVersion\":\"1.2\",\"author\":\"Ann\"}";
    }

    /**
     * GameRunner.zip takes alternating entry names and contents, so entries must come in pairs
     * after metadata.json. The pack's name is the id plus " pack". The archive path is returned so
     * a test can delete it and make a later pack the first row.
     */
    private Path pack(String file, String id, String... entries) throws IOException {
        return GameRunner.zip(game.resolve("simupacks/" + file + ".simupack"),
                Stream.concat(Stream.of("metadata.json", meta(id, id + " pack")), Stream.of(entries)).toArray(String[]::new));
    }

    private Path building(String path) {
        return game.resolve("simukraftbuilding/" + path);
    }

    private String record() throws IOException {
        return Files.readString(game.resolve("config/simupack/installed_packs.json"));
    }

    /**
     * Keeps the text from the last look marker onward, so only the final screen is checked. With
     * no look in the output, lastIndexOf gives -1 and substring throws.
     */
    private static String lastLook(String out) {
        return out.substring(out.lastIndexOf("> look"));
    }

    @Test
    void openListsThePacksAndShowsTheSelectedOnesDetailsIconAndDescription() throws Exception {
        // Three copies make 153 characters, and with this long text the panel shows the "[Click to
        // read more]" link checked below.
        String description = "A quiet town of timber houses and a market square. ".repeat(3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4×4 ARGB image is enough to serve as icon.png.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
        Files.createDirectories(game.resolve("simupacks"));
        // The archive is written by hand here because it needs a description field and a binary
        // icon entry.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(game.resolve("simupacks/Old Town.simupack")))) {
            zip.putNextEntry(new ZipEntry("metadata.json"));
            zip.write(("{\"packId\":\"town\",\"packName\":\"Old Town\",\"packVersion\":\"1.2\",\"author\":\"Ann\",\"description\":\""
                    + description + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("icon.png"));
            zip.write(png.toByteArray());
        }

        // "click 300 170" hits the description area and opens its full-text screen, and Escape
        // comes back to the manager.
        String out = GameRunner.run(game, OPEN, "look", ROW, "look", "click 300 170", "look", "key escape", "look");

        String[] looks = out.split("> look");
        // Before any row is selected, the pack shows ○ (not installed), the details read "Select a
        // pack" and Install is off.
        assertTrue(looks[1].contains("== PackManagerScreen \"SimuPack Manager\"") && looks[1].contains("@46,55 Old Town")
                && looks[1].contains("v1.2") && looks[1].contains("○") && looks[1].contains("Select a pack"), looks[1]);
        assertTrue(looks[1].contains("[0] Button \"Install\" 46,210 80×20 inactive"), looks[1]);
        // The icon's texture id holds the pack name in lower case, with the space turned into an
        // underscore.
        assertTrue(looks[2].contains("[image minecraft:dynamic/simupack/packmanager_icon/old_town_1 48×48]"), looks[2]);
        assertTrue(looks[2].contains("v1.2 | Ann") && looks[2].contains("Description:")
                && looks[2].contains("[Click to read more]"), looks[2]);
        assertTrue(looks[3].contains("== DescriptionDetailScreen \"Old Town - Description\"")
                && looks[3].contains("market square"), looks[3]);
        assertTrue(looks[4].contains("== PackManagerScreen"), looks[4]);
    }

    @Test
    void droppedPacksZipsAndFoldersAreImportedAndAnUnknownFileGivesTheErrorDialog() throws Exception {
        GameRunner.zip(outside.resolve("a.simupack"), "metadata.json", meta("a", "A"));
        GameRunner.zip(outside.resolve("b.zip"), "metadata.json", meta("b", "B"));
        // Here metadata.json sits two folders deep, and readme.txt lies outside that folder.
        GameRunner.zip(outside.resolve("nested.zip"), "Outer/Harbor/metadata.json", meta("harbor", "Harbor"),
                "Outer/Harbor/industry/dock.sk", "name: Dock\n", "readme.txt", "hi");
        Files.createDirectories(outside.resolve("villa/commercial"));
        Files.writeString(outside.resolve("villa/metadata.json"), meta("villa", "Villa"));
        Files.writeString(outside.resolve("villa/commercial/shop.sk"), "name: Shop\n");
        Files.writeString(outside.resolve("notes.txt"), "not a pack");

        // All five paths go in one drop step, joined by spaces.
        String out = GameRunner.run(game, OPEN, "drop " + Stream.of("a.simupack", "b.zip", "nested.zip", "villa", "notes.txt")
                .map(name -> outside.resolve(name).toString()).reduce((x, y) -> x + " " + y).orElseThrow(), "look", "click 0", "look");

        String[] looks = out.split("> look");
        // One bad file gives a single error dialog naming it, while the other drops still go
        // through. "click 0" closes the dialog, and the list then shows all four packs.
        assertTrue(looks[1].contains("== ErrorDialogScreen \"Error\"") && looks[1].contains("Some files could not be imported:")
                && looks[1].contains("• notes.txt:"), looks[1]);
        for (String name : List.of("A", "B", "Harbor", "Villa")) {
            assertTrue(looks[2].contains(" " + name + "\n"), name + looks[2]);
        }
        // The nested pack is stored under its pack name. Entries are taken relative to the folder
        // holding metadata.json, so readme.txt, which lies outside it, is left out.
        try (ZipFile harbor = new ZipFile(game.resolve("simupacks/Harbor.simupack").toFile())) {
            assertTrue(harbor.getEntry("metadata.json") != null && harbor.getEntry("industry/dock.sk") != null);
            assertEquals(null, harbor.getEntry("readme.txt"));
        }
        // b.zip keeps its file name with the .simupack extension, the villa folder is zipped as
        // villa.simupack, and notes.txt is not copied.
        assertTrue(Files.exists(game.resolve("simupacks/b.simupack")) && Files.exists(game.resolve("simupacks/villa.simupack")));
        assertFalse(Files.exists(game.resolve("simupacks/notes.txt")));
    }

    @Test
    void installCopiesTheSelectedPackAndAFailureShowsItsMessage() throws Exception {
        Path city = pack("city", "city", "residential/house.sk", "name: House\n", "residential/house.nbt", "nbt");

        String out = GameRunner.run(game, OPEN, ROW, "click 0", "look");

        // ● marks the row as installed.
        assertTrue(lastLook(out).contains("@33,58 ●"), out);
        assertEquals("name: House\n", Files.readString(building("residential/house.sk")));
        assertTrue(Files.exists(building("residential/house.nbt")) && record().contains("\"city\""));

        // With city's archive gone, needs becomes the only row, so ROW selects it.
        Files.delete(city);
        // This metadata names a dependency on modid simukraft, so the install fails. The second
        // "click 0" closes the error dialog, and none of the pack's files are copied.
        GameRunner.zip(game.resolve("simupacks/needs.simupack"), "metadata.json",
                "{\"packId\":\"needs\",\"dependencies\":[{\"modid\":\"simukraft\"}]}", "other/hut.sk", "name: Hut\n");
        out = GameRunner.run(game, OPEN, ROW, "click 0", "look", "click 0", "look");

        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("== ErrorDialogScreen") && looks[1].contains("Failed to install needs: Dependency")
                && looks[1].contains("simukraft"), looks[1]);
        assertTrue(looks[2].contains("== PackManagerScreen"), looks[2]);
        assertFalse(Files.exists(building("other/hut.sk")));
    }

    @Test
    void conflictsAreCancelledKeptOrReplacedAsTheScreenSays() throws Exception {
        Path city = pack("city", "city", "residential/house.sk", "name: House\n", "residential/house.nbt", "city nbt");
        // This first run installs city, so house becomes an existing building for the next pack.
        GameRunner.run(game, OPEN, ROW, "click 0");
        Files.delete(city);
        // A file placed directly in simukraftbuilding, outside any pack, is what the conflict
        // screen calls a vanilla building.
        Files.writeString(building("other/well.sk"), "name: Well\n");
        // remix clashes with city's house and with the loose well, and adds tower, which clashes
        // with nothing.
        pack("remix", "remix", "residential/house.sk", "name: Remix House\n", "residential/house.nbt", "remix nbt",
                "other/well.sk", "name: New Well\n", "other/tower.sk", "name: Tower\n");

        // On the conflict screen, "click 0" is Cancel Install.
        String out = GameRunner.run(game, OPEN, ROW, "click 0", "look", "click 0", "look");
        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("== ConflictResolutionScreen \"Building Conflicts\"")
                && looks[1].contains("Well (well) has the same ID as a vanilla building")
                && looks[1].contains("[0] Button \"Cancel Install\"") && looks[1].contains("[2] Button \"Keep Existing\""), looks[1]);
        // Cancelling leaves remix uninstalled, and nothing is copied, not even the tower that had
        // no clash.
        assertTrue(looks[2].contains("@33,58 ○"), looks[2]);
        assertFalse(Files.exists(building("other/tower.sk")), "cancel installs nothing");

        // Keep Existing leaves both clashing buildings as they were, including house's .nbt, and
        // still installs tower.
        GameRunner.run(game, OPEN, ROW, "click 0", "click 2");
        assertEquals("name: House\n", Files.readString(building("residential/house.sk")));
        assertEquals("city nbt", Files.readString(building("residential/house.nbt")));
        assertEquals("name: Well\n", Files.readString(building("other/well.sk")), "keep leaves the vanilla building too");
        assertTrue(Files.exists(building("other/tower.sk")));

        // Uninstalls remix, installs it again, and this time takes conflict button 1, which
        // replaces the clashing buildings.
        GameRunner.run(game, OPEN, ROW, "click 1", ROW, "click 0", "click 1");
        assertEquals("name: Remix House\n", Files.readString(building("residential/house.sk")));
        // A building's .nbt is replaced along with its .sk.
        assertEquals("remix nbt", Files.readString(building("residential/house.nbt")), "the whole building is replaced");
        assertEquals("name: New Well\n", Files.readString(building("other/well.sk")));
    }

    @Test
    void uninstallRemovesTheSelectedPacksFiles() throws Exception {
        pack("city", "city", "residential/house.sk", "name: House\n");

        // Installs and then uninstalls the pack; ROW comes before each action to select the row
        // again.
        String out = GameRunner.run(game, OPEN, ROW, "click 0", ROW, "click 1", "look");

        assertFalse(Files.exists(building("residential/house.sk")));
        // Uninstall also drops the pack from the record.
        assertFalse(record().contains("city"), record());
        assertTrue(lastLook(out).contains("@33,58 ○"), out);
    }

    @Test
    void deleteAsksFirstAndAnotherClickInBetweenCancels() throws Exception {
        Path city = pack("city", "city");

        // The second ROW falls between two Delete clicks and resets the button. The last two
        // clicks then confirm, and the archive is deleted.
        String out = GameRunner.run(game, OPEN, ROW, "click 2", "look", ROW, "look", "click 2", "click 2");

        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("[2] Button \"Confirm?\""), looks[1]);
        assertTrue(looks[2].contains("[2] Button \"Delete\""), "selecting again cancels: " + looks[2]);
        assertFalse(Files.exists(city));
    }

    @Test
    void openFolderShowsThePackFolder() throws Exception {
        String out = GameRunner.run(game, OPEN, "click 3");

        // Open Folder prints an "[open] " line with the simupacks folder's path.
        assertTrue(out.contains("[open] " + game.resolve("simupacks")), out);
    }

    @Test
    void settingsApplySaveAndBackEditTheConfigAsTheScreenSays() throws Exception {
        // The stand-in config writes in the background and Save writes twice at once, which can leave
        // the file empty; so the file is read after an Apply, and what Save set through the screen.
        String out = GameRunner.run(game, OPEN, "click 4", "click 0", "key backspace", "type 50", "click 1",
                "key backspace", "key backspace", "key backspace", "type 20x", "click 2", "click 5", "look",
                "click 1", "type 99", "click 4", "click 4", "click 0", "type 7", "click 6", "click 4", "look",
                "click 2", "click 5", "look");

        String[] looks = out.split("> look");
        // A minimum of 50 with a maximum of 20x is saved swapped, as 20 and 50, and the x is
        // dropped. Once applied, Apply goes inactive.
        assertTrue(looks[1].contains("[0] EditBox \"20\"") && looks[1].contains("[1] EditBox \"50\"")
                && looks[1].contains("Checkbox [ ]") && looks[1].contains("[5] Button \"Apply\" 178,205 70×20 inactive"), looks[1]);
        // The maximum reads 1000, the same cap the size test below shows.
        assertTrue(looks[2].contains("[0] EditBox \"20\"") && looks[2].contains("[1] EditBox \"1000\""), looks[2]);
        String config = Files.readString(game.resolve("config/simupack-common.toml"));
        assertTrue(config.contains("minBuildingSize = 20") && config.contains("maxBuildingSize = 1000")
                && config.contains("checkControlBox = true"), config);
    }

    @Test
    void clearCacheAsksFirstThenUninstallsAllAndLeavesTheCoreFolders() throws Exception {
        pack("city", "city", "residential/house.sk", "name: House\n");
        Files.createDirectories(building("public"));
        Files.writeString(building("public/stray.sk"), "name: Stray\n");

        // In the clear-cache confirm screen, "click 1" goes back to the settings and removes
        // nothing.
        String out = GameRunner.run(game, OPEN, ROW, "click 0", "click 4", "click 3", "look", "click 1", "look");
        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("== ClearCacheConfirmScreen") && looks[1].contains("[0] Button \"Clear\""), looks[1]);
        assertTrue(looks[2].contains("== SettingScreen"), looks[2]);
        assertTrue(Files.exists(building("residential/house.sk")) && Files.exists(building("public/stray.sk")));

        // This time "click 0" is Clear, and the result screen's "click 0" returns to the settings.
        out = GameRunner.run(game, OPEN, "click 4", "click 3", "click 0", "look", "click 0", "look");
        looks = out.split("> look");
        assertTrue(looks[1].contains("== ClearCacheResultScreen \"Cache Cleared\""), looks[1]);
        assertTrue(looks[2].contains("== SettingScreen"), looks[2]);
        // The walk includes its start folder, which relativizes to "", so the list shows the root
        // plus exactly four category folders.
        try (Stream<Path> left = Files.walk(game.resolve("simukraftbuilding"))) {
            // Both the installed house and the loose public/stray.sk are removed, along with the
            // public folder itself.
            assertEquals(List.of("", "commercial", "industry", "other", "residential"), left
                    .map(p -> game.resolve("simukraftbuilding").relativize(p).toString()).sorted().toList());
        }
        // Clearing also empties the install record to {}.
        assertEquals("{}", record().strip());
    }

    @Test
    void emptySizesMeanOneAndAThousandAndALargeMinimumSurvivesARestart() throws Exception {
        // Both boxes are cleared before Apply: the minimum then becomes 1 and the maximum 1000.
        String out = GameRunner.run(game, OPEN, "click 4", "click 0", "key backspace", "click 1", "key backspace",
                "key backspace", "key backspace", "click 5", "look");
        assertTrue(lastLook(out).contains("[0] EditBox \"1\"") && lastLook(out).contains("[1] EditBox \"1000\""), out);

        // Worked case: a minimum of 1200 and a maximum of 5 are saved. 1200 is cut to 1000, and
        // because the minimum then exceeds the maximum, the two are swapped to 5 and 1000.
        GameRunner.run(game, OPEN, "click 4", "click 0", "key backspace", "type 1200", "click 1", "key backspace",
                "key backspace", "key backspace", "key backspace", "type 5", "click 5", "look");
        out = GameRunner.run(game, OPEN, "click 4", "look");
        assertTrue(out.contains("[0] EditBox \"5\"") && out.contains("[1] EditBox \"1000\""), "1200 is cut to 1000, then swapped: " + out);

        // Four backspaces clear "1000" and one clears "5". The pair 500 and 600 is already in
        // order, so it is saved as typed, and a new run reads 500 back.
        GameRunner.run(game, OPEN, "click 4", "click 1", "key backspace", "key backspace", "key backspace",
                "key backspace", "type 600", "click 0", "key backspace", "type 500", "click 5", "look");
        out = GameRunner.run(game, OPEN, "click 4", "look");
        assertTrue(out.contains("[0] EditBox \"500\"") && out.contains("[1] EditBox \"600\""), out);
    }

    @Test
    void installOrUninstallLeavesNoPackSelectedAndItsButtonsOff() throws Exception {
        pack("city", "city", "residential/house.sk", "name: House\n");

        // One run installs and then uninstalls, looking after each step.
        String out = GameRunner.run(game, OPEN, ROW, "click 0", "look", ROW, "click 1", "look");

        String[] looks = out.split("> look");
        // The row's mark changes from ● to ○, yet after each action no pack remains selected.
        assertTrue(looks[1].contains("@33,58 ●") && looks[2].contains("@33,58 ○"), out);
        for (String look : List.of(looks[1], looks[2])) {
            assertTrue(look.contains("[0] Button \"Install\" 46,210 80×20 inactive")
                    && look.contains("[1] Button \"Uninstall\" 131,210 80×20 inactive") && look.contains("Select a pack"), look);
        }
    }

    @Test
    void settingsKeepEditsNotYetAppliedAndTheFocusedBoxWhenScrolled() throws Exception {
        // The scroll comes between "type 9" and "type 0", so the 0 lands in the maximum box only
        // if it keeps focus through the scroll.
        String out = GameRunner.run(game, OPEN, "click 4", "click 0", "key backspace", "type 5", "click 2", "click 1",
                "key backspace", "key backspace", "key backspace", "type 9", "scroll 200 120 -1", "type 0", "look", "click 5");

        // After the scroll, both boxes keep their positions and their unapplied text. The maximum
        // reads 90, so the focus stayed on it. The checkbox click leaves the box unticked.
        assertTrue(lastLook(out).contains("[0] EditBox \"5\" 148,55") && lastLook(out).contains("[1] EditBox \"90\" 228,55")
                && lastLook(out).contains("Checkbox [ ]"), out);
        String config = Files.readString(game.resolve("config/simupack-common.toml"));
        // The final Apply saves all three edits made before the scroll.
        assertTrue(config.contains("minBuildingSize = 5") && config.contains("maxBuildingSize = 90")
                && config.contains("checkControlBox = false"), config);
    }
}
