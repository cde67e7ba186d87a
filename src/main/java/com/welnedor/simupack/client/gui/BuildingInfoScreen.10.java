package com.welnedor.simupack.client.gui;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 添加/编辑建筑信息界面
 */
public class BuildingInfoScreen extends Screen {

    private final WorkspacePack pack;
    private final WorkspaceBuilding building;
    /**
     * True when adding a building. Only then is a selection required before confirming.
     */
    private final boolean isNewBuilding;

    private EditBox buildingIdBox;  // 建筑ID输入框
    private EditBox buildingNameBox;
    private EditBox priceBox;  // 价格输入框
    /**
     * Checked on every frame by the confirm button. A null value disables confirmation.
     */
    private WorkspaceBuilding.BuildingCategory selectedCategory;
    
    // 工业建筑：职业信息
    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    private EditBox workStartBox;
    private EditBox workEndBox;
    
    // 工业建筑：生成实体配置
    private Button spawnEntityEnabledButton;
    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;
    
    // 工业建筑：消息配置
    private EditBox msgHiredBox;
    private EditBox msgWorkCompleteBox;
    private EditBox msgChestFullBox;
    private EditBox msgXpGainedBox;

    // 内部类：交易条目（售卖）
    private static class TradeEntry {
        /**
         * Values are kept as the raw text of their boxes. These defaults apply to a newly added
         * sale row.
         */
        String item = "";
        String buyPrice = "0";
        String sellPrice = "0";
        String maxStock = "64";
        String restockAmount = "16";
        boolean retail = false;
        boolean requireMaterial = false;
        String requiredMaterial = "";  // 需要的材料 item ID
        String requiredMaterialCount = "1";  // 需要的材料数量
        List<MaterialRequirementEntry> materialRequirements = new ArrayList<>();  // 多材料需求列表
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

    // 内部类：回收条目（购买）
    private static class BuyTradeEntry {
        String item = "";
        String buyPrice = "0";
        String maxBuyAmount = "64";
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox;
        Button removeButton;
    }

    // 内部类：商业材料条目
    private static class CommercialMaterialEntry {
        String item = "";
        String minStock = "0";
        boolean consume = true;
        ItemSearchField itemBox;
        EditBox minStockBox;
        Button consumeButton;
        Button removeButton;
    }
    
    // 内部类：多材料需求条目（不包含消耗和最小库存配置）
    private static class MaterialRequirementEntry {
        String materialId = "";
        String count = "1";
        ItemSearchField materialIdBox;
        EditBox countBox;
        Button removeButton;
    }

    // 内部类：配方条目
    private static class RecipeEntry {
        String recipeId = "";  // 配方ID
        String recipeName = "";
        String heldItem = "";  // 手持物品
        java.util.List<MaterialEntry> materials = new java.util.ArrayList<>();
        java.util.List<ProductEntry> products = new java.util.ArrayList<>();
        /**
         * Widget references are transient, so Java serialization of an entry keeps only its data
         * fields.
         */
        transient EditBox recipeIdBox;  // 配方ID输入框（引用）
        transient EditBox recipeNameBox;  // 配方名称输入框（引用）
        transient ItemSearchField heldItemBox;  // 手持物品输入框（引用）
        transient Button removeMaterialButton;  // 删除材料按钮（引用）
        transient Button removeProductButton;  // 删除产品按钮（引用）
    }

    // 内部类：材料条目
    private static class MaterialEntry {
        String item = "";
        String amount = "1";
        boolean consume = true;
        ItemSearchField itemBox;
        EditBox amountBox;
        Button consumeButton;
        Button removeButton;
    }

    // 内部类：产品/副产品条目
    private static class ProductEntry {
        String item = "";
        String baseAmount = "1";
        String randomRange = "1";
        String probability = "1.0";
        boolean ignoreMultiplier = false;  // 忽略原料匹配倍率
        ItemSearchField itemBox;
        EditBox baseAmountBox;
        EditBox randomRangeBox;
        EditBox probabilityBox;
        Button ignoreMultiplierButton;
        Button removeButton;
    }
    
    // 交易列表
    private List<TradeEntry> tradeEntries = new ArrayList<>();
    /**
     * Each purchase row must have an item and a price greater than zero when the commercial fields
     * are shown.
     */
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>();
    /**
     * Recipes are validated only when the industrial fields are shown. An empty list passes.
     */
    private List<RecipeEntry> recipes = new ArrayList<>();
    
    // 建筑ID验证正则表达式（字母开头，后续为字母或数字）
    private static final Pattern BUILDING_ID_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*$");
    
    // 工业建筑特殊字段（仅在工业建筑类型时显示）
    private boolean showIndustryFields = false;
    
    // 商业建筑特殊字段（仅在商业建筑类型时显示）
    private boolean showCommercialFields = false;

    /**
     * 表单行类型枚举
     */
    private enum FormRowType {
        // 基础信息
        SELECT_BUILDING,        // 建筑搜索框
        CATEGORY,               // 类型选择
        BUILDING_ID,            // 建筑ID
        BUILDING_NAME,          // 建筑名称
        PRICE,                  // 价格
        DESCRIPTION,            // 描述
        AUTHOR,                 // 作者
        // 工作与职业
        JOB_TYPE,
        JOB_NAME,
        HELD_ITEM,
        WORK_START,
        WORK_END,
        LUNCH_BREAK,
        // 原料行 (工业)
        MATERIAL_HEADER,
        ADD_MATERIAL,
        MATERIAL_ITEM,
        MATERIAL_AMOUNT,
        MATERIAL_CONSUME,
        MATERIAL_REMOVE,
        // 产品行 (工业)
        PRODUCT_HEADER,
        ADD_PRODUCT,
        PRODUCT_ITEM,
        PRODUCT_BASE,
        PRODUCT_RANDOM,
        PRODUCT_PROB,
        PRODUCT_REMOVE,
        // 生成实体行 (工业)
        SPAWN_ENTITY_ENABLED,
        SPAWN_ENTITY_TYPE,
        SPAWN_ENTITY_COUNT,
        // 消息行 (工业)
        MSG_HIRED,
        MSG_COMPLETE,
        MSG_FULL,
        MSG_XP,
        // 商业相关
        SHOP_MODE,
        RESTOCK_INTERVAL,
        // 交易行
        TRADE_HEADER,
        ADD_TRADE,
        TRADE_ITEM,
        TRADE_BUY_PRICE,
        TRADE_SELL_PRICE,
        TRADE_MAX_STOCK,
        TRADE_RESTOCK,
        TRADE_NPC_ONLY,
        TRADE_REQUIRE_MAT,
        TRADE_REMOVE,
        // 回收行
        BUY_TRADE_HEADER,
        ADD_BUY_TRADE,
        BUY_TRADE_ITEM,
        BUY_TRADE_PRICE,
        BUY_TRADE_MAX,
        BUY_TRADE_REMOVE
    }
    
    /**
     * 自定义确认按钮，支持显示提示
     */
    private class ConfirmButton extends Button {
        public ConfirmButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
        }
        
        /**
         * Runs every frame. It recomputes whether the button is active before drawing it, so the
         * enabled state always matches the current form without separate change listeners.
         */
        @Override
        public void m_87963_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean categoryAvailable = this.isCategoryAvailable();
            // The category check comes first. An unavailable category disables the button even if
            // every field is valid, and the coming-soon tooltip then replaces the validation
            // message.
            this.f_93623_ = categoryAvailable && BuildingInfoScreen.this.validateInput();
            super.m_87963_(guiGraphics, mouseX, mouseY, partialTick);
            
            // 显示提示
            if (this.m_274382_() && !categoryAvailable) {
                // 类型不可用时的提示
                guiGraphics.m_280557_(Minecraft.m_91087_().f_91062_, 
                        Component.m_237115_("simupack.gui.workspace.building_info.coming_soon"), 
                        mouseX, mouseY);
            } else if (this.m_274382_() && !this.f_93623_ && categoryAvailable) {
                Component message = getValidationErrorMessage();
                // An empty component means no rule failed, so no tooltip is drawn even though the
                // button is inactive.
                if (!message.getString().isEmpty()) {
                    guiGraphics.m_280557_(Minecraft.m_91087_().f_91062_, message, mouseX, mouseY);
                }
            } else if (this.m_274382_() && this.f_93623_ && categoryAvailable) {
                // 验证通过且可用时，检查是否需要显示性能警告
                if (BuildingInfoScreen.this.building.hasSelection() && BuildingInfoScreen.this.building.getBlockCount() > 200000) {
                    List<Component> warningLines = new ArrayList<>();
                    warningLines.add(Component.m_237115_("simupack.gui.workspace.building_info.warning.title")
                            .m_130938_(style -> style.m_178520_(0xFFAA00).m_131136_(true)));
                    warningLines.add(Component.m_237115_("simupack.gui.workspace.building_info.warning.large_building"));
                    warningLines.add(Component.m_237115_("simupack.gui.workspace.building_info.warning.suggestion"));
                    guiGraphics.m_280666_(Minecraft.m_91087_().f_91062_, warningLines, mouseX, mouseY);
                }
            }
        }
        
        /**
         * 获取验证错误消息
         */
        private Component getValidationErrorMessage() {
            // Rules run in a fixed order and the first failure is returned, so the user sees one
            // message at a time. A new building needs a selection, but editing an existing one
            // skips this check.
            if (BuildingInfoScreen.this.isNewBuilding && !BuildingInfoScreen.this.building.hasSelection()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.no_selection");
            }
            
            // A missing box counts as empty text for the ID and name, so it fails the emptiness
            // checks below.
            String buildingId = BuildingInfoScreen.this.buildingIdBox != null ? 
                    BuildingInfoScreen.this.buildingIdBox.m_94155_().trim() : "";
            String name = BuildingInfoScreen.this.buildingNameBox != null ? 
                    BuildingInfoScreen.this.buildingNameBox.m_94155_().trim() : "";
            // A missing price box defaults to "0", which passes the price rules.
            String priceStr = BuildingInfoScreen.this.priceBox != null ?
                    BuildingInfoScreen.this.priceBox.m_94155_().trim() : "0";
            
            if (buildingId.isEmpty()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_building_id");
            }
            if (name.isEmpty()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_building_name");
            }
            // The ID must start with an ASCII letter, followed by letters or digits only. For
            // example, "farm2" passes, while "2farm", "my_farm" and "my-farm" fail. The match runs
            // on the trimmed text.
            if (!BUILDING_ID_PATTERN.matcher(buildingId).matches()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.invalid_building_id");
            }
            
            // 检查重复
            if (BuildingInfoScreen.this.building.getBuildingId() != null && 
                BuildingInfoScreen.this.building.getBuildingId().equals(buildingId)) {
                // 编辑模式：允许使用自己的ID
            } else if (WorkspaceManager.getInstance().isBuildingIdExists(BuildingInfoScreen.this.pack, buildingId)) {
                // The building's own current ID is exempt from this check so an edit can keep it.
                // The comparison is exact and case-sensitive.
                return Component.m_237115_("simupack.gui.workspace.building_info.error.duplicate_building_id");
            }
            
            // 验证价格
            try {
                // Zero is accepted for the building price. Trade and purchase prices below must be
                // greater than zero.
                double price = Double.parseDouble(priceStr);
                if (price < 0) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.negative_price");
                }
            } catch (NumberFormatException e) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.invalid_price");
            }
            
            // 工业建筑和商业建筑特殊字段验证
            if (BuildingInfoScreen.this.showIndustryFields || BuildingInfoScreen.this.showCommercialFields) {
                // Job type, job name and work times are required for both industrial and
                // commercial buildings. Only emptiness is checked here, not the time format.
                if (BuildingInfoScreen.this.jobTypeBox == null || BuildingInfoScreen.this.jobTypeBox.m_94155_().trim().isEmpty()) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_job_type");
                }
                if (BuildingInfoScreen.this.jobNameBox == null || BuildingInfoScreen.this.jobNameBox.m_94155_().trim().isEmpty()) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_job_name");
                }
                if (BuildingInfoScreen.this.workStartBox == null || BuildingInfoScreen.this.workStartBox.m_94155_().trim().isEmpty()) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_work_start");
                }
                if (BuildingInfoScreen.this.workEndBox == null || BuildingInfoScreen.this.workEndBox.m_94155_().trim().isEmpty()) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_work_end");
                }
            }

            // 原料和产品验证（仅工业建筑）
            if (BuildingInfoScreen.this.showIndustryFields) {
                // Recipes are checked through their stored strings, not their boxes, so those
                // strings must already hold the typed text. Recipe ID and held item are not
                // required, and amounts are only checked for being non-empty, not for being
                // numeric.
                for (RecipeEntry recipe : BuildingInfoScreen.this.recipes) {
                    if (recipe.recipeName == null || recipe.recipeName.isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_recipe_name");
                    }
                    for (MaterialEntry material : recipe.materials) {
                        if (material.item == null || material.item.isEmpty()) {
                            return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_material_item");
                        }
                        if (material.amount == null || material.amount.isEmpty()) {
                            return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_material_count");
                        }
                    }
                    for (ProductEntry product : recipe.products) {
                        if (product.item == null || product.item.isEmpty()) {
                            return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_product_item");
                        }
                        if (product.baseAmount == null || product.baseAmount.isEmpty()) {
                            return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_product_base_amount");
                        }
                        if (product.randomRange == null || product.randomRange.isEmpty()) {
                            return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_product_random_range");
                        }
                        if (product.probability == null || product.probability.isEmpty()) {
                            return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_product_probability");
                        }
                    }
                }
                
                // 生成实体验证
                if (BuildingInfoScreen.this.spawnEntityEnabledButton != null && 
                    BuildingInfoScreen.this.spawnEntityEnabledButton.m_6035_().getString().equals("是")) {
                    // Entity type and count are required only when the toggle's label reads
                    // exactly "是". Any other label text skips both checks.
                    if (BuildingInfoScreen.this.spawnEntityTypeBox == null || BuildingInfoScreen.this.spawnEntityTypeBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_entity_type");
                    }
                    if (BuildingInfoScreen.this.spawnEntityCountBox == null || BuildingInfoScreen.this.spawnEntityCountBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_entity_count");
                    }
                }
                
                // 消息验证
                if (BuildingInfoScreen.this.msgHiredBox == null || BuildingInfoScreen.this.msgHiredBox.m_94155_().trim().isEmpty()) {
                    // Industrial buildings need all four message texts to be non-empty.
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_msg_hired");
                }
                if (BuildingInfoScreen.this.msgWorkCompleteBox == null || BuildingInfoScreen.this.msgWorkCompleteBox.m_94155_().trim().isEmpty()) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_msg_work_complete");
                }
                if (BuildingInfoScreen.this.msgChestFullBox == null || BuildingInfoScreen.this.msgChestFullBox.m_94155_().trim().isEmpty()) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_msg_chest_full");
                }
                if (BuildingInfoScreen.this.msgXpGainedBox == null || BuildingInfoScreen.this.msgXpGainedBox.m_94155_().trim().isEmpty()) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_msg_xp_gained");
                }
            }
            
            // 交易验证（仅商业建筑）
            if (BuildingInfoScreen.this.showCommercialFields) {
                // Trade rows are read directly from their boxes, not from the entry's string
                // fields. A row with no box fails as an empty item.
                for (TradeEntry trade : BuildingInfoScreen.this.tradeEntries) {
                    if (trade.itemBox == null || trade.itemBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_trade_item");
                    }
                    if (trade.sellPriceBox == null || trade.sellPriceBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_trade_sell_price");
                    }
                    try {
                        // The sell price must parse and be greater than zero. For example, "0" and
                        // "-1" get the zero-price message with the item ID, and "abc" gets the
                        // invalid-price message. The buy price of a sale row is not checked.
                        double sellPrice = Double.parseDouble(trade.sellPriceBox.m_94155_().trim());
                        if (sellPrice <= 0) {
                            return Component.m_237110_("simupack.gui.workspace.building_info.error.zero_price",
                                trade.itemBox != null ? trade.itemBox.m_94155_().trim() : "物品");
                        }
                    } catch (NumberFormatException e) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.invalid_trade_sell_price");
                    }
                    // Max stock and restock amount only need to be non-empty. Their numeric values
                    // are not checked.
                    if (trade.maxStockBox == null || trade.maxStockBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_trade_max_stock");
                    }
                    if (trade.restockAmountBox == null || trade.restockAmountBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_trade_restock_amount");
                    }
                }
                for (BuyTradeEntry buyTrade : BuildingInfoScreen.this.buyTradeEntries) {
                    if (buyTrade.itemBox == null || buyTrade.itemBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_buy_trade_item");
                    }
                    if (buyTrade.buyPriceBox == null || buyTrade.buyPriceBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_buy_trade_price");
                    }
                    try {
                        // The purchase price follows the same rule as the sell price: it must
                        // parse and be greater than zero.
                        double buyPrice = Double.parseDouble(buyTrade.buyPriceBox.m_94155_().trim());
                        if (buyPrice <= 0) {
                            return Component.m_237110_("simupack.gui.workspace.building_info.error.zero_price",
                                buyTrade.itemBox != null ? buyTrade.itemBox.m_94155_().trim() : "物品");
                        }
                    } catch (NumberFormatException e) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.invalid_buy_trade_price");
                    }
                    if (buyTrade.maxBuyAmountBox == null || buyTrade.maxBuyAmountBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_buy_trade_max_amount");
                    }
                }
            }
            
            // An empty component signals that every rule passed.
            return Component.m_237119_();
        }
        
        /**
         * 检查建筑类型是否可用
         */
        private boolean isCategoryAvailable() {
            // Any category not listed here, including null, counts as unavailable and disables the
            // confirm button.
            return BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.RESIDENTIAL || 
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.OTHER ||
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.INDUSTRY ||
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.COMMERCIAL ||
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.PUBLIC;
        }
    }
}
