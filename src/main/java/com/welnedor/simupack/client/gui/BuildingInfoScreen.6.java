package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edits the category, price, material and stage tags, ID, name and category-specific data of one
 * pack building; confirm is enabled only while validateInput passes.
 */
public class BuildingInfoScreen extends Screen {

    private final WorkspacePack pack;
    private final WorkspaceBuilding building;
    private final boolean isNewBuilding;

    private EditBox buildingIdBox;
    private EditBox buildingNameBox;
    private EditBox priceBox;
    private Button priceTagButton;
    private Button materialTagButton;
    private Button stageTagButton;
    private Button confirmButton;
    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    private ItemSearchField heldItemBox;
    private EditBox workStartBox;
    private EditBox workEndBox;
    /**
     * Starts true, so a building saves with a lunch break unless it is switched off.
     */
    private boolean hasLunchBreak = true;
    private Button spawnEntityEnabledButton;
    private boolean spawnEntityEnabled = false;
    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;
    private EditBox msgHiredBox;
    private EditBox msgWorkCompleteBox;
    private EditBox msgChestFullBox;
    private EditBox msgXpGainedBox;
    private EditBox restockIntervalBox;
    /**
     * Trade, buy-trade and recipe rows are kept as raw text and parsed only when saved.
     */
    private List<TradeEntry> tradeEntries = new ArrayList<>();
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>();
    private List<RecipeEntry> recipes = new ArrayList<>();

    private static final Pattern BUILDING_ID_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*$");

    private boolean showIndustryFields = false;
    private boolean showCommercialFields = false;

    private ShopMode currentShopMode = ShopMode.NPC_SELL;


    /**
     * The String fields are what gets saved; the widgets are copied into them by the save helpers
     * before anything is written.
     */
    private static class MaterialEntry {
        String item = "";
        String amount = "1";
        boolean consume = true;

        ItemSearchField itemBox;
        EditBox amountBox;
        Button consumeButton;
        Button removeButton;
    }


    private static class ProductEntry {
        String item = "";
        String baseAmount = "1";
        String randomRange = "1";
        String probability = "1.0";
        boolean ignoreMultiplier = false;

        ItemSearchField itemBox;
        EditBox baseAmountBox;
        EditBox randomRangeBox;
        EditBox probabilityBox;
        Button ignoreMultiplierButton;
        Button removeButton;
    }


    private static class RecipeEntry {
        String recipeId = "";
        String recipeName = "";
        String heldItem = "";
        List<MaterialEntry> materials = new ArrayList<>();
        List<ProductEntry> products = new ArrayList<>();

        /**
         * Transient keeps the widget references out of any serialized form of a recipe; only the
         * strings and lists are data.
         */
        transient EditBox recipeIdBox;
        transient EditBox recipeNameBox;
        transient ItemSearchField heldItemBox;
        transient Button removeMaterialButton;
        transient Button removeProductButton;
    }


    /**
     * Only the materialRequirements list is saved; the single requiredMaterial and
     * requiredMaterialCount fields are not written.
     */
    private static class TradeEntry {
        String item = "";
        String buyPrice = "0";
        String sellPrice = "0";
        String maxStock = "64";
        String restockAmount = "16";
        boolean retail = false;
        boolean requireMaterial = false;
        String requiredMaterial = "";
        String requiredMaterialCount = "1";
        List<MaterialRequirementEntry> materialRequirements = new ArrayList<>();

        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox sellPriceBox;
        EditBox maxStockBox;
        EditBox restockAmountBox;
        Button retailButton;
        Button requireMaterialButton;
        Button addMaterialReqButton;
        Button removeButton;
    }


    private static class BuyTradeEntry {
        String item = "";
        String buyPrice = "0";
        String maxBuyAmount = "64";

        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox;
        Button removeButton;
    }


    private static class MaterialRequirementEntry {
        String materialId = "";
        String count = "1";

        ItemSearchField materialIdBox;
        EditBox countBox;
        Button removeButton;
    }

    /**
     * Copies UI text into entries, then writes them into the building's specific-data map.
     */
    private void saveEntriesToBuilding() {
        // Scrape values from all UI components into their data entries
        saveCurrentEntriesData();
        // These calls must run before anything below, because every loop reads the entry strings,
        // not the widgets.
        saveCurrentRecipeData();
        saveAllRecipesData();

        Map<String, Object> data;

        // Try to get existing data or create new
        if (building.getSpecificData() instanceof Map) {
            // Copying the stored map keeps keys this screen does not write, such as data of a
            // hidden section. An emptied list leaves the stored "trades", "buyTrades" or "recipes"
            // key unchanged.
            data = new HashMap<>((Map<String, Object>) building.getSpecificData());
        } else {
            data = new HashMap<>();
        }

        // 保存职业配置
        if (jobTypeBox != null) {
            data.put("jobType", jobTypeBox.m_94155_().trim());
        }
        if (jobNameBox != null) {
            data.put("jobName", jobNameBox.m_94155_().trim());
        }

        // 保存手持物品配置
        if (heldItemBox != null) {
            data.put("heldItem", heldItemBox.m_94155_().trim());
        }

        // 保存工作时间配置
        if (workStartBox != null && workEndBox != null) {
            Map<String, Object> workTime = new HashMap<>();
            // Both times are saved only when both boxes exist; 100 and 12000 are passed as the
            // second argument of parseIntSafe.
            workTime.put("start", parseIntSafe(workStartBox.m_94155_().trim(), 100));
            workTime.put("end", parseIntSafe(workEndBox.m_94155_().trim(), 12000));
            data.put("workTime", workTime);
        }

        // Save recipes data (industry buildings only)
        if (showIndustryFields && !recipes.isEmpty()) {
            List<Map<String, Object>> recipesList = new ArrayList<>();
            // The legacy top-level "materials"/"products" lists hold only the first recipe
            List<Map<String, Object>> legacyMaterials = new ArrayList<>();
            List<Map<String, Object>> legacyProducts = new ArrayList<>();

            // recipesList gets each recipe only after its two loops, so recipesList.isEmpty() is
            // true only for the first recipe.
            for (RecipeEntry recipe : recipes) {
                Map<String, Object> recipeData = new HashMap<>();
                recipeData.put("recipeId", recipe.recipeId);
                recipeData.put("recipeName", recipe.recipeName);
                recipeData.put("heldItem", recipe.heldItem);

                List<Map<String, Object>> materials = new ArrayList<>();
                for (MaterialEntry entry : recipe.materials) {
                    Map<String, Object> material = new HashMap<>();
                    material.put("item", entry.item);
                    try {
                        material.put("count", Integer.parseInt(entry.amount));
                    } catch (NumberFormatException e) {
                        material.put("count", 1);
                    }
                    material.put("consume", entry.consume);
                    materials.add(material);

                    if (recipesList.isEmpty()) {
                        // The legacy copy renames "count" to "amount"; the recipe's own map keeps
                        // "count".
                        Map<String, Object> legacyMat = new HashMap<>(material);
                        legacyMat.put("amount", legacyMat.remove("count"));
                        legacyMaterials.add(legacyMat);
                    }
                }
                recipeData.put("materials", materials);

                List<Map<String, Object>> products = new ArrayList<>();
                for (ProductEntry entry : recipe.products) {
                    Map<String, Object> product = new HashMap<>();
                    product.put("item", entry.item);
                    try {
                        product.put("baseAmount", Integer.parseInt(entry.baseAmount));
                    } catch (NumberFormatException e) {
                        product.put("baseAmount", 1);
                    }
                    try {
                        product.put("randomRange", Integer.parseInt(entry.randomRange));
                    } catch (NumberFormatException e) {
                        // An unparsable range saves as 0, while a new entry starts at "1".
                        product.put("randomRange", 0);
                    }
                    try {
                        product.put("probability", Double.parseDouble(entry.probability));
                    } catch (NumberFormatException e) {
                        product.put("probability", 1.0);
                    }
                    products.add(product);

                    if (recipesList.isEmpty()) {
                        // Same map object as in the first recipe, not a copy.
                        legacyProducts.add(product);
                    }
                }
                recipeData.put("products", products);

                recipesList.add(recipeData);
            }
            data.put("recipes", recipesList);

            if (!legacyMaterials.isEmpty()) {
                data.put("materials", legacyMaterials);
            }
            if (!legacyProducts.isEmpty()) {
                data.put("products", legacyProducts);
            }
        }

        // Save trade data (sell trades) - available for all building types
        if (!tradeEntries.isEmpty()) {
            List<Map<String, Object>> trades = new ArrayList<>();
            for (TradeEntry entry : tradeEntries) {
                Map<String, Object> trade = new HashMap<>();
                trade.put("item", entry.item);
                try {
                    // Parsed as a double and cast, so "12.9" saves as 12 and "-0.5" as 0.
                    trade.put("buyPrice", (int) Double.parseDouble(entry.buyPrice));
                } catch (NumberFormatException e) {
                    trade.put("buyPrice", 0);
                }
                try {
                    trade.put("sellPrice", (int) Double.parseDouble(entry.sellPrice));
                } catch (NumberFormatException e) {
                    trade.put("sellPrice", 0);
                }
                try {
                    // Integer.parseInt rejects "64.0", which then saves as 64.
                    trade.put("maxStock", Integer.parseInt(entry.maxStock));
                } catch (NumberFormatException e) {
                    trade.put("maxStock", 64);
                }
                try {
                    trade.put("restockAmount", Integer.parseInt(entry.restockAmount));
                } catch (NumberFormatException e) {
                    trade.put("restockAmount", 16);
                }
                // 保存多材料需求
                if (entry.requireMaterial && !entry.materialRequirements.isEmpty()) {
                    List<Map<String, Object>> requiredMaterials = new ArrayList<>();
                    for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                        if (matReq.materialId != null && !matReq.materialId.isEmpty()) {
                            // LinkedHashMap keeps "item" before "count" in the written order.
                            Map<String, Object> matReqMap = new LinkedHashMap<>();
                            matReqMap.put("item", matReq.materialId);
                            try {
                                matReqMap.put("count", Integer.parseInt(matReq.count));
                            } catch (NumberFormatException e) {
                                matReqMap.put("count", 1);
                            }
                            requiredMaterials.add(matReqMap);
                        }
                    }
                    if (!requiredMaterials.isEmpty()) {
                        trade.put("requiredMaterials", requiredMaterials);
                    }
                }
                trades.add(trade);
            }
            data.put("trades", trades);
        }

        // Save buy trades data (player sells to NPC) - available for all building types
        if (!buyTradeEntries.isEmpty()) {
            List<Map<String, Object>> buyTrades = new ArrayList<>();
            for (BuyTradeEntry entry : buyTradeEntries) {
                Map<String, Object> trade = new HashMap<>();
                trade.put("item", entry.item);
                try {
                    trade.put("buyPrice", (int) Double.parseDouble(entry.buyPrice));
                } catch (NumberFormatException e) {
                    trade.put("buyPrice", 0);
                }
                try {
                    trade.put("maxBuyAmount", Integer.parseInt(entry.maxBuyAmount));
                } catch (NumberFormatException e) {
                    trade.put("maxBuyAmount", 64);
                }
                buyTrades.add(trade);
            }
            data.put("buyTrades", buyTrades);
        }

        // Save commercial data - 恢复时间间隔 (restockInterval), 营业模式 (shopMode), 是否有午休 (hasLunchBreak)
        if (showCommercialFields) {
            // Save restock interval
            if (restockIntervalBox != null) {
                // The box value is saved under the key "restockTime"; 101 is the second argument
                // of parseIntSafe.
                data.put("restockTime", parseIntSafe(restockIntervalBox.m_94155_().trim(), 101));
            }

            // Save shop mode
            data.put("shopMode", currentShopMode.getId());

            // Save lunch break
            data.put("hasLunchBreak", hasLunchBreak);
        }

        // Save industry-specific data - 午休、召怪事件、消息
        if (showIndustryFields) {
            // Save lunch break
            data.put("hasLunchBreak", hasLunchBreak);

            // Save spawn entity configuration
            if (spawnEntityEnabledButton != null) {
                Map<String, Object> spawnEntity = new HashMap<>();
                spawnEntity.put("enabled", spawnEntityEnabled);
                spawnEntity.put("type", spawnEntityTypeBox != null ? spawnEntityTypeBox.m_94155_().trim() : "");
                // A missing count box is parsed as "5", so count is 5 either way.
                spawnEntity.put("count", parseIntSafe(spawnEntityCountBox != null ? spawnEntityCountBox.m_94155_().trim() : "5", 5));
                data.put("spawnEntity", spawnEntity);
            }

            // Save messages configuration
            if (msgHiredBox != null) {
                Map<String, Object> messages = new HashMap<>();
                // Only msgHiredBox is checked; the other three boxes must exist whenever it does,
                // or these calls throw NullPointerException.
                messages.put("hired", msgHiredBox.m_94155_().trim());
                messages.put("workComplete", msgWorkCompleteBox.m_94155_().trim());
                messages.put("chestFull", msgChestFullBox.m_94155_().trim());
                messages.put("xpGained", msgXpGainedBox.m_94155_().trim());
                data.put("messages", messages);
            }

        }

        // With nothing to write and no earlier map, the building's specific data is left
        // untouched.
        if (!data.isEmpty()) {
            building.setSpecificData(data);
        }
    }

    /**
     * 获取分类显示名称
     */
    private Component getCategoryDisplayName(WorkspaceBuilding.BuildingCategory category) {
        // The switch has no default, so adding a category constant is a compile error until a case
        // is added here.
        return switch (category) {
            case RESIDENTIAL -> Component.m_237115_("simupack.gui.workspace.buildings.category.residential");
            case COMMERCIAL -> Component.m_237115_("simupack.gui.workspace.buildings.category.commercial");
            case INDUSTRY -> Component.m_237115_("simupack.gui.workspace.buildings.category.industry");
            case PUBLIC -> Component.m_237115_("simupack.gui.workspace.buildings.category.public");
            case OTHER -> Component.m_237115_("simupack.gui.workspace.buildings.category.other");
        };
    }

    /**
     * 获取价格等级显示名称
     */
    private Component getPriceTagDisplayName(WorkspaceBuilding.PriceTag tag) {
        return switch (tag) {
            case PRICE_LOW -> Component.m_237115_("simupack.gui.workspace.building_info.price_tag.low");
            case PRICE_MEDIUM -> Component.m_237115_("simupack.gui.workspace.building_info.price_tag.medium");
            case PRICE_HIGH -> Component.m_237115_("simupack.gui.workspace.building_info.price_tag.high");
        };
    }

    /**
     * 获取材料等级显示名称
     */
    private Component getMaterialTagDisplayName(WorkspaceBuilding.MaterialTag tag) {
        return switch (tag) {
            case MATERIAL_LOW -> Component.m_237115_("simupack.gui.workspace.building_info.material_tag.low");
            case MATERIAL_MEDIUM -> Component.m_237115_("simupack.gui.workspace.building_info.material_tag.medium");
            case MATERIAL_HIGH -> Component.m_237115_("simupack.gui.workspace.building_info.material_tag.high");
        };
    }

    /**
     * 获取阶段显示名称
     */
    private Component getStageTagDisplayName(WorkspaceBuilding.StageTag tag) {
        return switch (tag) {
            case STAGE_EARLY -> Component.m_237115_("simupack.gui.workspace.building_info.stage_tag.early");
            case STAGE_MIDDLE -> Component.m_237115_("simupack.gui.workspace.building_info.stage_tag.middle");
            case STAGE_LATE -> Component.m_237115_("simupack.gui.workspace.building_info.stage_tag.late");
        };
    }

    /**
     * 切换价格等级
     */
    private void cyclePriceTag() {
        onButtonClick();
        WorkspaceBuilding.PriceTag[] values = WorkspaceBuilding.PriceTag.values();
        int currentIndex = building.getPriceTag().ordinal();
        // Wraps to the first constant; with three constants, index 2 becomes 0.
        int nextIndex = (currentIndex + 1) % values.length;
        building.setPriceTag(values[nextIndex]);
        priceTagButton.m_93666_(getPriceTagDisplayName(building.getPriceTag()));
    }

    /**
     * 切换材料等级
     */
    private void cycleMaterialTag() {
        onButtonClick();
        WorkspaceBuilding.MaterialTag[] values = WorkspaceBuilding.MaterialTag.values();
        int currentIndex = building.getMaterialTag().ordinal();
        int nextIndex = (currentIndex + 1) % values.length;
        building.setMaterialTag(values[nextIndex]);
        materialTagButton.m_93666_(getMaterialTagDisplayName(building.getMaterialTag()));
    }

    /**
     * 循环切换阶段
     */
    private void cycleStageTag() {
        WorkspaceBuilding.StageTag[] values = WorkspaceBuilding.StageTag.values();
        int currentIndex = building.getStageTag().ordinal();
        int nextIndex = (currentIndex + 1) % values.length;
        building.setStageTag(values[nextIndex]);
        stageTagButton.m_93666_(getStageTagDisplayName(building.getStageTag()));
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // 1. 检查是否已选择
        if (isNewBuilding && (!building.hasSelection())) {
            return false;
        }

        // 2. 检查建筑ID和名称
        String buildingId = buildingIdBox != null ? buildingIdBox.m_94155_().trim() : "";
        String buildingName = buildingNameBox != null ? buildingNameBox.m_94155_().trim() : "";
        String priceStr = priceBox != null ? priceBox.m_94155_().trim() : "0";

        // A missing ID or name box counts as empty and fails.
        if (buildingId.isEmpty() || buildingName.isEmpty()) {
            return false;
        }

        // 3. 检查ID格式
        if (!BUILDING_ID_PATTERN.matcher(buildingId).matches()) {
            return false;
        }

        // 4. 检查ID唯一性
        if (!(building.getBuildingId() != null && building.getBuildingId().equals(buildingId))) {
            if (WorkspaceManager.getInstance().isBuildingIdExists(pack, buildingId)) {
                return false;
            }
        }

        // 5. 检查价格
        try {
            // A missing price box is read as "0" and passes; zero is allowed, negatives fail.
            double price = Double.parseDouble(priceStr);
            if (price < 0) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        // 6. 检查职业与工作时间字段
        if (showIndustryFields || showCommercialFields) {
            // 检查职业类型（必填）
            if (jobTypeBox == null || jobTypeBox.m_94155_().trim().isEmpty()) {
                return false;
            }

            // 检查职业名称（必填）
            if (jobNameBox == null || jobNameBox.m_94155_().trim().isEmpty()) {
                return false;
            }

            // 检查上班时间（必填）
            if (workStartBox == null || workStartBox.m_94155_().trim().isEmpty()) {
                return false;
            }

            // 检查下班时间（必填）
            if (workEndBox == null || workEndBox.m_94155_().trim().isEmpty()) {
                return false;
            }
        }

        if (showIndustryFields) {
            // Validation writes the current recipe widgets into the entries as a side effect.
            saveCurrentRecipeData();
            for (RecipeEntry recipe : recipes) {
                if (recipe.recipeName == null || recipe.recipeName.isEmpty()) {
                    return false;
                }
                for (MaterialEntry entry : recipe.materials) {
                    // The widget text is used when the widget exists; otherwise the stored string
                    // is used.
                    String itemValue = entry.itemBox != null ? entry.itemBox.m_94155_().trim() : entry.item;
                    String amountValue = entry.amountBox != null ? entry.amountBox.m_94155_().trim() : entry.amount;
                    if (itemValue == null || itemValue.isEmpty() || amountValue == null || amountValue.isEmpty()) {
                        return false;
                    }
                }

                for (ProductEntry entry : recipe.products) {
                    String itemValue = entry.itemBox != null ? entry.itemBox.m_94155_().trim() : entry.item;
                    String baseAmountValue = entry.baseAmountBox != null ? entry.baseAmountBox.m_94155_().trim() : entry.baseAmount;
                    String randomRangeValue = entry.randomRangeBox != null ? entry.randomRangeBox.m_94155_().trim() : entry.randomRange;
                    String probabilityValue = entry.probabilityBox != null ? entry.probabilityBox.m_94155_().trim() : entry.probability;
                    if (itemValue == null || itemValue.isEmpty() || baseAmountValue == null || baseAmountValue.isEmpty() ||
                            randomRangeValue == null || randomRangeValue.isEmpty() || probabilityValue == null || probabilityValue.isEmpty()) {
                        return false;
                    }
                    try {
                        int baseAmount = Integer.parseInt(baseAmountValue);
                        int randomRange = Integer.parseInt(randomRangeValue);
                        // randomRange must be at least baseAmount: base 2 with range 1 fails, base
                        // 2 with range 3 passes. Probability must be non-empty but is not parsed
                        // here.
                        if (randomRange < baseAmount) {
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            }
            // Type and count are required only while spawning is on.
            if (spawnEntityEnabled) {
                if (spawnEntityTypeBox == null || spawnEntityTypeBox.m_94155_().trim().isEmpty()) {
                    return false;
                }
                if (spawnEntityCountBox == null || spawnEntityCountBox.m_94155_().trim().isEmpty()) {
                    return false;
                }
            }
            // All four messages are required for industry buildings.
            if (msgHiredBox == null || msgHiredBox.m_94155_().trim().isEmpty()) return false;
            if (msgWorkCompleteBox == null || msgWorkCompleteBox.m_94155_().trim().isEmpty()) return false;
            if (msgChestFullBox == null || msgChestFullBox.m_94155_().trim().isEmpty()) return false;
            if (msgXpGainedBox == null || msgXpGainedBox.m_94155_().trim().isEmpty()) return false;
        }

        if (showCommercialFields) {
            if (restockIntervalBox == null || restockIntervalBox.m_94155_().trim().isEmpty()) return false;
            try {
                // Must parse as an int, so "20.5" fails.
                Integer.parseInt(restockIntervalBox.m_94155_().trim());
            } catch (NumberFormatException e) {
                return false;
            }
            // 同步当前正在编辑的交易数据
            saveCurrentEntriesData();
            
            // 玩家购买需要检查售价（NPC卖给玩家）
            for (TradeEntry entry : tradeEntries) {
                // Trade and buy-trade rows are checked only when commercial fields are shown,
                // though they are saved for every category.
                if (entry.item == null || entry.item.isEmpty()) return false;
                // 检查售价是否为正数（玩家购买时使用）
                if (entry.sellPrice == null || entry.sellPrice.isEmpty()) return false;
                try {
                    double sellPrice = Double.parseDouble(entry.sellPrice);
                    // Zero or a negative sell price fails; buyPrice and restock fields are not
                    // checked for sell trades.
                    if (sellPrice <= 0) return false;
                } catch (NumberFormatException e) {
                    return false;
                }
                if (entry.maxStock == null || entry.maxStock.isEmpty()) return false;
            }
            
            // 玩家出售需要检查收购价（NPC收购玩家物品）
            for (BuyTradeEntry entry : buyTradeEntries) {
                if (entry.item == null || entry.item.isEmpty()) return false;
                // 检查收购价是否为正数（玩家出售时使用）
                if (entry.buyPrice == null || entry.buyPrice.isEmpty()) return false;
                try {
                    double buyPrice = Double.parseDouble(entry.buyPrice);
                    // Zero or a negative buy price fails; maxBuyAmount is not checked.
                    if (buyPrice <= 0) return false;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 更新按钮状态
     */
    private void updateButtonStates() {
        if (confirmButton != null) {
            // The result of validateInput is stored in the confirm button's f_93623_ field.
            confirmButton.f_93623_ = validateInput();
        }
    }
}
