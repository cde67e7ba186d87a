/*
 * Drives whole game sessions through GameRunner and checks both the captured console text and the
 * files they leave behind. Most tests first build .simupack zip archives in the simupacks folder
 * of a temporary game directory, then run a "play" script of /simupack commands or "tab"
 * completion requests. The assertions read "[chat]" and "[suggest]" lines from the returned
 * output, the building files under simukraftbuilding, and the install record at
 * config/simupack/installed_packs.json. Several runs inside one test share the same folder, so a
 * later run sees what an earlier one installed.
 */
package com.welnedor.simupack.command;

import com.welnedor.simupack.GameRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /simupack commands and start-up, run in the stand-in game. */
class CommandSimuPackTest {
    /**
     * JUnit hands each test a new empty directory, so no test sees packs, config or records left
     * by another.
     */
    @TempDir
    Path game;

    /**
     * Callers pass entry paths and their contents alternately, and metadata.json with its JSON is
     * put in front of them. For example, pack("city", "city") yields an archive holding only
     * metadata, which the list shows as "city pack v1.2.0 by Ann".
     */
    private Path pack(String file, String packId, String... entries) throws IOException {
        // Two extra slots hold the metadata entry name and its JSON ahead of the caller's entries.
        String[] all = new String[entries.length + 2];
        all[0] = "metadata.json";
        all[1] = "{\"packId\":\"" + packId + "\",\"packName\":\"" + packId + " pack\",\"packVersion\":\"1.2.0\",\"author\":\"Ann\"}";
        System.arraycopy(entries, 0, all, 2, entries.length);
        // The archive's file name comes from the file argument, apart from the packId inside it;
        // the install commands name packs by this file name.
        return GameRunner.zip(game.resolve("simupacks").resolve(file + ".simupack"), all);
    }

    /**
     * Installed entries land here under their category folder, so "residential/house.sk" in a pack
     * ends up as simukraftbuilding/residential/house.sk.
     */
    private Path building(String path) {
        return game.resolve("simukraftbuilding").resolve(path);
    }

    @Test
    void startUpWritesTheConfigAndFoldersAndMigratesOldData() throws Exception {
        // An old-style data folder with its own record is laid out before start-up to check that
        // start-up moves it to config/simupack and deletes the old folder.
        Files.createDirectories(game.resolve("simupack_data"));
        Files.writeString(game.resolve("simupack_data/installed_packs.json"), "{}");

        // With no script the run does start-up only: it writes the config, creates the folders and
        // migrates the old data.
        GameRunner.run(game);

        String config = Files.readString(game.resolve("config/simupack-common.toml"));
        assertTrue(config.contains("[general]") && config.contains("[building]") && config.contains("maxBuildingSize = 100"));
        for (String category : new String[]{"residential", "commercial", "industry", "other"}) {
            assertTrue(Files.isDirectory(building(category)), category);
        }
        assertTrue(Files.isDirectory(game.resolve("simupacks")));
        assertTrue(Files.exists(game.resolve("config/simupack/installed_packs.json")));
        assertFalse(Files.exists(game.resolve("simupack_data")));
    }

    @Test
    void listShowsTheFolderWhenEmptyThenEachPackWithFallbacks() throws Exception {
        // When no archive exists, the message names the full simupacks path rather than just
        // saying the list is empty.
        String empty = GameRunner.run(game, "play", "/simupack list");
        assertTrue(empty.contains("[chat] No packs found in " + game.resolve("simupacks")), empty);

        pack("city", "city", "residential/house.sk", "name: House\n");
        // This archive has no metadata.json, so the list falls back to the file name "loose",
        // version "?" and author "Unknown" instead of skipping it.
        GameRunner.zip(game.resolve("simupacks/loose.simupack"), "residential/a.sk", "name: A\n");
        String out = GameRunner.run(game, "play", "/simupack install city", "/simupack list");

        assertTrue(out.contains("[chat] Available packs:"), out);
        assertTrue(out.contains("[chat] [Installed] city pack v1.2.0 by Ann"), out);
        assertTrue(out.contains("[chat] [Not installed] loose v? by Unknown"), out);
    }

    @Test
    void installCopiesAndRecordsThePackAndReportsEachError() throws Exception {
        pack("city", "city", "residential/house.sk", "name: House\n", "residential/house.nbt", "nbt");
        // Every entry here sits under a top folder "Town/", yet the mill lands at
        // industry/mill.sk, so install strips that one leading folder.
        GameRunner.zip(game.resolve("simupacks/town.simupack"),
                "Town/metadata.json", "{\"packId\":\"town\"}", "Town/industry/mill.sk", "name: Mill\n");
        // Without metadata.json this archive can be listed but not installed.
        GameRunner.zip(game.resolve("simupacks/bad.simupack"), "residential/a.sk", "name: A\n");
        // The first dependency names a mod that is absent, and the second wants a game range
        // starting at 1.21 that the running 1.20.1 does not meet, so the install is refused.
        GameRunner.zip(game.resolve("simupacks/needs.simupack"), "metadata.json",
                "{\"packId\":\"needs\",\"dependencies\":[{\"modid\":\"simukraft\"},{\"modid\":\"minecraft\",\"versionRange\":\"[1.21,)\"}]}");

        // The commands run in order. The first install of city succeeds, so the second reports it
        // as already installed, and "nothing" has no archive at all.
        String out = GameRunner.run(game, "play", "/simupack install city", "/simupack install city",
                "/simupack install town", "/simupack install nothing", "/simupack install bad", "/simupack install needs");

        assertEquals("name: House\n", Files.readString(building("residential/house.sk")));
        assertTrue(Files.exists(building("residential/house.nbt")));
        assertTrue(Files.exists(building("industry/mill.sk")), "a nested pack is fixed and installed");
        String record = Files.readString(game.resolve("config/simupack/installed_packs.json"));
        // The record lists every copied file path, the .nbt included, together with the id read
        // from the nested metadata.
        assertTrue(record.contains("\"residential/house.nbt\"") && record.contains("\"town\""), record);
        assertTrue(out.contains("[chat] This pack is already installed."), out);
        assertTrue(out.contains("[chat] Pack file not found: "), out);
        assertTrue(out.contains("[chat] Invalid pack: metadata.json is missing or malformed."), out);
        assertTrue(out.contains("simukraft") && out.contains("minecraft (当前: 1.20.1, 需要: [1.21,))"), out);
        // A refused install leaves no entry behind in the record.
        assertFalse(record.contains("needs"));
    }

    @Test
    void conflictsAreListedAndOnlyReplacedWithForce() throws Exception {
        pack("city", "city", "residential/house.sk", "name: House\n");
        // Rival ships the same relative path as city, which is what counts as a conflict.
        pack("rival", "rival", "residential/house.sk", "name: Rival House\n");
        Files.createDirectories(building("other"));
        // The tower file exists before any pack is installed, so it is treated as a vanilla
        // building rather than one owned by a pack.
        Files.writeString(building("other/tower.sk"), "name: Tower\n");
        pack("tall", "tall", "other/tower.sk", "name: Tall Tower\n");

        // Without -f the conflicting install is refused, the owning pack and building are named,
        // and the -f flag is suggested as the way through.
        String out = GameRunner.run(game, "play", "/simupack install city", "/simupack install rival");
        assertTrue(out.contains("conflicts with [city pack] House"), out);
        assertTrue(out.contains("-f"), out);
        assertEquals("name: House\n", Files.readString(building("residential/house.sk")));

        // This second run reuses the folder where city is installed. With -f, both the pack-owned
        // house and the vanilla tower are overwritten, and the vanilla case still prints a
        // warning.
        out = GameRunner.run(game, "play", "/simupack install rival -f", "/simupack install tall -f");
        assertEquals("name: Rival House\n", Files.readString(building("residential/house.sk")));
        assertEquals("name: Tall Tower\n", Files.readString(building("other/tower.sk")), "a vanilla building is replaced too");
        assertTrue(out.contains("(tower) has the same ID as a vanilla building"), out);
    }

    @Test
    void uninstallRemovesWholeBuildingsAndKeepsAModifiedOne() throws Exception {
        // Each building ships as a .sk file plus a companion file, so uninstall has two-file
        // groups to judge.
        pack("city", "city", "residential/house.sk", "name: House\n", "residential/house.nbt", "nbt",
                "commercial/shop.sk", "name: Shop\n", "commercial/shop.json", "{}");
        GameRunner.run(game, "play", "/simupack install city");
        // Changing one file of the house after install makes that whole building count as
        // modified.
        Files.writeString(building("residential/house.sk"), "name: My House\n");

        // The second command names an id that was never installed.
        String out = GameRunner.run(game, "play", "/simupack uninstall city", "/simupack uninstall nobody");

        assertFalse(Files.exists(building("commercial/shop.sk")));
        assertFalse(Files.exists(building("commercial/shop.json")));
        // House.nbt was left untouched but is kept anyway because its sibling .sk changed; files
        // are kept or removed per building, not per file.
        assertTrue(Files.exists(building("residential/house.nbt")), "the modified building keeps all its files");
        // Emptying the commercial category folder does not delete the folder itself.
        assertTrue(Files.isDirectory(building("commercial")));
        assertTrue(out.contains("residential/house.nbt") && out.contains("residential/house.sk"), out);
        assertTrue(out.contains("[chat] This pack is not installed."), out);
        String record = Files.readString(game.resolve("config/simupack/installed_packs.json"));
        // The kept building stays recorded under city while the removed shop drops out of the
        // record.
        assertTrue(record.contains("residential/house.sk") && !record.contains("shop"), record);
    }

    @Test
    void tabSuggestsPackNamesAndInstalledIds() throws Exception {
        // These archives hold metadata only, which is enough for the suggestions.
        pack("city", "city");
        pack("castle", "castle");
        pack("town", "town");

        // After "/simupack install c", archives starting with c are suggested. After "uninstall",
        // only installed ids are suggested, here just town. The bare command suggests its three
        // subcommands.
        String out = GameRunner.run(game, "play", "/simupack install town",
                "tab /simupack install c", "tab /simupack uninstall ", "tab /simupack ");

        // The (?s) flag lets . cross line breaks, so the suggestion line may sit anywhere in the
        // output. Both orders of city and castle are accepted.
        assertTrue(out.matches("(?s).*\\[suggest] (city castle|castle city)\n.*"), out);
        assertTrue(out.contains("[suggest] town\n"), out);
        assertTrue(out.contains("[suggest] install uninstall list\n"), out);
    }

    @Test
    void aTruncatedInstallRecordStartsEmptyAndInstallWritesItAgain() throws Exception {
        pack("city", "city", "residential/house.sk", "name: House\n");
        pack("town", "town");
        Path record = game.resolve("config/simupack/installed_packs.json");
        Files.createDirectories(record.getParent());
        // This record is cut off mid-string. Loading treats it as empty, so city shows as not
        // installed and installs without "already installed", and the install then rewrites the
        // record in full.
        Files.writeString(record, "{\"city\": {\"packId\": \"ci");

        String out = GameRunner.run(game, "play", "/simupack list", "/simupack install city");

        assertTrue(out.contains("[chat] [Not installed] city pack v1.2.0 by Ann") && out.contains("[chat] [Not installed] town pack"), out);
        assertTrue(out.contains("[chat] Pack installed successfully."), out);
        assertTrue(Files.readString(record).contains("\"residential/house.sk\""));
    }

    @Test
    void listGoesOnPastANestedPackWithMalformedMetadata() throws Exception {
        pack("city", "city");
        // The nested metadata ends after its first field, so it cannot be parsed. The list still
        // shows the pack by archive name with the "?" and "Unknown" fallbacks, and city is still
        // listed.
        GameRunner.zip(game.resolve("simupacks/nest.simupack"),
                "Nest/metadata.json", "{\"packId\":\"nest\",", "Nest/other/n.sk", "name: N\n");

        String out = GameRunner.run(game, "play", "/simupack list");

        assertTrue(out.contains("[chat] [Not installed] city pack v1.2.0 by Ann"), out);
        assertTrue(out.contains("[chat] [Not installed] nest v? by Unknown"), out);
    }
}
