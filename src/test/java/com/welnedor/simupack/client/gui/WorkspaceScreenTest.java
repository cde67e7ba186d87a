package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.GameRunner;
import com.welnedor.simupack.Structures;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The workspace, reached as a player does: play, then key P. Its buttons are 0 New Pack, 1 Edit,
 * 2 Info, 3 Delete, 4 Export, 5 Vanilla Buildings; the rows are 28 px from y 45, the info panel on
 * the right. The title screen's "P" (widget 0) opens the pack manager.
 */
class WorkspaceScreenTest {
    /**
     * Starts a world and opens the workspace; tests add their own commands after it with with().
     */
    static final String[] WORKSPACE = {"play", "key P"};

    @TempDir
    Path game;

    /** A workspace pack as the game keeps it, its id doubling as its uuid. */
    private Path pack(String id, String name, String author) throws IOException {
        // The id also fills uuid and packId, so the folder is pack_<id>; version 1.2.0 and
        // description Houses are fixed, and the empty buildings folder makes a pack with no
        // buildings count zero.
        Path dir = game.resolve("config/simupack/workspace/pack_" + id);
        Files.createDirectories(dir.resolve("buildings"));
        Files.writeString(dir.resolve("metadata.json"), "{\"uuid\":\"" + id + "\",\"packId\":\"" + id + "\",\"packName\":\""
                + name + "\",\"packVersion\":\"1.2.0\",\"description\":\"Houses\",\"author\":\"" + author + "\"}");
        return dir;
    }

    /** A building of the pack: info.json with the given category and extra fields, structure.nbt if asked. */
    private Path building(Path pack, String id, String category, boolean nbt, String extra) throws IOException {
        Path dir = pack.resolve("buildings/building_" + id);
        Files.createDirectories(dir);
        // The name is the id in upper case; extra is spliced in before the closing brace, so it
        // must start with a comma or be empty, e.g. ",\"jobName\":\"Miller\"".
        Files.writeString(dir.resolve("info.json"), "{\"uuid\":\"" + id + "\",\"buildingId\":\"" + id + "\",\"buildingName\":\""
                + id.toUpperCase() + "\",\"category\":\"" + category + "\",\"size\":\"3x4x5\",\"price\":120.5" + extra + "}");
        if (nbt) {
            Structures.write(dir.resolve("structure.nbt"), "0 0 0 stone", "0 1 0 oak_planks");
        }
        return dir;
    }

    /** The command that clicks the workspace row showing NAME in the output's last look. */
    static String row(String out, String name) {
        // Only the last look is searched; Pattern.quote makes the name match literally, and the
        // trailing newline requires the line to end right after it.
        Matcher m = Pattern.compile("@40,(\\d+) " + Pattern.quote(name) + "\n").matcher(out.substring(out.lastIndexOf("> look")));
        assertTrue(m.find(), out);
        // Clicks 6 px under the drawn name, e.g. "@40,54 City Pack" gives "click 100 60".
        return "click 100 " + (Integer.parseInt(m.group(1)) + 6);
    }

    static String[] with(String[] first, String... more) {
        // Copies first into a new list, so the shared WORKSPACE array is left unchanged.
        List<String> all = new ArrayList<>(List.of(first));
        all.addAll(List.of(more));
        return all.toArray(String[]::new);
    }

    @Test
    void titleButtonOpensThePackManagerAndKeyPInGameOpensTheWorkspace() throws Exception {
        // The title screen's widget 0 opens the pack manager (look 2); after Escape, a world is
        // played and key P opens the workspace (look 3); Escape closes it to the HUD (look 4) and
        // key P reopens it (look 5).
        String out = GameRunner.run(game, "look", "click 0", "look", "key escape", "play", "key P", "look",
                "key escape", "look", "key P", "look");

        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("== TitleScreen") && looks[1].contains("[0] Button \"P\" 367,5 20×20"), looks[1]);
        assertTrue(looks[2].contains("== PackManagerScreen \"SimuPack Manager\""), looks[2]);
        // With no packs, Export is drawn inactive.
        assertTrue(looks[3].contains("== WorkspaceScreen \"Pack Workspace\"") && looks[3].contains("@189,35 Total: 0")
                && looks[3].contains("[0] Button \"New Pack\"") && looks[3].contains("[4] Button \"Export\" 346,208 75×20 inactive")
                && looks[3].contains("[5] Button \"Vanilla Buildings\""), looks[3]);
        assertTrue(looks[4].startsWith("\n== HUD\n"), looks[4]);
        assertTrue(looks[5].contains("== WorkspaceScreen"), looks[5]);
    }

    @Test
    void listShowsEachPackAndTheSelectedOnesIconOrPlaceholder() throws Exception {
        Path city = pack("city", "City Pack", "Ann");
        building(city, "house", "RESIDENTIAL", false, "");
        ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB), "png", city.resolve("icon.png").toFile());
        // A workspace in the old place is moved at start-up, before the workspace is first opened.
        Path old = game.resolve("simuworkspace/pack_farm");
        Files.createDirectories(old);
        Files.writeString(old.resolve("metadata.json"),
                "{\"uuid\":\"farm\",\"packId\":\"farm\",\"packName\":\"Farm Pack\",\"packVersion\":\"0.1.0\",\"author\":\"Bob\"}");
        // A run with no commands only starts the game, which is enough for the old folder to be
        // moved.
        GameRunner.run(game);
        assertTrue(Files.exists(game.resolve("config/simupack/workspace/pack_farm/metadata.json")) && !Files.exists(old));

        String list = GameRunner.run(game, with(WORKSPACE, "look"));
        // Rows are computed from the first run's look; the second run starts from the same files,
        // so the positions still hold.
        String out = GameRunner.run(game, with(WORKSPACE, row(list, "City Pack"), "look", row(list, "Farm Pack"), "look"));

        assertTrue(list.contains("Total: 2") && list.contains(" City Pack\n") && list.contains(" v1.2.0\n")
                && list.contains(" (1 buildings)\n") && list.contains(" by Ann\n") && list.contains(" Farm Pack\n")
                && list.contains(" v0.1.0\n") && list.contains(" (0 buildings)\n") && list.contains(" by Bob\n"), list);
        String[] looks = out.split("> look");
        // City has an icon.png, which is shown as an 80×80 texture; Farm has none, so the panel
        // draws the "Icon" placeholder text instead.
        assertTrue(looks[1].contains("@270,55 City Pack") && looks[1].contains("@270,96 1 buildings")
                && looks[1].contains("@293,110 [image minecraft:dynamic/simupack/pack_icon/city_1 80×80]")
                && looks[1].contains("[1] Button \"Edit\" 91,208 75×20\n"), looks[1]);
        assertTrue(looks[2].contains("@270,55 Farm Pack") && looks[2].contains("@321,145 Icon"), looks[2]);
    }

    @Test
    void deleteAsksFirstAndTheSecondClickRemovesThePackFolder() throws Exception {
        Path city = pack("city", "City Pack", "Ann");
        Path farm = pack("farm", "Farm Pack", "Bob");
        String list = GameRunner.run(game, with(WORKSPACE, "look"));

        // A click elsewhere disarms the first press; then two presses in a row delete.
        String out = GameRunner.run(game, with(WORKSPACE, row(list, "Farm Pack"), "click 3", "look",
                "click 200 30", "look", "click 3", "click 3", "look"));

        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("[3] Button \"Confirm?\""), looks[1]);
        assertTrue(looks[2].contains("[3] Button \"Delete\""), looks[2]);
        assertTrue(looks[3].contains("Total: 1") && !looks[3].contains("Farm Pack"), looks[3]);
        assertFalse(Files.exists(farm));
        // Only the selected pack's folder is removed.
        assertTrue(Files.exists(city.resolve("metadata.json")));
    }

    @Test
    void exportAfterTheNoticeWritesAPackThatThePackManagerListsAndRefusesForSimukraft() throws Exception {
        Path city = pack("city", "City Pack", "Ann");
        building(city, "house", "RESIDENTIAL", true, "");
        Path file = game.resolve("simupacks/city.simupack");
        Path config = game.resolve("config/simupack-common.toml");

        // Cancel, then Escape, leave the notice without exporting; Confirm with "don't show again" exports.
        String out = GameRunner.run(game, with(WORKSPACE, "click 100 60", "click 4", "look", "click 1", "look",
                "click 100 60", "click 4", "key escape", "look"));
        assertTrue(out.split("> look")[1].contains("== CopyrightNoticeScreen \"Copyright Notice\"")
                && out.contains("[2] Checkbox [ ] \"Don't show this again\""), out);
        assertTrue(out.split("> look")[2].contains("== WorkspaceScreen") && out.split("> look")[3].contains("== WorkspaceScreen"), out);
        assertFalse(Files.exists(file));
        // The game writes the config with the notice still on, since neither exit counted as a
        // confirmation.
        assertTrue(Files.readString(config).contains("showCopyrightNotice = true"));

        // Widget 2 ticks "don't show again" and widget 0 confirms; the chat line and the
        // folder-open request follow.
        out = GameRunner.run(game, with(WORKSPACE, "click 100 60", "click 4", "click 2", "click 0", "look"));
        // toRealPath is used because the folder path printed by the game is compared with the
        // fully resolved path.
        assertTrue(out.contains("[chat] Pack exported: city.simupack\n[open] " + game.resolve("simupacks").toRealPath()), out);
        assertTrue(Files.exists(file) && Files.readString(config).contains("showCopyrightNotice = false"));
        // Now Export goes straight on.
        Files.delete(file);
        out = GameRunner.run(game, with(WORKSPACE, "click 100 60", "click 4", "look"));
        assertTrue(out.contains("[chat] Pack exported") && out.contains("== WorkspaceScreen") && Files.exists(file), out);

        // No WORKSPACE here: the title button lists the exported pack in the pack manager, then a
        // world is played to run the chat commands.
        out = GameRunner.run(game, "click 0", "look", "key escape", "play", "/simupack list", "/simupack install city");
        assertTrue(out.contains("@46,55 City Pack") && out.contains("[chat] [Not installed] City Pack v1.2.0 by Ann"), out);
        // Installation fails on simukraft, one of the dependencies that export adds to every pack.
        assertTrue(out.contains("[chat] Installation failed: Dependency check failed:") && out.contains("simukraft"), out);
    }

    @Test
    void editAndVanillaBuildingsOpenTheirScreensAndComeBack() throws Exception {
        building(pack("city", "City Pack", "Ann"), "house", "RESIDENTIAL", false, "");
        Path vanilla = game.resolve("simukraftbuilding/residential");
        Files.createDirectories(vanilla);
        Files.writeString(vanilla.resolve("oak.sk"), "name: Oak House\nauthor: Cid\n");
        Structures.write(vanilla.resolve("oak.nbt"), "0 0 0 stone", "1 0 0 glass");

        String out = GameRunner.run(game, with(WORKSPACE, "click 100 60", "click 1", "look", "key escape",
                "click 5", "look", "click 100 86", "look", "key escape", "look"));

        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("== PackBuildingsScreen \"Buildings - City Pack\"") && looks[1].contains("HOUSE (house)"), looks[1]);
        assertTrue(looks[2].contains("== VanillaBuildingsScreen") && looks[2].contains("@45,80 Oak House"), looks[2]);
        assertTrue(looks[3].contains("@270,97 by Cid") && !looks[3].contains("Preview failed"), looks[3]);
        assertTrue(looks[4].contains("== WorkspaceScreen"), looks[4]);
    }

    @Test
    void exportLayoutIsTheCategoryFoldersWithSkNbtJsonThenIconAndMetadata() throws Exception {
        Path city = pack("city", "City Pack", "Ann");
        // Only the house gets stage and material tags; the mill adds job fields and three mod
        // dependencies; the shop has no structure but does have a commercial.json.
        building(city, "house", "RESIDENTIAL", true, ",\"stageTag\":\"STAGE_LATE\",\"materialTag\":\"MATERIAL_HIGH\"");
        Path mill = building(city, "mill", "INDUSTRY", true, ",\"jobName\":\"Miller\",\"heldItem\":\"minecraft:wheat\","
                + "\"modDependencies\":[{\"modid\":\"create\",\"version\":\"0.5\"},{\"modid\":\"simupack\",\"version\":\"0.1\"},"
                + "{\"modid\":\"forge\",\"version\":\"1\"}]");
        Files.writeString(mill.resolve("industry.json"), "{\"jobType\":\"miller\"}");
        Files.writeString(building(city, "shop", "COMMERCIAL", false, "").resolve("commercial.json"), "{}");
        ImageIO.write(new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB), "png", city.resolve("icon.png").toFile());
        Files.createDirectories(game.resolve("config"));
        // The notice is turned off, so one Export click writes the file straight away.
        Files.writeString(game.resolve("config/simupack-common.toml"), "[general]\nshowCopyrightNotice = false\n");

        GameRunner.run(game, with(WORKSPACE, "click 100 60", "click 4"));

        try (ZipFile zip = new ZipFile(game.resolve("simupacks/city.simupack").toFile())) {
            // Sorted entry names, folders included with a trailing slash: buildings go in
            // lower-case category folders named by id, the category json becomes <id>.json,
            // info.json is not copied, and the shop has no .nbt because none was written.
            List<String> names = zip.stream().map(ZipEntry::getName).sorted().toList();
            assertEquals(List.of("commercial/", "commercial/shop.json", "commercial/shop.sk", "icon.png", "industry/",
                    "industry/mill.json", "industry/mill.nbt", "industry/mill.sk", "metadata.json", "residential/",
                    "residential/house.nbt", "residential/house.sk"), names);
            // The size 3x4x5 is spaced as 3 x 4 x 5, and the price keeps its decimal with a 元
            // suffix; tags come in price, material, stage order, with the house's MATERIAL_HIGH
            // and STAGE_LATE lower-cased and stripped of their prefixes.
            assertEquals("name:HOUSE\nsize:3 x 4 x 5\namount:120.5元\nauthor:\ndescription:\ntags:price_low,material_high,stage_late\n",
                    read(zip, "residential/house.sk"));
            // With no tags set, the mill gets material_low and stage_early; its job_type comes
            // from industry.json, followed by its job name and held item.
            assertEquals("name:MILL\nsize:3 x 4 x 5\namount:120.5元\nauthor:\ndescription:\ntags:price_low,material_low,stage_early\n"
                    + "job_type:miller\n"
                    + "job_name:Miller\nheld_item:minecraft:wheat\n", read(zip, "industry/mill.sk"));
            assertEquals("{\"jobType\":\"miller\"}", read(zip, "industry/mill.json"));
            JsonObject meta = JsonParser.parseString(read(zip, "metadata.json")).getAsJsonObject();
            assertEquals("city", meta.get("packId").getAsString());
            assertEquals("City Pack", meta.get("packName").getAsString());
            assertEquals("1.2.0", meta.get("packVersion").getAsString());
            List<String> deps = meta.getAsJsonArray("dependencies").asList().stream().map(JsonElement::getAsJsonObject)
                    .map(d -> d.get("modid").getAsString() + " " + d.get("versionRange").getAsString()).toList();
            // Three fixed entries come first in this order; the mill's own forge entry adds
            // nothing beyond forge [47,).
            assertEquals(List.of("minecraft [1.20.1,)", "forge [47,)", "simukraft [1.0.4b1,)"), deps.subList(0, 3));
            // Another mod: from its installed version if present, else from the building's.
            assertEquals(Set.of("create [0.5,)", "simupack [1.0.0,)"), Set.copyOf(deps.subList(3, deps.size())));
        }
    }

    private static String read(ZipFile zip, String name) throws IOException {
        // Reads the whole entry as UTF-8, which the 元 in the .sk text needs.
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }
}
