package com.welnedor.simupack.client.gui;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Building info editing screen
 * 建筑信息编辑界面
 */
public class BuildingInfoScreen extends Screen {

    private final Screen parent;
    private final WorkspacePack pack;
    private final WorkspaceBuilding building;
    private final boolean isNewBuilding; // 是否是新建筑

    // Time window in milliseconds after the last button click
    // 上次按钮点击后的时间窗口（毫秒）
    private static final long BUTTON_TOOLTIP_HIDE_DURATION = 1000;
    private long lastButtonClickTime = 0;

    // Common field components / 通用字段组件
    private EditBox buildingIdBox;
    private EditBox buildingNameBox;
    private EditBox priceBox;
    private EditBox descriptionBox;
    private EditBox authorBox;

    private Button categoryButton;
    private Button priceTagButton;              // 标价标签编辑按钮
    private Button materialTagButton;           // 原料标签编辑按钮
    private Button stageTagButton;              // 阶段标签编辑按钮
    private Button selectBuildingButton;
    private Button confirmButton;
    private Button cancelButton;

    private WorkspaceBuilding.BuildingCategory selectedCategory;

    // Job information fields / 工作信息字段
    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    private ItemSearchField heldItemBox;
    private EditBox workStartBox;
    private EditBox workEndBox;
    private Button hasLunchBreakButton;
    private boolean hasLunchBreak = true;
    // Spawn entity fields / 生成实体字段
    private Button spawnEntityEnabledButton;
    private boolean spawnEntityEnabled = false;
    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;
    // Interaction message fields / 交互消息字段
    private EditBox msgHiredBox;
    private EditBox msgWorkCompleteBox;
    private EditBox msgChestFullBox;
    private EditBox msgXpGainedBox;
    private EditBox msgWelcomeBox;
    private EditBox msgNoStockBox;
    private EditBox msgRestockedBox;
    private EditBox msgWorkStartBox;
    private EditBox msgWorkEndBox;
    private EditBox msgNoMaterialsBox;

    // Shop mode fields / 店铺模式字段
    private Button shopModeButton;
    private EditBox restockIntervalBox;
    private Button requireMaterialsForSaleButton;  // Buy-sell linkage / 买卖联动开关
    private boolean requireMaterialsForSale = false;
    // Commercial materials for player sale / 玩家出售所需原料
    private static class CommercialMaterialEntry {
        String item = "";
        String minStock = "0";
        boolean consume = true;

        ItemSearchField itemBox;
        EditBox minStockBox;
        Button consumeButton;
        Button removeButton;
    }
    private List<CommercialMaterialEntry> commercialMaterialEntries = new ArrayList<>();
    private Button addCommercialMaterialButton;
    private boolean commercialMaterialsLoaded = false;

    // Material entries for consumption / 消耗原料条目
    private static class MaterialEntry {
        String item = "";
        String amount = "1";
        boolean consume = true;

        // Widget references (recreated each time)
        // 控件引用（每次重建）
        ItemSearchField itemBox;
        EditBox amountBox;
        Button consumeButton;
        Button removeButton;
    }
    private List<MaterialEntry> materialEntries = new ArrayList<>();
    private Button addMaterialButton;
    private boolean materialsLoaded = false;

    // Product entries for output / 产出物品条目
    private static class ProductEntry {
        String item = "";
        String baseAmount = "1";
        String randomRange = "1";
        String probability = "1.0";
        boolean ignoreMultiplier = false;

        // Widget references (recreated each time)
        // 控件引用（每次重建）
        ItemSearchField itemBox;
        EditBox baseAmountBox;
        EditBox randomRangeBox;
        EditBox probabilityBox;
        Button ignoreMultiplierButton;
        Button removeButton;
    }
    private List<ProductEntry> productEntries = new ArrayList<>();
    private Button addProductButton;
    private boolean productsLoaded = false;

    // Trade entries for commercial / 商业交易条目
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
        /**
         * These requirement entries are counted as rows only while the trade's requireMaterial and
         * the screen's requireMaterialsForSale are both true.
         */
        List<MaterialRequirementEntry> materialRequirements = new ArrayList<>();
        // Widget references / 控件引用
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

    private List<TradeEntry> tradeEntries = new ArrayList<>();
    private Button addTradeButton;
    private boolean tradesLoaded = false;

    // Player sell trade entries / 玩家出售交易条目
    private static class BuyTradeEntry {
        String item = "";
        String buyPrice = "0";
        String maxBuyAmount = "64";  // Maximum buyable amount / 最多收购数量

        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox;
        Button removeButton;
    }
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>();
    private Button addBuyTradeButton;
    private boolean buyTradesLoaded = false;

    // Recipe entries for industry with multi-recipe support / 工业建筑多配方支持
    private static class RecipeEntry {
        String recipeId = "";
        String recipeName = "";        // Recipe name / 配方名称
        String heldItem = "";          // Held item / 持有物品

        List<MaterialEntry> materials = new ArrayList<>();
        List<ProductEntry> products = new ArrayList<>();

        // Widget references (only for current recipe) / 控件引用（仅当前配方）
        transient EditBox recipeIdBox;
        transient EditBox recipeNameBox;
        transient ItemSearchField heldItemBox;
        transient Button removeMaterialButton;
        transient Button removeProductButton;
    }

    private List<RecipeEntry> recipes = new ArrayList<>();
    /**
     * This index can exceed the recipe list, so readers check it against recipes.size() first.
     */
    private int currentRecipeIndex = 0;

    // Multi-recipe specific widgets / 多配方专用控件
    private Button recipeSwitchButton;        // Switch recipe
    private Button addRecipeButton;          // +Add recipe
    private Button deleteRecipeButton;       // -Delete current recipe
    private boolean recipesLoaded = false;

    // Building ID pattern (must start with letter)
    // 建筑 ID 模式（必须以字母开头）
    private static final Pattern BUILDING_ID_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*$");

    // Layout constants
    // 布局常量
    private static final int LABEL_WIDTH = 80;
    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;
    private static final int ROW_HEIGHT = 35;
    private static final int MIN_VISIBLE_ROWS = 4;
    private static final int MAX_VISIBLE_ROWS = 12;

    // Scroll state
    // 滚动状态
    private int visibleRows = MIN_VISIBLE_ROWS;  // Initial value, recalculated in init
    private int totalRows = 6;  // Calculated based on building type
    private int scrollOffset = 0;
    private Button scrollUpButton;
    private Button scrollDownButton;

    // Row definition for dynamic layout
    // 动态布局行定义
    private record FormRow(String labelKey, FormRowType type) {}

    private final List<FormRow> rows = new ArrayList<>();
    private boolean showIndustryFields = false;
    private boolean showCommercialFields = false;

    // Shop mode enum / 店铺模式枚举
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
         * An unknown id falls back to NPC_SELL. A null id does too, since equals(null) is false
         * for every mode.
         */
        public static ShopMode fromId(String id) {
            for (ShopMode mode : values()) {
                if (mode.id.equals(id)) {
                    return mode;
                }
            }
            return NPC_SELL; // Default / 默认
        }
    }

    // Shop mode fields / 店铺模式字段
    private ShopMode currentShopMode = ShopMode.NPC_SELL;

    // Buy price multiplier / 收购价系数
    private static final double BUY_PRICE_MULTIPLIER = 0.85;

    /**
     * Opening through this constructor treats the building as existing, not new.
     */
    public BuildingInfoScreen(Screen parent, WorkspacePack pack, WorkspaceBuilding building) {
        this(parent, pack, building, false);
    }

    public BuildingInfoScreen(Screen parent, WorkspacePack pack, WorkspaceBuilding building, boolean isNewBuilding) {
        super(Component.m_237115_("simupack.gui.workspace.building_info.title"));
        this.parent = parent;
        this.pack = pack;
        this.building = building;
        // init reads this copy, not the building, to decide which category fields to show.
        this.selectedCategory = building.getCategory();
        this.isNewBuilding = isNewBuilding;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // 清除 Screen 自动注册的子控件列表，防止旧控件累积
        this.m_169413_();

        // Clear widget references from previous init to avoid accumulation
        // 清除之前 init 的字段组件引用，避免累积
        for (MaterialEntry entry : materialEntries) {
            entry.itemBox = null;
            entry.amountBox = null;
            entry.consumeButton = null;
            entry.removeButton = null;
        }
        for (ProductEntry entry : productEntries) {
            entry.itemBox = null;
            entry.baseAmountBox = null;
            entry.randomRangeBox = null;
            entry.probabilityBox = null;
            entry.ignoreMultiplierButton = null;
            entry.removeButton = null;
        }
        for (TradeEntry entry : tradeEntries) {
            entry.itemBox = null;
            entry.buyPriceBox = null;
            entry.sellPriceBox = null;
            entry.maxStockBox = null;
            entry.restockAmountBox = null;
            entry.retailButton = null;
            entry.removeButton = null;
        }
        this.m_169413_();

        int centerX = this.f_96543_ / 2;
        int startX = centerX - 145;

        // Start at top for top alignment / 顶部对齐，从顶部开始
        int startY = 50;

        // Determine visible rows and calculate content height
        // 确定可见行数和计算内容高度
        int availableHeight = this.f_96544_ - 50 - 50;
        // The usable height leaves 50 pixels above and below and is clamped to 4..12 rows. A
        // height of 480 gives 380/35 = 10 rows, 200 gives 2 which rises to 4, and 1000 gives 25
        // which falls to 12.
        visibleRows = Math.max(MIN_VISIBLE_ROWS, Math.min(MAX_VISIBLE_ROWS, availableHeight / ROW_HEIGHT));
        // With 10 visible rows the content area is 10*35+20 = 370 pixels tall.
        int contentHeight = visibleRows * ROW_HEIGHT + 20;  // +20 for padding / 内边距

        // Remember the previous flags
        // 记录之前的显示标志
        boolean wasIndustryFields = showIndustryFields;
        boolean wasCommercialFields = showCommercialFields;

        // Calculate show flags based on category
        // 根据类型计算显示标志
        showIndustryFields = selectedCategory == WorkspaceBuilding.BuildingCategory.INDUSTRY;
        showCommercialFields = selectedCategory == WorkspaceBuilding.BuildingCategory.COMMERCIAL;

        // Determine if this is first initialization or a reinit
        // 确定是首次初始化还是重新初始化
        boolean isFirstInit = !wasIndustryFields && !wasCommercialFields &&
                             materialEntries.isEmpty() && productEntries.isEmpty() &&
                             tradeEntries.isEmpty() && buyTradeEntries.isEmpty();

        // If category changed (not first init), save current data before clearing
        // 如果类型变更（非首次初始化），清空前保存当前数据
        if (!isFirstInit && (wasIndustryFields != showIndustryFields || wasCommercialFields != showCommercialFields)) {
            saveEntriesToBuilding();
            materialsLoaded = false;
            productsLoaded = false;
            tradesLoaded = false;
            buyTradesLoaded = false;
            recipesLoaded = false;
        }

        // Load recipes if industry / 如果是工业则加载配方
        if (showIndustryFields && !recipesLoaded) {
            loadRecipes();
            recipesLoaded = true;
        }

        // Load trades if commercial (only if entries are empty) / 如果是商业则加载交易（仅当条目为空时）
        if (showCommercialFields && !tradesLoaded && tradeEntries.isEmpty()) {
            loadTradeEntries();
            tradesLoaded = true;
        }

        // Load buy trades if commercial (only if entries are empty) / 如果是商业则加载收购交易（仅当条目为空时）
        if (showCommercialFields && !buyTradesLoaded && buyTradeEntries.isEmpty()) {
            loadBuyTradeEntries();
            buyTradesLoaded = true;
        }

        // Load commercial materials if commercial / 如果是商业则加载商业原料
        if (showCommercialFields && !commercialMaterialsLoaded) {
            loadCommercialMaterials();
            commercialMaterialsLoaded = true;
        }

        // Build dynamic rows based on building type
        // 根据建筑类型构建动态行
        rows.clear();
        rows.add(new FormRow("simupack.gui.workspace.building_info.category", FormRowType.CATEGORY));
        rows.add(new FormRow("simupack.gui.workspace.building_info.select_building", FormRowType.SELECT_BUILDING));
        rows.add(new FormRow("simupack.gui.workspace.building_info.building_id", FormRowType.BUILDING_ID));
        rows.add(new FormRow("simupack.gui.workspace.building_info.building_name", FormRowType.BUILDING_NAME));
        rows.add(new FormRow("simupack.gui.workspace.building_info.price", FormRowType.PRICE));
        rows.add(new FormRow("simupack.gui.workspace.building_info.description", FormRowType.DESCRIPTION));
        rows.add(new FormRow("simupack.gui.workspace.building_info.author", FormRowType.AUTHOR));

        // Job info fields (for commercial and industry only)
        // 工作信息字段（仅用于商业和工业）
        if (showIndustryFields || showCommercialFields) {
            rows.add(new FormRow("simupack.gui.workspace.building_info.job_type", FormRowType.JOB_TYPE));
            rows.add(new FormRow("simupack.gui.workspace.building_info.job_name", FormRowType.JOB_NAME));
            rows.add(new FormRow("simupack.gui.workspace.building_info.held_item", FormRowType.HELD_ITEM));
            rows.add(new FormRow("simupack.gui.workspace.building_info.work_start", FormRowType.WORK_START));
            rows.add(new FormRow("simupack.gui.workspace.building_info.work_end", FormRowType.WORK_END));
            rows.add(new FormRow("simupack.gui.workspace.building_info.lunch_break", FormRowType.LUNCH_BREAK));
        }

        // Dynamic fields based on building type
        // 根据建筑类型显示动态字段
        if (showIndustryFields) {
            // Spawn entity fields / 生成实体字段
            rows.add(new FormRow("simupack.gui.workspace.building_info.spawn_entity", FormRowType.SPAWN_ENTITY_ENABLED));
            rows.add(new FormRow("simupack.gui.workspace.building_info.entity_type", FormRowType.SPAWN_ENTITY_TYPE));
            rows.add(new FormRow("simupack.gui.workspace.building_info.entity_count", FormRowType.SPAWN_ENTITY_COUNT));
            // Interaction message fields / 交互消息字段
            rows.add(new FormRow("simupack.gui.workspace.building_info.msg_hired", FormRowType.MSG_HIRED));
            rows.add(new FormRow("simupack.gui.workspace.building_info.msg_complete", FormRowType.MSG_COMPLETE));
            rows.add(new FormRow("simupack.gui.workspace.building_info.msg_full", FormRowType.MSG_FULL));
            rows.add(new FormRow("simupack.gui.workspace.building_info.msg_xp", FormRowType.MSG_XP));
        }

        if (showCommercialFields) {
            // Shop mode fields / 店铺模式字段
            rows.add(new FormRow("simupack.gui.workspace.building_info.shop_mode", FormRowType.SHOP_MODE));
            rows.add(new FormRow("simupack.gui.workspace.building_info.restock_interval", FormRowType.RESTOCK_INTERVAL));
        }

        // Calculate total rows
        // 计算总行数
        totalRows = 10;  // Base fields / 基础字段
        if (showIndustryFields || showCommercialFields) {
            totalRows += 6;  // Job info / 工作信息
        }
        if (showIndustryFields) {
            totalRows += 1;  // Spawn entity enabled / 生成实体开关
            totalRows += 1;  // Spawn entity type / 生成实体类型
            totalRows += 1;  // Spawn entity count / 生成实体数量

            // Multi-recipe support / 多配方支持
            if (currentRecipeIndex < recipes.size()) {
                RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);
                // Each section has two fixed rows plus two per material. Products take three rows
                // each.
                totalRows += 2 + currentRecipe.materials.size() * 2;  // Material rows of the current recipe / 当前配方的原料行
                totalRows += 2 + currentRecipe.products.size() * 3;   // Product rows of the current recipe / 当前配方的产品行
            }
            totalRows += 3;
            totalRows += 1;
            totalRows += 4;
        }
        if (showCommercialFields) {
            totalRows += 5;
            totalRows += 3;
            if (requireMaterialsForSale) {
                totalRows += 2;
                totalRows += commercialMaterialEntries.size() * 2;  // Two rows per material / 每个原料两行
            }
            // Dynamic trade entries / 动态交易条目
            totalRows += 2;
            for (TradeEntry entry : tradeEntries) {
                totalRows += 4;  // Four rows per trade entry / 每个交易条目四行
                // If buy-sell linkage and requireMaterial, add material requirement rows / 如果买卖联动且需要原料，添加原料需求行
                if (requireMaterialsForSale && entry.requireMaterial) {
                    totalRows += 1;
                    totalRows += entry.materialRequirements.size() * 2;  // Two rows per requirement / 每个原料需求两行
                }
            }
            // Player sell trade entries / 玩家出售交易条目
            totalRows += 2;
            totalRows += buyTradeEntries.size() * 3;  // Three rows per buy trade / 每个收购交易三行
            totalRows += 5;
        }

        // This must run after the entries are loaded and the rows and totalRows are rebuilt, since
        // all three are set above.
        createWidgets(startX, startY);

        // Create scroll buttons
        // 创建滚动按钮
        int scrollButtonX = startX + LABEL_WIDTH + FIELD_WIDTH + 15;
        int scrollButtonY = startY + 10;  // Slight offset from top / 距离顶部稍微偏移

        scrollUpButton = Button.m_253074_(Component.m_237113_("▲"), btn -> scroll(-1))
            .m_252794_(scrollButtonX, scrollButtonY)
            .m_253046_(20, 20)
            .m_253136_();

        scrollDownButton = Button.m_253074_(Component.m_237113_("▼"), btn -> scroll(1))
            .m_252794_(scrollButtonX, startY + contentHeight - 30)  // Near bottom / 靠近底部
            .m_253046_(20, 20)
            .m_253136_();

        this.m_142416_(scrollUpButton);
        this.m_142416_(scrollDownButton);

        // The buttons sit 40 pixels from the bottom, inside the 50 pixels excluded from
        // availableHeight.
        int buttonY = this.f_96544_ - 40;
        int buttonWidth = 100;
        int buttonSpacing = 10;

        // The two buttons straddle the centre with a 10-pixel gap. On a 640-wide screen confirm
        // starts at 215 and cancel at 325.
        confirmButton = new ConfirmButton(centerX - buttonWidth - buttonSpacing / 2, buttonY, buttonWidth, 20,
            Component.m_237115_("simupack.gui.workspace.confirm"), btn -> {
                // On failed validation the screen stays open and nothing is saved.
                if (validateInput()) {
                    saveAndClose();
                }
            });

        cancelButton = Button.m_253074_(Component.m_237115_("simupack.gui.workspace.cancel"), btn -> {
            // This returns to the parent without calling saveAndClose.
            Minecraft.m_91087_().m_91152_(this.parent);
        })
        .m_252794_(centerX + buttonSpacing / 2, buttonY)
        .m_253046_(buttonWidth, 20)
        .m_253136_();

        this.m_142416_(confirmButton);
        this.m_142416_(cancelButton);

        // This runs only after every widget exists and totalRows is final.
        updateScroll();
        updateButtonStates();
    }

}
