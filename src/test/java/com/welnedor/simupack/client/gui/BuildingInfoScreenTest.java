/*
 * Drives the building editor end to end. Each test seeds a fresh game folder with the workspace
 * pack city and plays console commands through GameRunner in a new game process. It then checks
 * both the screen dumps printed by each look and the JSON and NBT files the editor saved. In a
 * dump, a widget reads as [number] type "text" x,y width×height, followed by inactive or hidden
 * when it is so; drawn text reads as @x,y text, and a screen header reads as == name. "click N"
 * presses widget N, while "click x y" clicks a point.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.GameRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The building editor, reached as a player does: in a world, key P, the pack "city", Edit (its
 * buildings), then New or a building's Edit. The form shows 4 rows of 35 px from y 60 and scrolls
 * one row a wheel notch; its widgets keep their numbers when scrolled. For a building of category
 * Other they are 0 area, 1 category, 2 id, 3 name, 4 price, 5 description, 6 author, 7-9 the price,
 * material and stage tags, 10 ▲, 11 ▼, 12 Confirm, 13 Cancel. Clicking a refused Confirm leaves the
 * mouse on it, so the next look shows the first broken rule.
 */
class BuildingInfoScreenTest {
    /**
     * Starts play, opens the pack list with P, picks city at (100,60) and presses widget 1. Tests
     * then press widget 0 for a new building, or select the building at (60,58) and press widget 1
     * to edit it.
     */
    static final String[] BUILDINGS = {"play", "key P", "click 100 60", "click 1"};
    /** From the editor: its area button, then corners at (0,63,1) and the top block at x 2, z 2. */
    static final String[] AREA = {"click 0", "tp 0.5 64 0.5 0 60", "mouse left", "tp 2.5 67 2.5 0 90", "mouse right",
            "key enter"};
    /**
     * Confirm as dumped while it is refused: widget 12 at 108,200, 100×20, marked inactive. When
     * enabled, its line ends right after 100×20.
     */
    static final String REFUSED = "[12] ConfirmButton \"Confirm\" 108,200 100×20 inactive";
    /** After typing into an item field: waits out its search's 200 ms delay, with room for a slow machine. */
    static final String SEARCH = "tick 10";

    /**
     * JUnit gives each test a new empty folder, so packs and saved files never carry over between
     * tests.
     */
    @TempDir
    Path game;

    /** The workspace pack "city" with the given buildings: id, category, then extra info.json fields. */
    static void pack(Path game, String... buildings) throws IOException {
        // Seeded under the same path that saved() searches, with a metadata.json whose uuid and
        // packId are both city.
        Path pack = game.resolve("config/simupack/workspace/pack_city");
        Files.createDirectories(pack.resolve("buildings"));
        Files.writeString(pack.resolve("metadata.json"), "{\"uuid\":\"city\",\"packId\":\"city\",\"packName\":\"City\"}");
        // Arguments come in triples. The third is pasted verbatim after the category, so it must
        // be empty or start with a comma, like ,"price":5. The name is the id upper-cased, so
        // house becomes HOUSE.
        for (int i = 0; i < buildings.length; i += 3) {
            Path dir = Files.createDirectories(pack.resolve("buildings/building_" + buildings[i]));
            Files.writeString(dir.resolve("info.json"), "{\"uuid\":\"" + buildings[i] + "\",\"buildingId\":\"" + buildings[i]
                    + "\",\"buildingName\":\"" + buildings[i].toUpperCase() + "\",\"category\":\"" + buildings[i + 1] + "\""
                    + buildings[i + 2] + "}");
        }
    }

    /** The workspace pack "city" with the commercial building "shop" and its commercial.json. */
    static void shop(Path game, String commercial) throws IOException {
        // Seeds shop with an empty extra part, then writes the given JSON as commercial.json
        // beside its info.json.
        pack(game, "shop", "COMMERCIAL", "");
        Files.writeString(saved(game, "shop").resolve("commercial.json"), commercial);
    }

    /** The saved folder of the building with that id. */
    static Path saved(Path game, String id) throws IOException {
        // Matches on the buildingId inside each info.json rather than on the folder name, so it
        // also finds buildings the editor created or gave a new id, such as shopx.
        try (Stream<Path> dirs = Files.list(game.resolve("config/simupack/workspace/pack_city/buildings"))) {
            for (Path dir : dirs.toList()) {
                if (json(dir.resolve("info.json")).get("buildingId").getAsString().equals(id)) {
                    return dir;
                }
            }
        }
        throw new AssertionError("no building " + id);
    }

    static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** Wheel notches over the form: positive scrolls down. */
    static String[] down(int rows) {
        // Each notch turns the wheel at (200,120) over the form. For example, 3 gives three
        // notches of -1, -2 gives two notches of +1, and 0 gives none.
        return Collections.nCopies(Math.abs(rows), "scroll 200 120 " + (rows > 0 ? -1 : 1)).toArray(String[]::new);
    }

    /** Runs the commands, given as strings and arrays of them, and returns the looks' outputs. */
    static String[] play(Path game, Object... commands) throws Exception {
        List<String> all = new ArrayList<>();
        for (Object command : commands) {
            // A String[] argument is spread into its commands and anything else is cast to String,
            // so only those two types may be passed.
            all.addAll(command instanceof String[] many ? List.of(many) : List.of((String) command));
        }
        // Splitting the output on > look puts whatever came before the first look in element 0, so
        // looks[1] is the dump of the first look.
        return GameRunner.run(game, all.toArray(String[]::new)).split("> look");
    }

    @Test
    void confirmWritesTheBasicFieldsAndCancelOrEscapeWriteNothing() throws Exception {
        pack(game, "house", "OTHER", "");
        // Edits house as follows. Category is pressed once here and once more after scrolling back
        // to the top. " Big" is appended to the name, and the price gets three backspaces and then
        // 120.5. Description and author are typed, the three tags are each pressed once, and
        // Confirm is widget 12.
        String[] looks = play(game, BUILDINGS, "click 60 58", "click 1", "click 3", "type  Big", down(3), "click 4",
                "key backspace", "key backspace", "key backspace", "type 120.5", "click 5", "type Snug", "click 6", "type Ann",
                down(3), "click 7", "click 8", "click 9", "look", down(-6), "click 1", "click 12", "look");

        // After two scrolls of three rows, row 6 is at the top at y 60. So the price tag row sits
        // at y 95 and the stage tag row at y 165, with rows 35 px apart.
        assertTrue(looks[1].contains("[7] Button \"Medium\" 158,95") && looks[1].contains("[9] Button \"Mid Game\" 158,165"), looks[1]);
        // Confirm returned to the buildings list, where house now counts under Residential.
        assertTrue(looks[2].contains("== PackBuildingsScreen") && looks[2].contains("@20,40 Residential (1)"), looks[2]);
        Path info = saved(game, "house").resolve("info.json");
        JsonObject house = json(info);
        // Reads the eight keys in order and joins them with single spaces. The leading space typed
        // before Big is what separates it from HOUSE in the name.
        assertEquals("HOUSE Big RESIDENTIAL 120.5 Snug Ann PRICE_MEDIUM MATERIAL_MEDIUM STAGE_MIDDLE", Stream.of("buildingName",
                "category", "price", "description", "author", "priceTag", "materialTag", "stageTag")
                .map(key -> house.get(key).getAsString()).reduce((a, b) -> a + " " + b).orElseThrow());

        // This snapshot shows that Cancel (widget 13) and Escape both leave info.json byte for
        // byte unchanged, even after typing into the name.
        String before = Files.readString(info);
        looks = play(game, BUILDINGS, "click 60 58", "click 1", "click 3", "type X", "click 13", "click 1", "click 3",
                "type Y", "key escape", "look");
        // The list still shows the name saved by the first run, with neither X nor Y appended.
        assertTrue(looks[1].contains("== PackBuildingsScreen") && looks[1].contains("HOUSE Big (house)"), looks[1]);
        assertEquals(before, Files.readString(info));
    }

    @Test
    void confirmStaysOffWithTheFirstBrokenRuleAsItsTooltip() throws Exception {
        pack(game, "house", "OTHER", "");
        // Each Confirm is followed by a look, and each step fixes one rule so the next rule shows.
        // It starts with no area and an empty id, then id 2house with no name, then a name.
        // Deleting the 2 leaves house, which clashes, and typing a 2 makes the id free again. The
        // price is then just -, then -5, and deleting the minus leaves 5.
        String[] looks = play(game, BUILDINGS, "click 0", "click 12", "look", AREA, "click 12", "look", "click 2",
                "type 2house", "click 12", "look", "click 3", "type Home", "click 12", "look", "click 2", "key home",
                "key delete", "click 12", "look", "click 2", "type 2", down(1), "click 4", "key backspace", "key backspace",
                "key backspace", "type -", "click 12", "look", "click 4", "type 5", "click 12", "look", "click 4",
                "key home", "key delete", "look");

        String[] rules = {"Select the building area first", "Building ID is required", "Building name is required",
                "Building ID must start with a letter and contain only letters and digits",
                "A building with this ID already exists in this pack", "Price must be a number", "Price cannot be negative"};
        for (int i = 0; i < rules.length; i++) {
            // looks[i + 1] pairs the i-th look with the i-th rule. The tooltip is drawn at 170,198
            // because the mouse stays on Confirm after the click.
            assertTrue(looks[i + 1].contains(REFUSED) && looks[i + 1].contains("@170,198 " + rules[i]), looks[i + 1]);
        }
        // Once every rule holds, the Confirm line ends right after 100×20, without inactive.
        assertTrue(looks[8].contains("[12] ConfirmButton \"Confirm\" 108,200 100×20\n")
                && looks[8].contains("[4] EditBox \"5\""), looks[8]);
    }

    @Test
    void industryJobHoursMessagesAndRecipesGoToIndustryJson() throws Exception {
        // An item id is typed, the search is waited out, then Enter is pressed in the field.
        String[] item = {SEARCH, "key enter"};
        // An empty pack, so mill is the only building and the list count below must be 1.
        pack(game);
        // Builds the industrial building mill with three recipes, then removes one before Confirm
        // (widget 33). Widget 16 shows the current recipe as name（index/count）, and pressing
        // widget 18 there drops the count from 3 to 2.
        String[] looks = play(game, BUILDINGS, "click 0", AREA, "click 2", "type mill", "click 3", "type Mill", "click 1",
                "click 1", "click 1", down(7), "click 10", "type er", down(1), "click 11", "type er", down(4),
                "click 12", "type minecraft:wheat", item, "click 13", "type 0", "click 15", down(5), "click 20",
                "key backspace", "key backspace", "key backspace", "key backspace", "type Flour", "click 21",
                "type minecraft:bread", item, "click 22", down(4), "click 23", "type minecraft:wheat", item, "click 25",
                "key backspace", "type 3", "click 26", "click 27", "click 28", "type minecraft:bread", item, down(2),
                "click 31", "key backspace", "type 2", "click 33", down(4), "click 34", down(4), "click 37", "type !",
                down(-15), "click 17", "click 17", "click 16", "look", "click 16", "click 18", "look", "click 33", "look");

        // At this point Flour is the first of three recipes.
        assertTrue(looks[1].contains("[16] Button \"Flour（1/3）\""), looks[1]);
        // After a removal the selector reads 2 of 2 and shows the id mill_recipe3, so recipe ids
        // are not renumbered to close the gap.
        assertTrue(looks[2].contains("（2/2）") && looks[2].contains("[19] EditBox \"mill_recipe3\""), looks[2]);
        // Confirm saved mill, and the list counts it under Industrial.
        assertTrue(looks[3].contains("@20,40 Industrial (1)"), looks[3]);
        JsonObject mill = json(saved(game, "mill").resolve("industry.json"));
        // Joins the job type, job name, held item, work start and lunch flag with spaces, so all
        // five are checked in one string.
        assertEquals("miller Miller minecraft:wheat 1000 false", Stream.of(mill.get("jobType"), mill.get("jobName"),
                mill.get("heldItem"), mill.getAsJsonObject("workTime").get("start"), mill.get("hasLunchBreak"))
                .map(e -> e.getAsString()).reduce((a, b) -> a + " " + b).orElseThrow());
        JsonArray recipes = mill.getAsJsonArray("recipes");
        // Two recipes remain, in order: Flour first, then the one with id mill_recipe3.
        assertEquals(2, recipes.size(), recipes.toString());
        JsonObject flour = recipes.get(0).getAsJsonObject();
        assertEquals("mill_recipe3", recipes.get(1).getAsJsonObject().get("recipeId").getAsString());
        assertEquals("Flour minecraft:bread", flour.get("recipeName").getAsString() + " " + flour.get("heldItem").getAsString());
        // Compared as serialized JSON text, so key order and number formats such as 3 and 1.0 are
        // part of what is checked.
        assertEquals("{\"item\":\"minecraft:wheat\",\"count\":3,\"consume\":false}", flour.getAsJsonArray("materials").get(0).toString());
        assertEquals("{\"item\":\"minecraft:bread\",\"baseAmount\":1,\"randomRange\":2,\"probability\":1.0,\"ignoreMultiplier\":true}",
                flour.getAsJsonArray("products").get(0).toString());
        assertEquals("{\"enabled\":true,\"type\":\"minecraft:sheep\",\"count\":5}", mill.get("spawnEntity").toString());
        // Only the ending is checked: ! was typed after the hired message's existing text.
        assertTrue(mill.getAsJsonObject("messages").get("hired").getAsString().endsWith("!"), mill.toString());
    }

    @Test
    void commercialShopTradesAndMessagesGoToCommercialJson() throws Exception {
        String[] item = {SEARCH, "key enter"};
        pack(game);
        // Creates shop as Commercial. The explicit scroll 200 125 and 200 130 commands turn the
        // wheel over an open item dropdown, and click 200 125 picks one of its entries. The final
        // look comes before Confirm, which is widget 55 in this layout.
        String[] looks = play(game, BUILDINGS, "click 0", AREA, "click 2", "type shop", "click 3", "type Shop", "click 1",
                "click 1", down(16), "click 16", "click 16", "click 17", "key backspace", "key backspace", "key backspace",
                "type 200", "click 18", down(4), "click 19", "click 19", "click 20", "type minecraft:iron_ingot", SEARCH,
                "scroll 200 125 -1", "look", "key enter", "click 22", "key backspace", "type 10", "click 24",
                "type minecraft:coal", item, down(1), "click 27", down(2), "click 28", down(4), "click 29",
                "type minecraft:bread", item, "click 32", "key backspace", "type 5", "click 35", "click 36", down(4),
                "click 37", "click 38", "type o", SEARCH, "scroll 200 130 -1", "look", "click 200 125", "click 40",
                "key backspace", "type 2", down(4), "click 42", "type !", "click 41", down(1), "click 42",
                "type minecraft:emerald", item, "click 44", "key backspace", "type 8.5", down(6), "look", "click 55", "look");

        // The wheel over an open dropdown leaves the form where it is.
        assertTrue(looks[1].contains("[20] ItemSearchField \"minecraft:iron_ingot\" 158,95"), looks[1]);
        // The required material offers only the shop's supply materials.
        assertTrue(looks[2].contains("@180,129 minecraft:iron_ingot") && looks[2].contains("@180,149 minecraft:coal")
                && looks[2].split("\\[item ").length == 3, looks[2]);
        // Each message box has its label beside it.
        assertTrue(looks[3].contains("[52] EditBox \"Not enough materials to make this item.\" 158,165")
                && looks[3].contains("@68,136 Close Msg") && looks[3].contains("@68,171 No Materials Msg"), looks[3]);
        // Confirm saved the shop, and the list counts it under Commercial.
        assertTrue(looks[4].contains("@20,40 Commercial (1)"), looks[4]);
        JsonObject shop = json(saved(game, "shop").resolve("commercial.json"));
        // restockTime and the flag are appended as raw JSON, so 200 and true show without quotes.
        assertEquals("MIXED 200 true", shop.get("shopMode").getAsString() + " " + shop.get("restockTime") + " "
                + shop.get("requireMaterialsForSale"));
        // Materials keep the order they were added: iron with count 10 and consumed, then coal.
        assertEquals("[{\"item\":\"minecraft:iron_ingot\",\"count\":10,\"consume\":true},"
                + "{\"item\":\"minecraft:coal\",\"count\":0,\"consume\":false}]", shop.get("materials").toString());
        // The retail trade stores buyPrice 0.0 beside sellPrice 5.0, with the iron picked from the
        // supply dropdown as its required material, count 2.
        assertEquals("[{\"item\":\"minecraft:bread\",\"buyPrice\":0.0,\"sellPrice\":5.0,\"maxStock\":64,\"restockAmount\":16,\"retail\":true,"
                + "\"requiredMaterials\":[{\"item\":\"minecraft:iron_ingot\",\"count\":2}]}]", shop.get("trades").toString());
        // Shown at 0.85 of the base price, stored at base: 8.5 / 0.85.
        assertEquals("[{\"item\":\"minecraft:emerald\",\"buyPrice\":10.0,\"maxBuyAmount\":64}]", shop.get("buyTrades").toString());
        // Typed before "+ Add Buy Trade" rebuilt the form.
        JsonObject messages = shop.getAsJsonObject("messages");
        assertEquals("Welcome! Have a look around.! Not enough materials to make this item.", messages.get("welcome").getAsString()
                + " " + messages.get("noMaterials").getAsString());
    }

    @Test
    void buyPricesShowAt85PercentAndAreStoredAtBase() throws Exception {
        // Stored base buy prices are 10 for emerald and 3 for apple.
        shop(game, "{\"shopMode\":\"PLAYER_SELL\",\"restockTime\":100,"
                + "\"buyTrades\":[{\"item\":\"minecraft:emerald\",\"buyPrice\":10,\"maxBuyAmount\":64},"
                + "{\"item\":\"minecraft:apple\",\"buyPrice\":3,\"maxBuyAmount\":8}]}");
        // Gives the shop the new id shopx and scrolls to the buy trades. It then replaces apple's
        // shown 2.55 (four backspaces) with 17 and confirms with widget 39.
        String[] looks = play(game, BUILDINGS, "click 60 58", "click 1", "click 2", "type x", down(24), "look", "click 28",
                "key backspace", "key backspace", "key backspace", "key backspace", "type 17", "click 39", "look");

        // Shown buy prices are base × 0.85 to two decimals: 10 gives 8.50 and 3 gives 2.55.
        assertTrue(looks[1].contains("[23] EditBox \"8.50\" 158,60") && looks[1].contains("[28] EditBox \"2.55\" 158,165"), looks[1]);
        assertTrue(looks[2].contains("shopx"), looks[2]);
        // Looked up by the new id. Emerald's untouched 8.50 is stored as 10.0 again, and the typed
        // 17 is stored as 17 / 0.85 = 20.0.
        JsonArray trades = json(saved(game, "shopx").resolve("commercial.json")).getAsJsonArray("buyTrades");
        assertEquals("10.0 20.0", trades.get(0).getAsJsonObject().get("buyPrice") + " " + trades.get(1).getAsJsonObject().get("buyPrice"));
    }

    @Test
    void tradesRemovedStayRemovedWhenTheCategoryGoesRound() throws Exception {
        // One sell trade (bread) and one buy trade (emerald) for the test to remove.
        shop(game, "{\"shopMode\":\"MIXED\",\"restockTime\":100,"
                + "\"trades\":[{\"item\":\"minecraft:bread\",\"sellPrice\":5.0,\"maxStock\":64,\"restockAmount\":16}],"
                + "\"buyTrades\":[{\"item\":\"minecraft:emerald\",\"buyPrice\":10,\"maxBuyAmount\":64}]}");
        // Removes the buy trade and the sell trade, then steps the category round to Commercial again.
        String[] looks = play(game, BUILDINGS, "click 60 58", "click 1", down(24), "click 30", down(-4), "click 21",
                down(-20), "click 1", "click 1", "click 1", "click 1", "click 1", down(20), "look", "click 29", "look");

        // After the category comes back round to Commercial, the buy-trade section holds only its
        // add button at 158,130. No item id appears anywhere, so the removed trades were not
        // restored.
        assertTrue(looks[1].contains("[20] Button \"+ Add Buy Trade\" 158,130") && !looks[1].contains("minecraft:"), looks[1]);
        assertTrue(looks[2].contains("@20,40 Commercial (1)"), looks[2]);
        JsonObject shop = json(saved(game, "shop").resolve("commercial.json"));
        // Both lists are saved as empty arrays rather than left out.
        assertEquals("[] []", shop.get("trades") + " " + shop.get("buyTrades"));
    }

    @Test
    void aSellTradesStoredBuyPriceIsShownAndKept() throws Exception {
        // This sell trade also carries a buyPrice of 4.
        shop(game, "{\"shopMode\":\"NPC_SELL\",\"restockTime\":100,"
                + "\"trades\":[{\"item\":\"minecraft:bread\",\"buyPrice\":4,\"sellPrice\":5.0,\"maxStock\":64,\"restockAmount\":16}]}");
        String[] looks = play(game, BUILDINGS, "click 60 58", "click 1", down(20), "look", "click 37", "look");

        // Unlike a buy trade's price, the sell trade's buy price is shown as stored: 4 rather than
        // 3.40, beside the sell price 5.
        assertTrue(looks[1].contains("[22] EditBox \"4\" 158,130") && looks[1].contains("[23] EditBox \"5\" 263,130"), looks[1]);
        assertTrue(looks[2].contains("@20,40 Commercial (1)"), looks[2]);
        JsonObject bread = json(saved(game, "shop").resolve("commercial.json")).getAsJsonArray("trades").get(0).getAsJsonObject();
        // Saving writes both prices back unchanged, as 4.0 and 5.0.
        assertEquals("4.0 5.0", bread.get("buyPrice") + " " + bread.get("sellPrice"));
    }

    @Test
    void aBuyPriceIsTheSameWhenTheEditorOpensAgainAfterARebuildAndCancel() throws Exception {
        shop(game, "{\"shopMode\":\"PLAYER_SELL\",\"restockTime\":100,"
                + "\"buyTrades\":[{\"item\":\"minecraft:emerald\",\"buyPrice\":10,\"maxBuyAmount\":64}]}");
        // "+ Add Sell Trade" rebuilds the form, which keeps the building's data in memory; Cancel, then Edit again.
        String[] looks = play(game, BUILDINGS, "click 60 58", "click 1", down(20), "click 19", "click 43", "click 1",
                down(28), "look");

        // Still 8.50, which is the base 10 × 0.85. Had the rebuild stored the shown value as the
        // base, the reopened editor would show 8.50 × 0.85 instead.
        assertTrue(looks[1].contains("[31] EditBox \"8.50\" 158,60"), looks[1]);
    }

    @Test
    void savingWithAnAreaWritesTheStructureAndTheOtherModsItUses() throws Exception {
        // An empty pack; the area drawn next will contain a block from another mod.
        pack(game);
        // Places create:gearbox at (2,64,2) before opening the editor, so the area's top corner at
        // x 2, z 2 lands on it. The two held-item fields get items from farmersdelight and
        // tconstruct. The building is confirmed with widget 33, then reopened and confirmed again
        // without touching the area.
        String[] looks = play(game, "play", "setblock 2 64 2 create:gearbox", "key P", "click 100 60", "click 1",
                "click 0", AREA, "look", "click 2", "type mill", "click 3", "type Mill", "click 1", "click 1", "click 1",
                down(12), "click 12", "type farmersdelight:knife", SEARCH, down(5), "click 21", "type tconstruct:hammer",
                SEARCH, "click 33", "click 60 58", "click 1", "click 33", "look");

        // Corners (0,63,1) and (2,64,2) span 3 × 2 × 2 blocks.
        assertTrue(looks[1].contains("@180,35 Size: 3x2x2"), looks[1]);
        assertTrue(looks[2].contains("Mill (mill)"), looks[2]);
        Path mill = saved(game, "mill");
        CompoundTag structure = NbtIo.m_128937_(mill.resolve("structure.nbt").toFile());
        // NBT type 3 is int and 10 is compound, the types the template uses for size, palette and
        // blocks.
        assertEquals("[3, 2, 2]", structure.m_128437_("size", 3).toString());
        ListTag palette = structure.m_128437_("palette", 10);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            names.add(palette.m_128728_(i).m_128461_("Name"));
        }
        // The palette holds exactly these three states, in this order.
        assertEquals(List.of("minecraft:stone", "minecraft:air", "create:gearbox"), names);
        // Every position of the 3 × 2 × 2 box is stored, air included, giving 12 entries.
        assertEquals(12, structure.m_128437_("blocks", 10).size());
        // Saved again without a new area, the structure's mods stay listed; so do the held items' mods.
        String dependencies = json(mill.resolve("info.json")).get("modDependencies").toString();
        // Only contains checks are used, so the order of the dependency entries does not matter.
        assertTrue(dependencies.contains("{\"modid\":\"create\",\"version\":\"1.0\"}")
                && dependencies.contains("{\"modid\":\"tconstruct\",\"version\":\"1.0\"}")
                && dependencies.contains("{\"modid\":\"farmersdelight\",\"version\":\"1.0\"}"), dependencies);
    }

    @Test
    void theFormScrollsOneRowANotchWithinItsRows() throws Exception {
        pack(game, "house", "OTHER", "");
        // Scrolls up at the top, then nine notches down, then presses ▲ (widget 10) once and ▼
        // (widget 11) once, with a look after each.
        String[] looks = play(game, BUILDINGS, "click 60 58", "click 1", down(-1), "look", down(9), "look", "click 10",
                "look", "click 11", "look");

        // The form is already at the top, so the up notch changes nothing: Area stays in the first
        // row and ▲ is inactive.
        assertTrue(looks[1].contains("@68,66 Area") && looks[1].contains("[10] Button \"▲\" 363,60 20×20 inactive"), looks[1]);
        // 10 rows, 4 in view: row 6 at the top at the most.
        assertTrue(looks[2].contains("@68,66 Author") && looks[2].contains("@68,171 Game Stage")
                && looks[2].contains("[11] Button \"▼\" 363,180 20×20 inactive") && looks[2].contains("[2] EditBox \"house\" 158,60 200×20 hidden"), looks[2]);
        // ▲ moves one row up, putting Description at the top and the author box, widget 6, in the
        // second row at y 95.
        assertTrue(looks[3].contains("@68,66 Description") && looks[3].contains("[6] EditBox \"\" 158,95 200×20\n"), looks[3]);
        assertTrue(looks[4].contains("@68,66 Author"), looks[4]);
        // Back at the lowest position, ▼ is inactive again: its active form, ending right after
        // 20×20, is absent.
        assertFalse(looks[4].contains("[11] Button \"▼\" 363,180 20×20\n"), looks[4]);
    }
}
