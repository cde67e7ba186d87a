/*
 * Drives the game through GameRunner with scripted input commands and checks the pack metadata
 * form by splitting the returned transcript on its "> look" markers, so looks[n] is the screen
 * text printed by the nth look. The tests create packs, check the reason shown for each invalid
 * field, edit a pack whose metadata.json is written beforehand, and upload icons drawn by halves.
 * Afterwards they read metadata.json and icon.png back from the game folder. Each test starts from
 * an empty folder, so disk state carries over only between runs inside one test.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.GameRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static com.welnedor.simupack.client.gui.WorkspaceScreenTest.WORKSPACE;
import static com.welnedor.simupack.client.gui.WorkspaceScreenTest.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A workspace pack's metadata and icon: New Pack (workspace button 0) and Info (2) open the form,
 * whose widgets are 0 name, 1 id, 2 version, 3 description, 4 author, 5 icon, 6 Confirm, 7 Cancel.
 * Clicking a refused Confirm leaves the mouse on it, so the next look shows the reason.
 */
class PackMetadataScreenTest {
    /**
     * Widget 6 at its drawn place and size, marked inactive; each refusal check requires this line
     * next to the reason, so a screen change after Confirm cannot pass as a refusal.
     */
    private static final String CONFIRM_REFUSED = "[6] Button \"Confirm\" 108,205 100×20 inactive";

    /**
     * JUnit gives each test a new temporary folder, and GameRunner.run treats it as the game
     * folder, so files written here before a run are what the game finds at start-up.
     */
    @TempDir
    Path game;

    /** The metadata.json of the workspace's only pack, whose folder is named by its uuid. */
    private JsonObject metadata() throws IOException {
        // The stream is closed by try-with-resources; the size check fails the test unless the
        // workspace holds exactly one pack folder.
        try (Stream<Path> dirs = Files.list(game.resolve("config/simupack/workspace"))) {
            List<Path> all = dirs.toList();
            assertEquals(1, all.size(), all.toString());
            JsonObject meta = JsonParser.parseString(Files.readString(all.get(0).resolve("metadata.json"))).getAsJsonObject();
            // The folder must be named "pack_" plus the uuid read from its own metadata, e.g. uuid
            // u1 gives pack_u1.
            assertEquals("pack_" + meta.get("uuid").getAsString(), all.get(0).getFileName().toString());
            return meta;
        }
    }

    /**
     * Fills red below the cut and blue from it on, splitting along x for a wide image and along y
     * otherwise; halves(300, 200, 100) has red columns 0..99 and blue 100..299, and halves(200,
     * 400, 200) has red rows 0..199 and blue 200..399.
     */
    private static BufferedImage halves(int width, int height, int cut) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, (width > height ? x : y) < cut ? 0xFF0000 : 0x0000FF);
            }
        }
        return image;
    }

    @Test
    void createWritesMetadataAndOpensThePacksBuildings() throws Exception {
        // Looks 1 and 2 follow a Confirm with an empty form and then one with id "City"; the four
        // backspaces clear "City" and "city" is typed instead, so the third Confirm succeeds;
        // Escape then returns to the workspace for look 4.
        String out = GameRunner.run(game, with(WORKSPACE, "click 0", "click 6", "look", "click 0", "type City Pack",
                "click 1", "type City", "click 6", "look", "click 1", "key backspace", "key backspace", "key backspace",
                "key backspace", "type city", "click 3", "type Houses", "click 4", "type Ann", "click 6", "look",
                "key escape", "look"));

        // Element 0 is the output before the first look, so the nth look is looks[n].
        String[] looks = out.split("> look");
        assertTrue(looks[1].contains(CONFIRM_REFUSED) && looks[1].contains("Enter a pack name"), looks[1]);
        assertTrue(looks[2].contains(CONFIRM_REFUSED) && looks[2].contains("Pack ID must start with a lowercase letter"), looks[2]);
        assertTrue(looks[3].contains("== PackBuildingsScreen \"Buildings - City Pack\""), looks[3]);
        assertTrue(looks[4].contains("@40,54 City Pack") && looks[4].contains("v1.0.0") && looks[4].contains("by Ann"), looks[4]);
        JsonObject meta = metadata();
        // Joins the five fields in key order, so a single comparison checks every value; version
        // 1.0.0 was never typed, so it is the form's prefilled value.
        assertEquals("city City Pack 1.0.0 Houses Ann", Stream.of("packId", "packName", "packVersion", "description", "author")
                .map(key -> meta.get(key).getAsString()).reduce((a, b) -> a + " " + b).orElseThrow());
    }

    @Test
    void confirmIsRefusedForAMissingNameABadOrTakenIdOrAVersionNotXyZ() throws Exception {
        // A pack that already uses id "city", so the duplicate-id case is refused.
        Path city = game.resolve("config/simupack/workspace/pack_u1");
        Files.createDirectories(city);
        Files.writeString(city.resolve("metadata.json"), "{\"uuid\":\"u1\",\"packId\":\"city\",\"packName\":\"City\",\"packVersion\":\"1.0.0\"}");
        // Each row is name, id, version and the expected reason, with null meaning Confirm is
        // accepted; only the last row, with an underscore id and two-digit version parts, passes.
        String[][] cases = {
                {"", "town", "1.0.0", "Enter a pack name"}, {"Town", "", "1.0.0", "Enter a pack ID"},
                {"Town", "town", "", "Enter a version"}, {"Town", "town", "1.0", "Version must look like 1.0.0"},
                {"Town", "town", "v1.0.0", "Version must look like 1.0.0"}, {"Town", "Town", "1.0.0", "Pack ID must start"},
                {"Town", "2town", "1.0.0", "Pack ID must start"}, {"Town", "town-1", "1.0.0", "Pack ID must start"},
                {"Town", "city", "1.0.0", "A pack with this ID already exists"}, {"Town", "town_2", "10.20.30", null}};
        List<String> commands = new ArrayList<>(List.of(WORKSPACE));
        for (String[] c : cases) {
            // The first "click 0" opens New Pack and the second focuses the name; five backspaces
            // clear the prefilled 1.0.0 before the case's version is typed, and Escape after the
            // look leads back to the workspace for the next case.
            commands.addAll(List.of("click 0", "click 0", "type " + c[0], "click 1", "type " + c[1], "click 2",
                    "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                    "type " + c[2], "click 6", "look", "key escape"));
        }

        String[] looks = GameRunner.run(game, commands.toArray(String[]::new)).split("> look");

        for (int i = 0; i < cases.length; i++) {
            // Offset by one because looks[0] is the text before the first look.
            String look = looks[i + 1];
            if (cases[i][3] != null) {
                assertTrue(look.contains(CONFIRM_REFUSED) && look.contains(cases[i][3]), String.join("|", cases[i]) + look);
            } else {
                assertTrue(look.contains("== PackBuildingsScreen \"Buildings - Town\""), look);
            }
        }
    }

    @Test
    void editKeepsTheIdAndUploadsACroppedIconFromAPngOrJpeg() throws Exception {
        Path city = game.resolve("config/simupack/workspace/pack_u1");
        Files.createDirectories(city);
        Files.writeString(city.resolve("metadata.json"), "{\"uuid\":\"u1\",\"packId\":\"city\",\"packName\":\"City\",\"packVersion\":\"1.0.0\"}");
        File png = game.resolve("wide.png").toFile();
        // A 300×200 image: red on the left third, blue on the rest.
        ImageIO.write(halves(300, 200, 100), "png", png);
        Files.writeString(game.resolve("notes.txt"), "not an image");

        // A text file is refused; the PNG's crop square is dragged to its right end (blue only).
        String out = GameRunner.run(game, with(WORKSPACE, "click 100 60", "click 2", "look", "click 5", "drop notes.txt",
                "look", "drop " + png, "look", "drag 200 100 400 100", "click 0", "look", "click 1", "type x", "click 0",
                "type  Town", "click 6", "key escape", "click 100 60", "look"));

        String[] looks = out.split("> look");
        assertTrue(looks[1].contains("[1] EditBox \"city\"") && looks[1].contains("The pack ID cannot be changed")
                && looks[1].contains("[5] Button \"Upload Icon...\""), looks[1]);
        assertTrue(looks[2].contains("== IconDragScreen") && looks[2].contains("PNG or JPG"), looks[2]);
        assertTrue(looks[3].contains("== IconCropScreen") && looks[3].contains("[image minecraft:dynamic/simupack/icon_preview_1 120×120]"), looks[3]);
        assertTrue(looks[4].contains("Icon saved") && looks[4].contains("[5] Button \"Change Icon...\""), looks[4]);
        assertTrue(looks[5].contains("@270,55 City Town") && looks[5].contains("[image minecraft:dynamic/simupack/pack_icon/city_1 80×80]"), looks[5]);
        BufferedImage icon = ImageIO.read(city.resolve("icon.png").toFile());
        // getRGB returns ARGB, so ff0000ff is opaque blue at the icon's left edge: the 200 px
        // square dragged to the right covers columns 100..299, with none of the red third.
        assertEquals("128×128 ff0000ff", icon.getWidth() + "×" + icon.getHeight() + " " + Integer.toHexString(icon.getRGB(1, 64)));
        JsonObject meta = metadata();
        assertEquals("city City Town", meta.get("packId").getAsString() + " " + meta.get("packName").getAsString());

        // A new pack's JPEG waits for Confirm; the square is centred on the tall image's cut.
        File jpeg = game.resolve("tall.jpg").toFile();
        // A 200×400 image, red on top and blue below; a centred 200 px square covers rows
        // 100..299, so the icon should be red above its middle and blue below.
        ImageIO.write(halves(200, 400, 200), "jpg", jpeg);
        // Opens New Pack, fills name and id, uploads the JPEG and confirms the crop with "click 0"
        // before the form's Confirm.
        GameRunner.run(game, with(WORKSPACE, "click 0", "click 0", "type Tall", "click 1", "type tall", "click 5",
                "drop " + jpeg, "click 0", "click 6"));
        try (Stream<Path> dirs = Files.list(game.resolve("config/simupack/workspace"))) {
            // The only folder other than city's belongs to the pack just created.
            Path tall = dirs.filter(dir -> !dir.equals(city)).findFirst().orElseThrow();
            icon = ImageIO.read(tall.resolve("icon.png").toFile());
            assertEquals(128, icon.getWidth());
            // JPEG is lossy, so the checks only ask for a strong red channel near the top and a
            // strong blue channel near the bottom rather than exact colours.
            assertTrue((icon.getRGB(64, 2) & 0xFF0000) > 0xE00000 && (icon.getRGB(64, 125) & 0xFF) > 0xE0,
                    Integer.toHexString(icon.getRGB(64, 2)) + " " + Integer.toHexString(icon.getRGB(64, 125)));
        }
    }

    @Test
    void editKeepsTheTypedNameAndDescriptionAcrossTheIconScreen() throws Exception {
        Path city = game.resolve("config/simupack/workspace/pack_u1");
        Files.createDirectories(city);
        Files.writeString(city.resolve("metadata.json"), "{\"uuid\":\"u1\",\"packId\":\"city\",\"packName\":\"City\","
                + "\"packVersion\":\"1.0.0\",\"description\":\"Houses\",\"author\":\"Ann\"}");

        // " Town" and " and shops" are appended to the stored values; "click 5" goes to the icon
        // screen and "click 0" there, with nothing dropped, leads back to the form before the look
        // and Confirm.
        String out = GameRunner.run(game, with(WORKSPACE, "click 100 60", "click 2", "click 0", "type  Town", "click 3",
                "type  and shops", "click 5", "click 0", "look", "click 6"));

        // Only the last look matters: the form after returning from the icon screen.
        String look = out.substring(out.lastIndexOf("> look"));
        assertTrue(look.contains("[0] EditBox \"City Town\"") && look.contains("[3] EditBox \"Houses and shops\"")
                && look.contains("[4] EditBox \"Ann\""), look);
        JsonObject meta = metadata();
        assertEquals("City Town|Houses and shops", meta.get("packName").getAsString() + "|" + meta.get("description").getAsString());
    }
}
