package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 建筑信息编辑界面
 * 用于编辑建筑的基础信息（ID、名称、分类、描述等）
 */
public class BuildingInfoScreen extends Screen {

    private final Screen parent;
    private final WorkspacePack pack;
    private final WorkspaceBuilding building;
    private final boolean isNewBuilding;

    // UI组件
    private EditBox buildingIdBox;
    private EditBox buildingNameBox;
    private EditBox priceBox;
    private EditBox descriptionBox;
    private EditBox authorBox;
    private WorkspaceBuilding.BuildingCategory selectedCategory;

    // 工业和商业建筑通用的职业配置
    private EditBox jobTypeBox; // 职业类型（如：锻造工人、农场主等）
    private EditBox jobNameBox; // 职业名称
    private ItemSearchField heldItemBox; // 工具物品 - 支持搜索
    private EditBox workStartBox;
    private EditBox workEndBox;
    /**
     * Saved both on the building and inside the category data map.
     */
    private boolean hasLunchBreak = true;

    // 工业建筑：生成实体配置
    private Button spawnEntityEnabledButton; // 是否生成实体按钮
    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;

    // 工业建筑消息
    private EditBox msgHiredBox;
    private EditBox msgWorkCompleteBox;
    private EditBox msgChestFullBox;
    private EditBox msgXpGainedBox;

    // 商业建筑消息
    private EditBox msgWelcomeBox;
    private EditBox msgNoStockBox;
    private EditBox msgRestockedBox;
    private EditBox msgWorkStartBox;
    private EditBox msgWorkEndBox;

    // 商业建筑相关
    private EditBox restockIntervalBox;

    /**
     * Gates both the supply-chest material list and every trade's material requirements.
     */
    private boolean requireMaterialsForSale = false; // 是否需要特定材料才能出售商品
    private List<CommercialMaterialEntry> commercialMaterialEntries = new ArrayList<>(); // 商业建筑材料条目列表
    private List<TradeEntry> tradeEntries = new ArrayList<>(); // 交易条目列表
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>(); // 收购条目列表

    private List<RecipeEntry> recipes = new ArrayList<>(); // 配方列表（工业建筑）

    // 分区是否展开
    private boolean showIndustryFields = false;
    private boolean showCommercialFields = false;

    // 商业建筑：当前显示的商店模式（使用按钮切换）
    private ShopMode currentShopMode = ShopMode.NPC_SELL; // 默认为NPC出售模式
    
    /**
     * 商业建筑：供货箱材料条目 - 用于配置玩家可以往供货箱中放入的材料
     */
    private static class CommercialMaterialEntry {
        String item = ""; // 材料物品
        /**
         * Saved under the key "count". An invalid value becomes 0.
         */
        String minStock = "0"; // 最小库存
        boolean consume = true; // 是否消耗（true=消耗材料，false=不消耗）

        // GUI组件
        ItemSearchField itemBox;
        EditBox minStockBox;
        Button consumeButton; // 消耗/不消耗切换按钮
        Button removeButton;
    }

    /**
     * 工业建筑：材料条目 - 用于配置配方所需的材料
     */
    private static class MaterialEntry {
        String item = ""; // 材料物品
        /**
         * Saved as "count", and additionally as "amount" in the legacy list for the first recipe.
         */
        String amount = "1"; // 材料数量
        boolean consume = true; // 是否消耗

        // GUI组件
        ItemSearchField itemBox;
        EditBox amountBox;
        Button consumeButton; // 消耗/不消耗切换按钮
        Button removeButton;
    }

    /**
     * 配方条目 - 用于配置工业建筑的配方
     */
    private static class RecipeEntry {
        String recipeId = ""; // 配方ID
        String recipeName = ""; // 配方名称
        String heldItem = ""; // 手持物品
        List<MaterialEntry> materials = new ArrayList<>(); // 所需材料列表
        List<ProductEntry> products = new ArrayList<>(); // 产出物品列表

        // GUI组件
        transient EditBox recipeIdBox;
        transient EditBox recipeNameBox;
        transient ItemSearchField heldItemBox;
        
        // 移除按钮
        transient Button removeMaterialButton; // 移除材料的按钮
        transient Button removeProductButton;  // 移除产品的按钮
    }

    /**
     * 商业建筑：材料需求条目 - 用于配置购买该商品需要的材料
     */
    private static class MaterialRequirementEntry {
        String materialId = ""; // 所需材料物品ID
        String count = "1"; // 材料数量

        // GUI组件
        ItemSearchField materialIdBox;
        EditBox countBox;
        Button removeButton;
    }

    /**
     * 商业建筑：交易条目 - 用于配置商品、购买价格、销售价格、上限和补货数量
     */
    private static class TradeEntry {
        String item = ""; // 商品物品ID
        String buyPrice = "0"; // 购买价格
        String sellPrice = "0"; // 商品售价（单价）
        String maxStock = "64"; // 最大库存（商店最多持有量）
        String restockAmount = "16"; // 每次补货数量
        boolean retail = false; // 是否零售
        boolean requireMaterial = false; // 是否需要材料
        String requiredMaterial = ""; // 所需材料物品
        String requiredMaterialCount = "1"; // 所需材料数量
        List<MaterialRequirementEntry> materialRequirements = new ArrayList<>(); // 材料需求列表

        // GUI组件
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox sellPriceBox;
        EditBox maxStockBox;
        EditBox restockAmountBox; // 单次补货数量
        Button retailButton; // 零售切换按钮
        Button requireMaterialButton; // 是否需要材料按钮
        Button addMaterialReqButton; // 添加材料需求按钮
        Button removeButton;
    }

    /**
     * 商业建筑：收购条目 - 用于配置NPC愿意收购的物品
     */
    private static class BuyTradeEntry {
        String item = ""; // 收购物品ID
        /**
         * Held in display units and converted to base currency only when saved.
         */
        String buyPrice = "0"; // NPC收购价格（玩家卖出时获得的价格，单价）
        String maxBuyAmount = "64"; // 单次最大收购数量

        // GUI组件
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox;
        Button removeButton;
    }

    /**
     * Fields are copied onto the building object in place, so the selection check has to return
     * before any of them is touched. The steps run in this order: category data, then the
     * structure, then dependency recalculation, then the write to disk.
     */
    private void saveAndClose() {
        // 检查是否选择了建筑范围（仅针对新建筑）
        if (isNewBuilding && !building.hasSelection()) {
            // A new building without a selected area is refused with an overlay message. The
            // screen stays open and nothing on the building changes.
            Minecraft.m_91087_().f_91065_.m_93076_()
                    .m_93785_(Component.m_237115_("simupack.gui.workspace.building_info.no_selection"));
            return; // 不保存，不关闭
        }

        building.setBuildingId(buildingIdBox.m_94155_().trim());
        building.setBuildingName(buildingNameBox.m_94155_().trim());
        building.setCategory(selectedCategory);
        
        // 保存价格
        try {
            // An unparseable price leaves the building's current price in place and only logs a
            // warning. Whitespace around a valid number is trimmed off, so " 12.5 " is accepted.
            double price = Double.parseDouble(priceBox.m_94155_().trim());
            building.setPrice(price);
        } catch (NumberFormatException e) {
            // 如果解析失败，保持原值
            SimuPackMod.LOGGER.warn("Invalid price value: {}, keeping original value: {}", priceBox.m_94155_(), building.getPrice());
        }
        
        building.setDescription(descriptionBox.m_94155_().trim());
        building.setAuthor(authorBox.m_94155_().trim());
        
        // 保存职业配置字段（工业和商业建筑通用）
        if (showIndustryFields || showCommercialFields) {
            // Job fields are saved when either section is shown. Each box may still be absent, in
            // which case that value is left unchanged.
            if (jobTypeBox != null) {
                building.setJobType(jobTypeBox.m_94155_().trim());
            }
            if (jobNameBox != null) {
                building.setJobName(jobNameBox.m_94155_().trim());
            }
            building.setHasLunchBreak(hasLunchBreak);
            if (heldItemBox != null) {
                building.setHeldItem(heldItemBox.m_94155_().trim());
            }
        }
        
        // 保存商业建筑的商店模式
        if (showCommercialFields) {
            // The shop mode ID is stored on the building here and again inside the commercial data
            // map.
            building.setShopMode(currentShopMode.getId());
        }

        // 根据建筑分类保存特定字段
        if (selectedCategory == WorkspaceBuilding.BuildingCategory.INDUSTRY && showIndustryFields) {
            // The category must match and its section must be shown. A building switched to
            // another category keeps its old specific data unless that section is open.
            saveIndustryData();
        }
        if (selectedCategory == WorkspaceBuilding.BuildingCategory.COMMERCIAL && showCommercialFields) {
            // 保存当前显示的交易条目和材料条目
            saveCurrentEntriesData();
            saveCommercialData();
        }

        // 如果选择了范围，保存结构NBT
        if (building.hasSelection()) {
            // The structure is saved while the selection still exists, and the selection is
            // cleared only afterwards.
            saveStructureNBT();
            building.clearSelection();
        }

        // 重新计算模组依赖（在保存所有配置后，扫描结构方块和所有物品字段）
        recalculateModDependencies();

        // Returning to the parent screen happens only after the building has been handed to the
        // workspace manager.
        WorkspaceManager.getInstance().saveBuilding(pack, building);
        Minecraft.m_91087_().m_91152_(parent);
    }
    
    /**
     * 保存工业建筑数据，支持多配方
     */
    private void saveIndustryData() {
        // Precondition: the job, work time, spawn and message boxes exist, since this method reads
        // them without null checks.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("buildingId", building.getBuildingId());
        data.put("buildingName", building.getBuildingName());
        data.put("jobType", jobTypeBox.m_94155_().trim());
        data.put("jobName", jobNameBox.m_94155_().trim());
        data.put("heldItem", heldItemBox != null ? heldItemBox.m_94155_().trim() : "");
        
        // 工作时间
        Map<String, Object> workTime = new LinkedHashMap<>();
        // Defaults are 100 and 12000, and decimals are cut off, so "8.9" is saved as 8.
        workTime.put("start", parseIntSafe(workStartBox.m_94155_().trim(), 100));
        workTime.put("end", parseIntSafe(workEndBox.m_94155_().trim(), 12000));
        data.put("workTime", workTime);

        // 配方列表
        List<Map<String, Object>> recipesList = new ArrayList<>();
        // 兼容旧格式：第一个配方也写入legacy materials和products字段
        List<Map<String, Object>> legacyMaterials = new ArrayList<>();
        List<Map<String, Object>> legacyProducts = new ArrayList<>();

        // 保存当前显示的配方数据（避免丢失编辑内容）
        saveCurrentRecipeData();
        // 保存所有配方的数据
        saveAllRecipesData();
        
        // The entry fields must already hold the box contents, so both sync calls above have to
        // run before this loop.
        for (RecipeEntry recipe : recipes) {
            Map<String, Object> recipeData = new LinkedHashMap<>();
            recipeData.put("recipeId", recipe.recipeId);
            recipeData.put("recipeName", recipe.recipeName);
            recipeData.put("heldItem", recipe.heldItem);

            // 材料
            List<Map<String, Object>> materials = new ArrayList<>();
            for (MaterialEntry entry : recipe.materials) {
                Map<String, Object> material = new LinkedHashMap<>();
                material.put("item", entry.item);
                // 使用count格式（新格式）
                try {
                    material.put("count", Integer.parseInt(entry.amount));
                } catch (NumberFormatException e) {
                    material.put("count", 1);
                }
                material.put("consume", entry.consume);
                materials.add(material);
                
                // 兼容旧格式：第一个配方的材料使用amount字段
                if (recipesList.isEmpty()) {
                    // recipesList gets its first element only at the end of the first iteration.
                    // This branch therefore fires for the first recipe only, filling the top-level
                    // legacy lists.
                    Map<String, Object> legacyMat = new LinkedHashMap<>(material);
                    // remove returns the count value, which is stored again under "amount". With
                    // LinkedHashMap ordering this moves "amount" after "consume", e.g. {item,
                    // consume, amount}.
                    legacyMat.put("amount", legacyMat.remove("count")); // 向后兼容：使用amount字段
                    legacyMaterials.add(legacyMat);
                }
            }
            recipeData.put("materials", materials);

            // 产出
            List<Map<String, Object>> products = new ArrayList<>();
            for (ProductEntry entry : recipe.products) {
                Map<String, Object> product = new LinkedHashMap<>();
                product.put("item", entry.item);
                try {
                    // Unparseable fields fall back to baseAmount 1, randomRange 0 and probability
                    // 1.0.
                    product.put("baseAmount", Integer.parseInt(entry.baseAmount));
                } catch (NumberFormatException e) {
                    product.put("baseAmount", 1);
                }
                try {
                    product.put("randomRange", Integer.parseInt(entry.randomRange));
                } catch (NumberFormatException e) {
                    product.put("randomRange", 0);
                }
                try {
                    product.put("probability", Double.parseDouble(entry.probability));
                } catch (NumberFormatException e) {
                    product.put("probability", 1.0);
                }
                // The key is written only when true, so an absent key means false.
                if (entry.ignoreMultiplier) {
                    product.put("ignoreMultiplier", true);
                }
                products.add(product);
                
                // 兼容旧格式：第一个配方的产出也添加到legacy products
                if (recipesList.isEmpty()) {
                    // The same map object goes into both lists, so a later change to one entry
                    // would show in both.
                    legacyProducts.add(product);
                }
            }
            recipeData.put("products", products);
            recipesList.add(recipeData);
        }
        // 保存新格式的recipes字段（支持多配方）
        data.put("recipes", recipesList);
        // 兼容旧格式：保存legacy materials和products字段
        if (!legacyMaterials.isEmpty()) {
            // Legacy keys are left out entirely when there are no recipes or the first recipe has
            // no materials or products.
            data.put("materials", legacyMaterials);
        }
        if (!legacyProducts.isEmpty()) {
            data.put("products", legacyProducts);
        }

        // 特殊效果 - 生成实体配置
        Map<String, Object> spawnEntity = new LinkedHashMap<>();
        // Spawning counts as enabled only when the button label reads exactly "是"; any other label
        // saves false.
        boolean enabled = spawnEntityEnabledButton.m_6035_().getString().equals("是");
        spawnEntity.put("enabled", enabled);
        spawnEntity.put("type", spawnEntityTypeBox.m_94155_().trim());
        spawnEntity.put("count", parseIntSafe(spawnEntityCountBox.m_94155_().trim(), 5));
        data.put("spawnEntity", spawnEntity);

        // 状态配置
        data.put("hasLunchBreak", hasLunchBreak);

        // 消息配置
        Map<String, Object> messages = new LinkedHashMap<>();
        messages.put("hired", msgHiredBox.m_94155_().trim());
        messages.put("workComplete", msgWorkCompleteBox.m_94155_().trim());
        messages.put("chestFull", msgChestFullBox.m_94155_().trim());
        messages.put("xpGained", msgXpGainedBox.m_94155_().trim());
        data.put("messages", messages);

        // This replaces the whole specific-data map, so keys from an earlier save that are not
        // rebuilt here are dropped.
        building.setSpecificData(data);
        
        // 检查物品字段中的模组依赖
        checkAndAddModDependenciesFromItems();
    }

    /**
     * 保存商业建筑数据
     */
    private void saveCommercialData() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("buildingId", building.getBuildingId());
        data.put("buildingName", building.getBuildingName());
        // Each box may be absent. Fallback strings equal the parse defaults, so a missing box and
        // an unparseable one give the same number (restockTime 101).
        data.put("jobType", jobTypeBox != null ? jobTypeBox.m_94155_().trim() : "");
        data.put("jobName", jobNameBox != null ? jobNameBox.m_94155_().trim() : "");
        data.put("shopMode", currentShopMode.getId()); // 保存商店模式
        data.put("heldItem", heldItemBox != null ? heldItemBox.m_94155_().trim() : "");
        
        // 工作时间
        Map<String, Object> workTime = new LinkedHashMap<>();
        workTime.put("start", parseIntSafe(workStartBox != null ? workStartBox.m_94155_().trim() : "100", 100));
        workTime.put("end", parseIntSafe(workEndBox != null ? workEndBox.m_94155_().trim() : "12000", 12000));
        data.put("workTime", workTime);

        // 商业建筑配置
        data.put("restockTime", parseIntSafe(restockIntervalBox != null ? restockIntervalBox.m_94155_().trim() : "101", 101));

        // 是否需要材料的开关
        data.put("requireMaterialsForSale", requireMaterialsForSale);
        // 同步GUI中的输入框内容到数据结构（确保所有修改都被保存）
        if (requireMaterialsForSale) {
            // Box text is copied into the entries before the map is built, so edits made since the
            // last sync are kept.
            for (CommercialMaterialEntry entry : commercialMaterialEntries) {
                if (entry.itemBox != null) {
                    entry.item = entry.itemBox.m_94155_().trim();
                }
                if (entry.minStockBox != null) {
                    entry.minStock = entry.minStockBox.m_94155_().trim();
                }
            }
            List<Map<String, Object>> materials = new ArrayList<>();
            for (CommercialMaterialEntry entry : commercialMaterialEntries) {
                // Entries with an empty item are dropped. If all of them are dropped, the
                // "materials" key is omitted rather than written as an empty list.
                if (entry.item != null && !entry.item.isEmpty()) {
                    Map<String, Object> material = new LinkedHashMap<>();
                    material.put("item", entry.item); // 材料物品
                    try {
                        // minStock is stored under "count"; an unparseable value becomes 0.
                        material.put("count", Integer.parseInt(entry.minStock)); // 数量
                    } catch (NumberFormatException e) {
                        material.put("count", 0);
                    }
                    material.put("consume", entry.consume); // 是否消耗
                    materials.add(material);
                }
            }
            if (!materials.isEmpty()) {
                data.put("materials", materials);
            }
        }

        // 交易配置
        // 同步GUI中的输入框内容到数据结构（确保所有修改都被保存）
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.buyPriceBox != null) entry.buyPrice = entry.buyPriceBox.m_94155_().trim();
            if (entry.sellPriceBox != null) entry.sellPrice = entry.sellPriceBox.m_94155_().trim();
            if (entry.maxStockBox != null) entry.maxStock = entry.maxStockBox.m_94155_().trim();
            if (entry.restockAmountBox != null) entry.restockAmount = entry.restockAmountBox.m_94155_().trim();
            // Requirement boxes are synced only when both the global switch and the entry's own
            // switch are on.
            if (requireMaterialsForSale && entry.requireMaterial) {
                for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                    if (matReq.materialIdBox != null) matReq.materialId = matReq.materialIdBox.m_94155_().trim();
                    if (matReq.countBox != null) matReq.count = matReq.countBox.m_94155_().trim();
                }
            }
        }
        
        List<Map<String, Object>> trades = new ArrayList<>();
        // Unlike the material list, trades are written even when the item is empty. Fallbacks
        // (0.0, 64, 16) match the TradeEntry defaults.
        for (TradeEntry entry : tradeEntries) {
            Map<String, Object> trade = new LinkedHashMap<>();
            trade.put("item", entry.item); // 商品物品
            try {
                double sellPriceMain = Double.parseDouble(entry.sellPrice);
                trade.put("sellPrice", sellPriceMain); // 商品售价
            } catch (NumberFormatException e) {
                trade.put("sellPrice", 0.0);
            }
            try {
                trade.put("maxStock", Integer.parseInt(entry.maxStock)); // 最大库存
            } catch (NumberFormatException e) {
                trade.put("maxStock", 64);
            }
            try {
                trade.put("restockAmount", Integer.parseInt(entry.restockAmount)); // 单次补货数量
            } catch (NumberFormatException e) {
                trade.put("restockAmount", 16);
            }
            trade.put("retail", entry.retail); // 是否零售
            // 保存材料需求
            if (requireMaterialsForSale && entry.requireMaterial && !entry.materialRequirements.isEmpty()) {
                List<Map<String, Object>> requiredMaterials = new ArrayList<>();
                for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                    if (matReq.materialId != null && !matReq.materialId.isEmpty()) {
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
                    trade.put("requiredMaterials", requiredMaterials); // 材料需求列表
                }
            }
            trades.add(trade);
        }
        data.put("trades", trades); // 交易配置列表

        // 收购配置 - NPC愿意收购的物品（玩家卖出时使用）
        // 同步GUI中的输入框内容到数据结构
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.buyPriceBox != null) entry.buyPrice = entry.buyPriceBox.m_94155_().trim();
            if (entry.maxBuyAmountBox != null) entry.maxBuyAmount = entry.maxBuyAmountBox.m_94155_().trim();
        }
        
        List<Map<String, Object>> buyTrades = new ArrayList<>();
        for (BuyTradeEntry entry : buyTradeEntries) {
            Map<String, Object> trade = new LinkedHashMap<>();
            trade.put("item", entry.item); // 收购物品
            // 显示价格转换为基础价格后保存
            try {
                // The text is first converted from display units to base currency. If the result
                // does not parse, 0.0 is stored.
                String basePrice = convertDisplayPriceToBasePrice(entry.buyPrice);
                trade.put("buyPrice", Double.parseDouble(basePrice)); // 基础货币价格（单价）
            } catch (NumberFormatException e) {
                trade.put("buyPrice", 0.0);
            }
            try {
                trade.put("maxBuyAmount", Integer.parseInt(entry.maxBuyAmount)); // 单次最大收购数量
            } catch (NumberFormatException e) {
                trade.put("maxBuyAmount", 64);
            }
            buyTrades.add(trade);
        }
        data.put("buyTrades", buyTrades); // 收购配置列表

        // 状态配置
        data.put("hasLunchBreak", hasLunchBreak); // 午休

        // 消息配置（只保存已创建的输入框）
        Map<String, Object> messages = new LinkedHashMap<>();
        // Only boxes that were created contribute a key, so this map can end up empty.
        if (msgWelcomeBox != null) messages.put("welcome", msgWelcomeBox.m_94155_().trim());
        if (msgNoStockBox != null) messages.put("noStock", msgNoStockBox.m_94155_().trim());
        if (msgRestockedBox != null) messages.put("restocked", msgRestockedBox.m_94155_().trim());
        if (msgWorkStartBox != null) messages.put("workStart", msgWorkStartBox.m_94155_().trim());
        if (msgWorkEndBox != null) messages.put("workEnd", msgWorkEndBox.m_94155_().trim());
        data.put("messages", messages);

        building.setSpecificData(data);
        
        // 检查物品字段中的模组依赖
        checkAndAddModDependenciesFromItems();
    }
    
    /**
     * 强化的整数解析：支持小数转整数，失败返回默认值
     */
    private int parseIntSafe(String value, int defaultValue) {
        // Null or empty input returns the default without parsing.
        if (value == null || value.isEmpty()) return defaultValue;
        try {
            // 如果包含小数点，转换为整数
            if (value.contains(".")) {
                // Everything from the first dot onward is dropped, so " 12.7" gives 12 and "-3.5"
                // gives -3. ".5" leaves an empty string, which fails to parse and yields the
                // default.
                value = value.substring(0, value.indexOf('.'));
            }
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    /**
     * 检查并添加物品字段中的模组依赖项（只添加新的，不移除旧的）
     */
    private void checkAndAddModDependenciesFromItems() {
        // 检查配方中的物品字段
        for (RecipeEntry recipe : recipes) {
            for (MaterialEntry entry : recipe.materials) {
                if (entry.item != null && !entry.item.isEmpty()) {
                    addModDependencyFromItem(entry.item);
                }
            }
            for (ProductEntry entry : recipe.products) {
                if (entry.item != null && !entry.item.isEmpty()) {
                    addModDependencyFromItem(entry.item);
                }
            }
        }
        
        // 检查商业建筑交易中的物品字段
        for (TradeEntry entry : tradeEntries) {
            if (entry.item != null && !entry.item.isEmpty()) {
                addModDependencyFromItem(entry.item);
            }
        }
        
        // 检查商业建筑收购中的物品字段
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.item != null && !entry.item.isEmpty()) {
                addModDependencyFromItem(entry.item);
            }
        }
    }
    
    /**
     * 根据物品ID添加模组依赖项（跳过minecraft和无法获取版本的模组）
     *
     * @param itemId 物品ID（如 "examplemod:item"）
     */
    private void addModDependencyFromItem(String itemId) {
        // This only adds dependencies. Stale ones are removed only by recalculateModDependencies
        // clearing the list.
        if (itemId == null || itemId.isEmpty()) return;            // 空值检查
        
        // 从物品ID中提取模组ID
        String modid;
        // "examplemod:item" gives "examplemod". An ID without a colon is treated as a minecraft
        // item and skipped.
        if (itemId.contains(":")) {
            modid = itemId.substring(0, itemId.indexOf(':'));
        } else {
            modid = "minecraft";  // 默认 minecraft
        }
        
        if (modid.equals("minecraft")) return;                     // 跳过 minecraft
        
        // 获取模组版本
        String version = getModVersion(modid);
        // A mod whose version cannot be found is silently not recorded.
        if (version != null) {
            WorkspaceBuilding.ModDependency dependency = new WorkspaceBuilding.ModDependency(modid, version);
            building.addModDependency(dependency);
        }
    }
    
    /**
     * 重新计算模组依赖项
     * 在保存建筑时调用，会清空所有依赖项后重新扫描
     * 扫描范围：
     * - 结构方块（NBT结构中的方块）
     * - 所有物品字段（recipes、tradeEntries、buyTradeEntries等）
     */
    private void recalculateModDependencies() {
        // 清空现有依赖项
        building.clearModDependencies();
        
        // 1. 扫描结构方块（从NBT结构中读取方块ID）
        scanStructureBlocksForModDependencies();
        
        // 2. 收集所有物品字段
        // 扫描配方中的物品
        Set<String> allItems = new HashSet<>();
        // Only shown sections are scanned, so entries of a hidden section add no dependencies.
        // Recipe held items are included here.
        if (showIndustryFields) {
            for (RecipeEntry recipe : recipes) {
                if (recipe.heldItem != null && !recipe.heldItem.isEmpty()) {
                    allItems.add(recipe.heldItem);
                }
                for (MaterialEntry entry : recipe.materials) {
                    if (entry.item != null && !entry.item.isEmpty()) {
                        allItems.add(entry.item);
                    }
                }
                for (ProductEntry entry : recipe.products) {
                    if (entry.item != null && !entry.item.isEmpty()) {
                        allItems.add(entry.item);
                    }
                }
            }
        }
        
        if (showCommercialFields) {
            // 扫描商业建筑材料
            for (CommercialMaterialEntry entry : commercialMaterialEntries) {
                if (entry.item != null && !entry.item.isEmpty()) {
                    allItems.add(entry.item);
                }
            }
            
            // 扫描交易中的物品
            for (TradeEntry entry : tradeEntries) {
                if (entry.item != null && !entry.item.isEmpty()) {
                    allItems.add(entry.item);
                }
                // 扫描材料需求
                for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                    // Requirement IDs are scanned even when the material switches are off.
                    if (matReq.materialId != null && !matReq.materialId.isEmpty()) {
                        allItems.add(matReq.materialId);
                    }
                }
            }
            
            // 扫描收购中的物品
            for (BuyTradeEntry entry : buyTradeEntries) {
                if (entry.item != null && !entry.item.isEmpty()) {
                    allItems.add(entry.item);
                }
            }
        }
        
        // 为所有物品添加模组依赖项（集合已去重）
        for (String itemId : allItems) {
            // Deduplication is by item ID, so two items from one mod still call addModDependency
            // twice for that mod.
            addModDependencyFromItem(itemId);
        }
    }

    /**
     * 工业建筑：产出条目 - 用于配置配方的产出物品
     */
    private static class ProductEntry {
        String item = ""; // 产出物品
        String baseAmount = "1"; // 基础数量
        /**
         * A new entry starts at "1", but an unparseable value is saved as 0.
         */
        String randomRange = "1"; // 随机范围
        /**
         * Stored as entered. Only a non-numeric value is replaced, with 1.0.
         */
        String probability = "1.0"; // 产出概率（0.0-1.0）
        boolean ignoreMultiplier = false; // 是否忽略效率倍率

        // GUI组件
        ItemSearchField itemBox;
        EditBox baseAmountBox;
        EditBox randomRangeBox;
        EditBox probabilityBox;
        Button ignoreMultiplierButton;
        Button removeButton;
    }

}
