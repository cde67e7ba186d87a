package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.data.WorkspaceBuilding;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Editing screen for one WorkspaceBuilding. Rows are held in the entry lists as plain strings and
 * flags; the widgets on each entry are rebuilt as the view changes, so their text must be copied
 * back into the entry fields first or the edits are lost.
 */
public class BuildingInfoScreen extends Screen {
    private final WorkspaceBuilding building;
    private Button shopModeButton;
    private EditBox restockIntervalBox;
    private Button requireMaterialsForSaleButton;
    private boolean requireMaterialsForSale = false;
    private List<CommercialMaterialEntry> commercialMaterialEntries = new ArrayList<>();
    private List<MaterialEntry> materialEntries = new ArrayList<>();
    private List<ProductEntry> productEntries = new ArrayList<>();
    private List<TradeEntry> tradeEntries = new ArrayList<>();
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>();
    private int visibleRows = 4;
    private int totalRows = 6;
    private int scrollOffset = 0;

    private enum ShopMode {
        NPC_SELL("NPC_SELL"),
        PLAYER_SELL("PLAYER_SELL"),
        MIXED("MIXED");

        private final String id;

        ShopMode(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * A null or unknown id falls back to NPC_SELL and never throws.
         */
        public static ShopMode fromId(String id) {
            for (ShopMode mode : values()) {
                if (mode.id.equals(id)) {
                    return mode;
                }
            }
            return NPC_SELL; // 默认为NPC商店模式
        }
    }

    private ShopMode currentShopMode = ShopMode.NPC_SELL; // 默认为NPC商店模式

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

    private static class TradeEntry {
        String item = "";
        String buyPrice = "0";
        String sellPrice = "0";
        String maxStock = "64";
        String restockAmount = "16";
        boolean retail = false; // false for wholesale, true for retail
        boolean requireMaterial = false; // true if the trade requires materials
        String requiredMaterial = ""; // single material required for this trade
        String requiredMaterialCount = "1"; // count of the single required material
        List<MaterialRequirementEntry> materialRequirements = new ArrayList<>(); // List of material requirements
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox sellPriceBox;
        EditBox maxStockBox;
        EditBox restockAmountBox;
        Button retailButton; // button for retail/wholesale toggle
        Button requireMaterialButton; // button for require material toggle
        Button addMaterialReqButton; // button to add material requirement
        Button removeButton;
    }

    // 买入交易条目
    private static class BuyTradeEntry {
        String item = "";
        String buyPrice = "0"; // 收购价格（显示值）
        String maxBuyAmount = "64"; // 最大收购数量

        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox; // maximum buy amount
        Button removeButton;
    }

    // 商业建筑的材料管理
    private static class CommercialMaterialEntry {
        String item = "";
        String minStock = "0"; // 最小库存量
        boolean consume = true; // 是否消耗

        ItemSearchField itemBox;
        EditBox minStockBox;
        Button consumeButton;
        Button removeButton;
    }

    // 材料需求项
    private static class MaterialRequirementEntry {
        String materialId = "";
        String count = "1";

        ItemSearchField materialIdBox;
        EditBox countBox;
        Button removeButton;
    }

    // 保存所有条目输入框中的数据，滚动时数据不丢失
    private void saveCurrentEntriesData() {
        // 保存配方数据
        saveCurrentRecipeData();

        for (MaterialEntry entry : materialEntries) {
            // An entry that has never been laid out has no widgets yet. Its stored values are kept
            // as they are.
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.amountBox != null) entry.amount = entry.amountBox.m_94155_().trim();
        }
        for (ProductEntry entry : productEntries) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.baseAmountBox != null) entry.baseAmount = entry.baseAmountBox.m_94155_().trim();
            if (entry.randomRangeBox != null) entry.randomRange = entry.randomRangeBox.m_94155_().trim();
            if (entry.probabilityBox != null) entry.probability = entry.probabilityBox.m_94155_().trim();
        }
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.buyPriceBox != null) entry.buyPrice = entry.buyPriceBox.m_94155_().trim();
            if (entry.sellPriceBox != null) entry.sellPrice = entry.sellPriceBox.m_94155_().trim();
            if (entry.maxStockBox != null) entry.maxStock = entry.maxStockBox.m_94155_().trim();
            if (entry.restockAmountBox != null) entry.restockAmount = entry.restockAmountBox.m_94155_().trim();

            // Save material requirements
            for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                if (matReq.materialIdBox != null) matReq.materialId = matReq.materialIdBox.m_94155_().trim();
                if (matReq.countBox != null) matReq.count = matReq.countBox.m_94155_().trim();
            }
        }
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.buyPriceBox != null) entry.buyPrice = entry.buyPriceBox.m_94155_().trim();
            if (entry.maxBuyAmountBox != null) entry.maxBuyAmount = entry.maxBuyAmountBox.m_94155_().trim();
        }
        for (CommercialMaterialEntry entry : commercialMaterialEntries) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.minStockBox != null) entry.minStock = entry.minStockBox.m_94155_().trim();
        }

        // 保存补货间隔输入框的值
        if (restockIntervalBox != null) {
            Map<String, Object> data;
            if (building.getSpecificData() instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> existingData = (Map<String, Object>) building.getSpecificData();
                data = existingData;
            } else {
                data = new HashMap<>();
                building.setSpecificData(data);
            }
            data.put("restockTime", restockIntervalBox.m_94155_().trim());
        }
    }

    private void loadTradeEntries() {
        tradeEntries.clear();
        if (building.getSpecificData() instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
            Object trades = data.get("trades");

            if (trades instanceof List) {
                for (Object obj : (List<?>) trades) {
                    if (obj instanceof Map<?, ?>) {
                        Map<String, Object> trade = (Map<String, Object>) obj;
                        TradeEntry entry = new TradeEntry();
                        entry.item = convertNumberToString(trade.getOrDefault("item", ""));
                        entry.sellPrice = formatNumberToString(trade.getOrDefault("sellPrice", "0"));
                        entry.maxStock = formatNumberToString(trade.getOrDefault("maxStock", "64"));
                        entry.restockAmount = formatNumberToString(trade.getOrDefault("restockAmount", "16"));

                        Object retailObj = trade.get("retail");
                        entry.retail = retailObj instanceof Boolean ? (Boolean) retailObj : false;

                        // 读取新格式的材料需求（列表）
                        Object requireMaterialsObj = trade.get("requiredMaterials");
                        if (requireMaterialsObj instanceof List) {
                            for (Object matObj : (List<?>) requireMaterialsObj) {
                                if (matObj instanceof Map<?, ?>) {
                                    Map<String, Object> matReqMap = (Map<String, Object>) matObj;
                                    MaterialRequirementEntry matReq = new MaterialRequirementEntry();
                                    matReq.materialId = convertNumberToString(matReqMap.getOrDefault("item", ""));
                                    matReq.count = formatNumberToString(matReqMap.getOrDefault("count", "1"));
                                    if (!matReq.materialId.isEmpty()) {
                                        entry.materialRequirements.add(matReq);
                                    }
                                }
                            }
                            entry.requireMaterial = !entry.materialRequirements.isEmpty();
                        } else {
                            // 兼容旧格式：单个材料需求
                            Object requireMatObj = trade.get("requiredMaterial");
                            entry.requireMaterial = requireMatObj != null && !requireMatObj.toString().isEmpty();
                            if (entry.requireMaterial) {
                                MaterialRequirementEntry matReq = new MaterialRequirementEntry();
                                matReq.materialId = requireMatObj.toString();
                                matReq.count = formatNumberToString(trade.getOrDefault("requiredMaterialCount", "1"));
                                entry.materialRequirements.add(matReq);
                            }
                        }

                        tradeEntries.add(entry);
                    }
                }
            }
        }
    }

    private void loadBuyTradeEntries() {
        buyTradeEntries.clear();
        if (building.getSpecificData() instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
            Object buyTrades = data.get("buyTrades");

            if (buyTrades instanceof List) {
                for (Object obj : (List<?>) buyTrades) {
                    if (obj instanceof Map<?, ?>) {
                        Map<String, Object> trade = (Map<String, Object>) obj;
                        BuyTradeEntry entry = new BuyTradeEntry();
                        entry.item = convertNumberToString(trade.getOrDefault("item", ""));

                        // 加载基础收购价
                        String basePrice = formatNumberToString(trade.getOrDefault("buyPrice", "0"));
                        // 将基础价格转为显示值（×0.85）
                        entry.buyPrice = convertBasePriceToDisplayPrice(basePrice);
                        entry.maxBuyAmount = formatNumberToString(trade.getOrDefault("maxBuyAmount", "64"));

                        buyTradeEntries.add(entry);
                    }
                }
            }
        }
    }

    // 将基础价格转为显示价格（数据库原始值 -> 玩家看到的收购价格）
    private String convertBasePriceToDisplayPrice(String basePrice) {
        try {
            double base = Double.parseDouble(basePrice);
            double display = base * 0.85;
            // 如果是整数，不显示小数点
            if (display == (int) display) {
                return String.valueOf((int) display);
            }
            // String.format uses the default locale, which may write a comma as the decimal mark.
            // Double.parseDouble rejects a comma, so such text would come back unchanged the next
            // time it is converted.
            return String.format("%.2f", display);
        } catch (NumberFormatException e) {
            return basePrice;
        }
    }

    // 将显示价格转为基础价格（玩家输入的收购价格 -> 数据库原始值）
    private String convertDisplayPriceToBasePrice(String displayPrice) {
        try {
            double display = Double.parseDouble(displayPrice);
            double base = display / 0.85;
            // 如果是整数，不显示小数点
            if (base == (int) base) {
                return String.valueOf((int) base);
            }
            return String.format("%.2f", base);
        } catch (NumberFormatException e) {
            return displayPrice;
        }
    }

    // 格式化数字为字符串，避免显示小数点（用于普通数据）
    private String formatNumberToString(Object value) {
        if (value == null) return "0";
        String str = value.toString();
        // 尝试解析为数字
        try {
            double d = Double.parseDouble(str);
            // 如果是整数，返回不带小数点的字符串
            if (d == (int) d) {
                return String.valueOf((int) d);
            }
            // 否则返回原值
            return str;
        } catch (NumberFormatException e) {
            // 不是数字，直接返回原值
            return str;
        }
    }

    private void loadCommercialMaterials() {
        commercialMaterialEntries.clear();
        if (building.getSpecificData() instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();

            // 加载requireMaterialsForSale标志
            Object requireMat = data.get("requireMaterialsForSale");
            requireMaterialsForSale = requireMat instanceof Boolean ? (Boolean) requireMat : false;

            Object materials = data.get("materials");

            if (materials instanceof List) {
                for (Object obj : (List<?>) materials) {
                    if (obj instanceof Map<?, ?>) {
                        Map<String, Object> mat = (Map<String, Object>) obj;
                        CommercialMaterialEntry entry = new CommercialMaterialEntry();
                        entry.item = convertNumberToString(mat.getOrDefault("item", ""));
                        // The stored key is "count"; it fills the minimum stock field.
                        entry.minStock = formatNumberToString(mat.getOrDefault("count", "0"));
                        Object consumeObj = mat.get("consume");
                        // A missing or non-Boolean consume value counts as consumable.
                        entry.consume = consumeObj instanceof Boolean ? (Boolean) consumeObj : true;
                        commercialMaterialEntries.add(entry);
                    }
                }
            }
        }
    }

    private Component getShopModeDisplayName(ShopMode mode) {
        MutableComponent component;
        switch (mode) {
            case NPC_SELL:
                component = Component.m_237115_("simupack.gui.workspace.building_info.shop_mode.npc_sell");
                break;
            case PLAYER_SELL:
                component = Component.m_237115_("simupack.gui.workspace.building_info.shop_mode.player_sell");
                break;
            case MIXED:
                component = Component.m_237115_("simupack.gui.workspace.building_info.shop_mode.mixed");
                break;
            default:
                // Only reachable if ShopMode gains a constant that has no case here.
                throw new IncompatibleClassChangeError();
        }
        return component;
    }

    // 切换商店模式的方法
    private void cycleShopMode() {
        ShopMode[] modes = ShopMode.values();
        // Steps through the modes in declaration order and wraps around: NPC_SELL, then
        // PLAYER_SELL, then MIXED, then back to NPC_SELL.
        int nextIndex = (currentShopMode.ordinal() + 1) % modes.length;
        currentShopMode = modes[nextIndex];
        if (shopModeButton != null) {
            shopModeButton.m_93666_(getShopModeDisplayName(currentShopMode));
        }
    }

    // 添加销售交易条目
    private void addTradeEntry() {
        TradeEntry entry = new TradeEntry();
        tradeEntries.add(entry);
        rebuildIndustryRows();
    }

    // 删除销售交易条目
    private void removeTradeEntry(int index) {
        // An index outside the list is ignored without any error.
        if (index >= 0 && index < tradeEntries.size()) {
            TradeEntry entry = tradeEntries.remove(index);
            // Clears f_93623_ on each widget of the removed entry before the rows are rebuilt.
            if (entry.itemBox != null) entry.itemBox.f_93623_ = false;
            if (entry.buyPriceBox != null) entry.buyPriceBox.f_93623_ = false;
            if (entry.sellPriceBox != null) entry.sellPriceBox.f_93623_ = false;
            if (entry.maxStockBox != null) entry.maxStockBox.f_93623_ = false;
            if (entry.restockAmountBox != null) entry.restockAmountBox.f_93623_ = false;
            if (entry.retailButton != null) entry.retailButton.f_93623_ = false;
            if (entry.requireMaterialButton != null) entry.requireMaterialButton.f_93623_ = false;
            if (entry.removeButton != null) entry.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    // 切换交易的零售/批发状态
    private void toggleTradeRetail(TradeEntry entry) {
        entry.retail = !entry.retail;
        if (entry.retailButton != null) {
            entry.retailButton.m_93666_(Component.m_237115_(entry.retail ?
                "simupack.gui.workspace.building_info.trade_retail" :
                "simupack.gui.workspace.building_info.trade_wholesale"));
        }
    }

    // 切换交易的材料需求状态
    private void toggleTradeRequireMaterial(TradeEntry entry) {
        entry.requireMaterial = !entry.requireMaterial;
        if (entry.requireMaterialButton != null) {
            entry.requireMaterialButton.m_93666_(Component.m_237115_(entry.requireMaterial ?
                "simupack.gui.workspace.building_info.trade_require_mat" :
                "simupack.gui.workspace.building_info.trade_no_mat"));
        }
        // Rows are rebuilt after this toggle, while the retail toggle only relabels its button.
        rebuildIndustryRows();
    }

    // 切换requireMaterialsForSale状态
    private void toggleRequireMaterialsForSale() {
        requireMaterialsForSale = !requireMaterialsForSale;
        if (requireMaterialsForSaleButton != null) {
            requireMaterialsForSaleButton.m_93666_(Component.m_237115_(requireMaterialsForSale ?
                "simupack.gui.workspace.building_info.require_materials_true" :
                "simupack.gui.workspace.building_info.require_materials_false"));
        }
        rebuildIndustryRows();
    }

    // 商业建筑材料管理方法
    private void addCommercialMaterialEntry() {
        CommercialMaterialEntry entry = new CommercialMaterialEntry();
        commercialMaterialEntries.add(entry);
        rebuildIndustryRows();
    }

    private void removeCommercialMaterialEntry(int index) {
        if (index >= 0 && index < commercialMaterialEntries.size()) {
            CommercialMaterialEntry entry = commercialMaterialEntries.remove(index);
            if (entry.itemBox != null) entry.itemBox.f_93623_ = false;
            if (entry.minStockBox != null) entry.minStockBox.f_93623_ = false;
            if (entry.consumeButton != null) entry.consumeButton.f_93623_ = false;
            if (entry.removeButton != null) entry.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    private void toggleCommercialMaterialConsume(CommercialMaterialEntry entry) {
        entry.consume = !entry.consume;
        if (entry.consumeButton != null) {
            entry.consumeButton.m_93666_(Component.m_237115_(entry.consume ?
                "simupack.gui.workspace.building_info.consume_true" :
                "simupack.gui.workspace.building_info.consume_false"));
        }
    }

    // 检查材料是否可消耗
    private boolean isMaterialConsumable(String materialId) {
        if (materialId == null || materialId.isEmpty()) {
            return true; // 默认可消耗
        }
        for (CommercialMaterialEntry mat : commercialMaterialEntries) {
            if (mat.item.equals(materialId)) {
                return mat.consume;
            }
        }
        return true; // 默认可消耗
    }

    // 材料需求管理方法
    private void addMaterialRequirement(TradeEntry entry) {
        MaterialRequirementEntry req = new MaterialRequirementEntry();
        entry.materialRequirements.add(req);
        rebuildIndustryRows();
    }

    private void removeMaterialRequirement(TradeEntry entry, int index) {
        if (index >= 0 && index < entry.materialRequirements.size()) {
            MaterialRequirementEntry req = entry.materialRequirements.remove(index);
            if (req.materialIdBox != null) req.materialIdBox.f_93623_ = false;
            if (req.countBox != null) req.countBox.f_93623_ = false;
            if (req.removeButton != null) req.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    // 买入交易管理方法
    private void addBuyTradeEntry() {
        BuyTradeEntry entry = new BuyTradeEntry();
        buyTradeEntries.add(entry);
        rebuildIndustryRows();
    }

    private void removeBuyTradeEntry(int index) {
        if (index >= 0 && index < buyTradeEntries.size()) {
            BuyTradeEntry entry = buyTradeEntries.remove(index);
            if (entry.itemBox != null) entry.itemBox.f_93623_ = false;
            if (entry.buyPriceBox != null) entry.buyPriceBox.f_93623_ = false;
            if (entry.maxBuyAmountBox != null) entry.maxBuyAmountBox.f_93623_ = false;
            if (entry.removeButton != null) entry.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    private void scroll(int direction) {
        int newOffset = scrollOffset + direction;
        // With the defaults of 6 total rows and 4 visible, the offset may range from 0 to 2.
        int maxScroll = Math.max(0, totalRows - visibleRows);
        // A step that would leave that range is dropped entirely rather than clamped, so the
        // offset never moves at all in that case.
        if (newOffset >= 0 && newOffset <= maxScroll) {
            scrollOffset = newOffset;
            updateScroll();
        }
    }

}
