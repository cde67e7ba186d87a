/*
 * Edits one WorkspaceBuilding of a WorkspacePack in a scrolling single-column form whose rows
 * depend on the selected category. m_7856_ loads the building's specificData map into in-memory
 * entry lists (recipes, sell trades, buy trades and shop materials). createWidgets then lays out
 * widgets row by row from those lists and from the stored map, and widgetRows records each
 * widget's row for scrolling. List edits and some toggles copy widget text back into the entries
 * and the building, then run m_7856_ again. Confirm runs validateInput and then saveAndClose,
 * which rewrites specificData, saves the structure and mod dependencies, and hands the building to
 * WorkspaceManager.
 */
package com.welnedor.simupack.client.gui;
import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.fml.ModList;

/**
 * Building info editing screen
 * 建筑信息编辑界面
 * Editing screen for one WorkspaceBuilding. Rows are held in the entry lists as plain strings and
 * flags; the widgets on each entry are rebuilt as the view changes, so their text must be copied
 * back into the entry fields first or the edits are lost.
 */
public class BuildingInfoScreen extends Screen {

    /**
     * Screen shown again by the cancel button, by m_7379_ and at the end of saveAndClose; none of
     * them touch it beyond switching back to it.
     */
    private final Screen parent;
    /**
     * Pack the building belongs to. It is used for the building-ID uniqueness check, for the
     * building directory that structure.nbt is written to and read from, and for the final
     * saveBuilding call.
     */
    private final WorkspacePack pack;
    /**
     * Edited in place rather than copied. Rebuilds, the three tag buttons and the selector
     * hand-off all write into this object before confirm, and cancel does not undo those writes.
     * Only saveAndClose passes it to WorkspaceManager.saveBuilding.
     */
    private final WorkspaceBuilding building;
    /**
     * When true, a building without a selected area cannot be confirmed: validateInput, the
     * confirm tooltip and saveAndClose all check hasSelection. The select button also reads select
     * instead of reselect until an area exists.
     */
    private final boolean isNewBuilding; // 是否是新建筑

    // Time window in milliseconds after the last button click
    // 上次按钮点击后的时间窗口（毫秒）
    private static final long BUTTON_TOOLTIP_HIDE_DURATION = 1000;
    /**
     * Set by onButtonClick and compared against the clock by isButtonTooltipHidden. Zero means no
     * click yet, which lies far enough in the past that button tooltips show from the start.
     */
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

    /**
     * Category being edited, copied from the building in the constructor. m_7856_ derives both
     * show flags from it. It reaches the building only through saveCurrentInputToBuilding and
     * saveAndClose, so cycling it reshapes the form before the building's own category changes.
     */
    private WorkspaceBuilding.BuildingCategory selectedCategory;

    // Job information fields / 工作信息字段
    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    /**
     * Building-level held item, created for both the industry and the shop sections. It reads
     * heldItem from specificData and falls back to building.getHeldItem() when that key is empty
     * or missing.
     */
    private ItemSearchField heldItemBox;
    private EditBox workStartBox;
    private EditBox workEndBox;
    private Button hasLunchBreakButton;
    /**
     * Toggled in memory, but createWidgets reloads it from hasLunchBreak in specificData (or from
     * the building when the key is absent) on every build. The save paths therefore write it back
     * first; saveBasicFieldsToBuilding does so before each rebuild.
     */
    private boolean hasLunchBreak = true;
    // Spawn entity fields / 生成实体字段
    private Button spawnEntityEnabledButton;
    /**
     * Also reloaded from spawnEntity.enabled on every industry build. saveEntriesToBuilding stores
     * it just before each rebuild, which is what keeps a toggle across rebuilds.
     */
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
    /**
     * Digits-only box saved under restockTime. On load, the older restockInterval key is read as a
     * fallback, and 101 is used when neither exists.
     */
    private EditBox restockIntervalBox;
    private Button requireMaterialsForSaleButton;  // Buy-sell linkage / 买卖联动开关
    /**
     * Loaded from specificData only when the shop materials are first read, and held here
     * afterwards. It decides whether the shop-material rows are built, whether each trade's
     * material toggle can be pressed, and whether requirement rows are shown and saved.
     */
    private boolean requireMaterialsForSale = false;
    // Commercial materials for player sale / 玩家出售所需原料
    private static class CommercialMaterialEntry {
        /**
         * Row state kept as typed text: item is the item ID, and minStock is saved under count as
         * an integer (0 when it does not parse). consume defaults to true, matching
         * loadCommercialMaterials when the key is missing.
         */
        String item = "";
        String minStock = "0";
        boolean consume = true;

        /**
         * Rebuilt by createWidgets on each commercial build with linkage on; null before the first
         * such build.
         */
        ItemSearchField itemBox;
        EditBox minStockBox;
        Button consumeButton;
        Button removeButton;
    }
    /**
     * Shop stock materials. They are read from and written to the same materials key that the
     * industry saves use for their first-recipe legacy list, so what that key holds depends on
     * which category was saved last.
     */
    private List<CommercialMaterialEntry> commercialMaterialEntries = new ArrayList<>();
    private Button addCommercialMaterialButton;
    /**
     * Set once when the materials are first read. Unlike the other loaded flags, nothing in this
     * screen clears it, so the shop materials are read from specificData at most once per screen
     * instance.
     */
    private boolean commercialMaterialsLoaded = false;

    // Material entries for consumption / 消耗原料条目
    private static class MaterialEntry {
        /**
         * amount is the count as typed, saved as an integer count (1 when it does not parse).
         * consume defaults to true, matching loadRecipes when the stored key is missing.
         */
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
    /**
     * Building-level material list, separate from each recipe's materials. m_7856_ counts it in
     * its first-init test and saveCurrentEntriesData copies its boxes, while the recipe rows work
     * on RecipeEntry.materials.
     */
    private List<MaterialEntry> materialEntries = new ArrayList<>();
    private Button addMaterialButton;
    private boolean materialsLoaded = false;

    // Product entries for output / 产出物品条目
    private static class ProductEntry {
        /**
         * Amounts are integer text. validateInput rejects a product whose randomRange is below its
         * baseAmount: the defaults 1 and 1 pass, but base 3 with range 2 fails. probability is
         * parsed as a double on save, with 1.0 as the fallback.
         */
        String item = "";
        String baseAmount = "1";
        String randomRange = "1";
        String probability = "1.0";
        /**
         * saveIndustryData writes this only when it is true, and loadRecipes reads a missing key
         * back as false, so both states round-trip.
         */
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
        /**
         * Price fields are decimal text (digits with an optional point). maxStock and
         * restockAmount are integer text, saved with fallbacks of 64 and 16 when they do not
         * parse.
         */
        String item = "";
        String buyPrice = "0";
        String sellPrice = "0";
        String maxStock = "64";
        String restockAmount = "16";
        /**
         * retail is flipped by its own button and saved under retail by saveCommercialData.
         * requireMaterial decides, together with requireMaterialsForSale, whether this trade's
         * requirement rows are built and saved.
         */
        boolean retail = false;
        boolean requireMaterial = false;
        String requiredMaterial = "";
        String requiredMaterialCount = "1";
        /**
         * Requirement rows shown only while both requireMaterialsForSale and requireMaterial are
         * on. When saved, a requirement with a blank material ID is skipped.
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

    /**
     * NPC sell offers, loaded only into an empty list. While non-empty, they also make
     * saveEntriesToBuilding write trades for any category, not only for a shop.
     */
    private List<TradeEntry> tradeEntries = new ArrayList<>();
    private Button addTradeButton;
    private boolean tradesLoaded = false;

    // Player sell trade entries / 玩家出售交易条目
    private static class BuyTradeEntry {
        String item = "";
        /**
         * Holds the display price: the stored base price times BUY_PRICE_MULTIPLIER. Both save
         * paths divide it back before storing, so a stored 20 shows here as 17 and is stored again
         * as 20.0.
         */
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
        /**
         * recipeId's box also allows underscores. Generated IDs end in _default for the first
         * recipe and _recipeN for later ones.
         */
        String recipeId = "";
        String recipeName = "";        // Recipe name / 配方名称
        String heldItem = "";          // Held item / 持有物品

        /**
         * Each recipe keeps its own material and product lists; only the current recipe's entries
         * get widgets in a build.
         */
        List<MaterialEntry> materials = new ArrayList<>();
        List<ProductEntry> products = new ArrayList<>();

        // Widget references (only for current recipe) / 控件引用（仅当前配方）
        transient EditBox recipeIdBox;
        transient EditBox recipeNameBox;
        transient ItemSearchField heldItemBox;
        transient Button removeMaterialButton;
        transient Button removeProductButton;
    }

    /**
     * Filled by loadRecipes. createWidgets adds a default recipe when it is empty, so once the
     * industry section is built it has at least one entry, which recipes.get(currentRecipeIndex)
     * there relies on.
     */
    private List<RecipeEntry> recipes = new ArrayList<>();
    /**
     * Index of the one recipe whose rows are built. switchRecipe's modulo and
     * deleteCurrentRecipe's wrap to 0 keep it below recipes.size(), and createDefaultRecipe resets
     * it to 0.
     */
    private int currentRecipeIndex = 0;

    // Multi-recipe specific widgets / 多配方专用控件
    private Button recipeSwitchButton;        // Switch recipe
    private Button addRecipeButton;          // +Add recipe
    private Button deleteRecipeButton;       // -Delete current recipe
    /**
     * Cleared only by a category change in m_7856_. While it is set, a rebuild keeps unsaved
     * recipe edits in memory instead of reloading them from specificData.
     */
    private boolean recipesLoaded = false;

    // Building ID pattern (must start with letter)
    // 建筑 ID 模式（必须以字母开头）
    private static final Pattern BUILDING_ID_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*$");

    // Layout constants
    // 布局常量
    private static final int LABEL_WIDTH = 80;
    /**
     * With LABEL_WIDTH and the 10-pixel gap, fields span startX + 90 to startX + 290. The paired
     * controls in entry rows are sized so that two fit inside this 200-pixel column.
     */
    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;
    /**
     * Vertical pitch of every form row. createWidgets, the widgetRows snapshot, updateWidgetRow
     * and drawLabel all use y = startY + 10 + 35 × row, so changing it here moves widgets, labels
     * and scroll mapping together.
     */
    private static final int ROW_HEIGHT = 35;
    /**
     * m_7856_ clamps visibleRows between these two, so a very short window still shows 4 rows and
     * a tall one never shows more than 12.
     */
    private static final int MIN_VISIBLE_ROWS = 4;
    private static final int MAX_VISIBLE_ROWS = 12;

    // Scroll state
    // 滚动状态
    private int visibleRows = MIN_VISIBLE_ROWS;  // Initial value, recalculated in init
    private int totalRows = 6;  // Calculated based on building type
    /**
     * Index of the first visible row. scroll keeps it between 0 and totalRows − visibleRows, and
     * updateScroll clamps it again after every build.
     */
    private int scrollOffset = 0;
    private Button scrollUpButton;
    private Button scrollDownButton;
    private final Map<AbstractWidget, Integer> widgetRows = new LinkedHashMap<>();  // Unscrolled row of each form widget / 表单控件未滚动时的行号

    // Row definition for dynamic layout
    // 动态布局行定义
    private record FormRow(String labelKey, FormRowType type) {}

    /**
     * FormRow list rebuilt in m_7856_ in the order of the sections. The row indexes used for
     * layout come from createWidgets' own counter, not from this list.
     */
    private final List<FormRow> rows = new ArrayList<>();
    /**
     * Derived from selectedCategory in m_7856_. At most one of the two flags is true, because each
     * compares against a different category.
     */
    private boolean showIndustryFields = false;
    private boolean showCommercialFields = false;

    // Shop mode enum / 店铺模式枚举
    private enum ShopMode {
        /**
         * Constants in the order cycleShopMode steps through them. Each id is the string stored
         * under shopMode and matched by fromId.
         */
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
         * Any unknown or null ID falls through to NPC_SELL, so a missing or unexpected stored
         * value loads as the default mode instead of failing.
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
     * Opens the screen for an existing building, so no selected area is needed to confirm.
     */
    public BuildingInfoScreen(Screen parent, WorkspacePack pack, WorkspaceBuilding building) {
        this(parent, pack, building, false);
    }

    /**
     * Only the category is copied out of the building here; every other field is read straight
     * from the building when createWidgets builds the form.
     */
    public BuildingInfoScreen(Screen parent, WorkspacePack pack, WorkspaceBuilding building, boolean isNewBuilding) {
        super(Component.m_237115_("simupack.gui.workspace.building_info.title"));
        this.parent = parent;
        this.pack = pack;
        this.building = building;
        this.selectedCategory = building.getCategory();
        this.isNewBuilding = isNewBuilding;
    }

    /**
     * Builds or rebuilds the whole form and is re-run after list edits, row-changing toggles and
     * category changes. Entry lists survive a rebuild but widgets do not, so callers copy widget
     * text into the entries first, as rebuildIndustryRows does. The order is fixed: load the
     * lists, count the rows, create the widgets, snapshot their rows, add the scroll and confirm
     * buttons, then apply the scroll.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // 清除 Screen 自动注册的子控件列表，防止旧控件累积
        this.m_169413_();

        // Clear widget references from previous init to avoid accumulation
        // 清除之前 init 的字段组件引用，避免累积
        for (MaterialEntry entry : materialEntries) {
            // Drops the previous build's widget references for these three lists, so the
            // null-checked copy loops skip them until createWidgets assigns new ones. Recipe,
            // shop-material and buy-trade widgets are not cleared here; createWidgets simply
            // overwrites them when it builds those rows.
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

        int centerX = this.f_96543_ / 2;
        // The column starts 145 pixels left of centre: labels at startX, fields from startX + 90
        // to startX + 290, and scroll buttons from startX + 295 to startX + 315. The 320-wide
        // panel that m_88315_ draws from startX − 5 covers exactly that span.
        int startX = centerX - 145;

        // Start at top for top alignment / 顶部对齐，从顶部开始
        int startY = 50;

        // Determine visible rows and calculate content height
        // 确定可见行数和计算内容高度
        int availableHeight = this.f_96544_ - 50 - 50;
        // Space between a 50-pixel header and a 50-pixel footer, in whole rows. With f_96544_ at
        // 400 this gives 300 / 35 = 8 rows; at 200 it gives 100 / 35 = 2, which is raised to the
        // minimum of 4.
        visibleRows = Math.max(MIN_VISIBLE_ROWS, Math.min(MAX_VISIBLE_ROWS, availableHeight / ROW_HEIGHT));
        // With 8 rows this is 300, which puts the down button at startY + 300 − 30 = startY + 270.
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
            // Reached only when the show flags changed and this is not a first init (both old
            // flags false and all four legacy lists empty, as when the screen first opens). The
            // save runs with the flags already set for the new category, so its section tests
            // follow the category being entered. Clearing the loaded flags lets the sections below
            // reload from specificData.
            saveEntriesToBuilding();
            materialsLoaded = false;
            productsLoaded = false;
            tradesLoaded = false;
            buyTradesLoaded = false;
            recipesLoaded = false;
        }

        // Load recipes if industry / 如果是工业则加载配方
        if (showIndustryFields && !recipesLoaded) {
            // Replaces the whole recipes list, so in-memory recipe edits survive only if
            // saveEntriesToBuilding stored them first. recipesLoaded stops this from running again
            // on plain rebuilds.
            loadRecipes();
            recipesLoaded = true;
        }

        // Load trades if commercial (only if entries are empty) / 如果是商业则加载交易（仅当条目为空时）
        if (showCommercialFields && !tradesLoaded && tradeEntries.isEmpty()) {
            // Trades are read only into an empty list. Even after a category change clears
            // tradesLoaded, entries already in memory are kept rather than reloaded.
            loadTradeEntries();
            tradesLoaded = true;
        }

        // Load buy trades if commercial (only if entries are empty) / 如果是商业则加载收购交易（仅当条目为空时）
        if (showCommercialFields && !buyTradesLoaded && buyTradeEntries.isEmpty()) {
            // Same rule as the trades. Loading also converts each stored base price into the
            // display price the box shows.
            loadBuyTradeEntries();
            buyTradesLoaded = true;
        }

        // Load commercial materials if commercial / 如果是商业则加载商业原料
        if (showCommercialFields && !commercialMaterialsLoaded) {
            // Also sets requireMaterialsForSale from the stored flag, which must happen before
            // createWidgets reads it below.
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
        // totalRows sets the scroll limit: scroll and updateScroll allow offsets up to totalRows −
        // visibleRows. For an industry building whose current recipe has 2 materials and 1
        // product, the terms give 10 + 6 + 3 + (2 + 4) + (2 + 3) + 3 + 1 + 4 = 38.
        if (showIndustryFields || showCommercialFields) {
            totalRows += 6;  // Job info / 工作信息
        }
        if (showIndustryFields) {
            totalRows += 1;  // Spawn entity enabled / 生成实体开关
            totalRows += 1;  // Spawn entity type / 生成实体类型
            totalRows += 1;  // Spawn entity count / 生成实体数量

            // Multi-recipe support / 多配方支持
            if (currentRecipeIndex < recipes.size()) {
                // Only the current recipe's rows count, since only its widgets are built.
                RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);
                totalRows += 2 + currentRecipe.materials.size() * 2;  // Material rows of the current recipe / 当前配方的原料行
                totalRows += 2 + currentRecipe.products.size() * 3;   // Product rows of the current recipe / 当前配方的产品行
            }
            totalRows += 3;
            totalRows += 1;
            totalRows += 4;
        }
        if (showCommercialFields) {
            // For a shop with linkage off, one trade and one buy trade, the terms give 10 + 6 + 5
            // + 3 + 2 + 4 + 2 + 3 + 5 = 40.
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
                    // Mirrors createWidgets, which builds the add-requirement button and the
                    // requirement rows only under these same two flags.
                    totalRows += 1;
                    totalRows += entry.materialRequirements.size() * 2;  // Two rows per requirement / 每个原料需求两行
                }
            }
            // Player sell trade entries / 玩家出售交易条目
            totalRows += 2;
            totalRows += buyTradeEntries.size() * 3;  // Three rows per buy trade / 每个收购交易三行
            totalRows += 5;
        }

        // Widgets are created at their unscrolled positions; updateScroll moves them after the
        // snapshot below.
        createWidgets(startX, startY);
        // Snapshot each form widget's row (createWidgets puts it at startY + 10 + ROW_HEIGHT * row)
        // 记录每个表单控件的行号（滚动按钮和确认/取消按钮尚未添加）
        widgetRows.clear();
        // Only widgets added since the children were cleared at the top are present here, so the
        // scroll, confirm and cancel buttons added below never move with scrolling. A field at y =
        // 50 + 10 + 35 × 12 = 480 maps back to (480 − 60) / 35 = 12.
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof AbstractWidget widget) {
                widgetRows.put(widget, (widget.m_252907_() - startY - 10) / ROW_HEIGHT);
            }
        }

        // Create scroll buttons
        // 创建滚动按钮
        int scrollButtonX = startX + LABEL_WIDTH + FIELD_WIDTH + 15;
        int scrollButtonY = startY + 10;  // Slight offset from top / 距离顶部稍微偏移

        // Each press moves one row; scroll ignores a step that would go past either end.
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

        // Confirm and cancel sit 40 pixels above the bottom edge, 10 apart and centred: confirm
        // spans centerX − 105 to centerX − 5, and cancel spans centerX + 5 to centerX + 105.
        int buttonY = this.f_96544_ - 40;
        int buttonWidth = 100;
        int buttonSpacing = 10;

        // The press re-runs validateInput even though ConfirmButton sets its own flag from it
        // whenever it draws, so a press saves only a form that validates at that moment.
        confirmButton = new ConfirmButton(centerX - buttonWidth - buttonSpacing / 2, buttonY, buttonWidth, 20,
            Component.m_237115_("simupack.gui.workspace.confirm"), btn -> {
                if (validateInput()) {
                    saveAndClose();
                }
            });

        // Returns without calling WorkspaceManager. The building object still holds anything that
        // rebuilds or the tag buttons already wrote into it.
        cancelButton = Button.m_253074_(Component.m_237115_("simupack.gui.workspace.cancel"), btn -> {
            Minecraft.m_91087_().m_91152_(this.parent);
        })
        .m_252794_(centerX + buttonSpacing / 2, buttonY)
        .m_253046_(buttonWidth, 20)
        .m_253136_();

        this.m_142416_(confirmButton);
        this.m_142416_(cancelButton);

        // Must come after the widgetRows snapshot, since updateScroll positions widgets by their
        // recorded rows. updateButtonStates then sets confirm's flag from validateInput.
        updateScroll();
        updateButtonStates();
    }

    /**
     * 内部类：材料需求条目
     */
    private static class MaterialRequirementEntry {
        /**
         * materialId is matched as an exact string against the shop materials to decide whether
         * the count box is editable. count is integer text, saved as 1 when it does not parse.
         */
        String materialId = "";
        String count = "1";
        ItemSearchField materialIdBox;
        EditBox countBox;
        Button removeButton;
    }

    /**
     * Lays out every widget in one column with label space on the left. Fields start at startX +
     * 90 (80 label plus 10 gap), and each row sits at startY + 10 + 35 × row, so row 3 lands at
     * startY + 115. currentRow advances after every row, so adding or removing a row shifts
     * everything below it. At most one section flag is set, as m_7856_ takes both from the one
     * selected category; the industry rows are laid out before the commercial ones.
     */
    private void createWidgets(int startX, int startY) {

        int labelWidth = LABEL_WIDTH;
        int fieldWidth = FIELD_WIDTH;
        int rowHeight = ROW_HEIGHT;
        int columnGap = 10;

        // Every field in the column is placed at this x; paired controls are placed at fixed
        // offsets from it.
        int fieldX = startX + labelWidth + columnGap;

        // 行索引计数器
        int currentRow = 0;

        // 选择建筑按钮
        boolean hasSelection = building.hasSelection();
        // A new building without an area shows select; every other case, including an existing
        // building, shows reselect.
        Component buttonText = isNewBuilding && !hasSelection
                ? Component.m_237115_("simupack.gui.workspace.building_info.select")
                : Component.m_237115_("simupack.gui.workspace.building_info.reselect");

        // openBuildingSelector writes the form into the building before leaving this screen.
        selectBuildingButton = Button.m_253074_(buttonText, btn -> {
            openBuildingSelector();
        })
                .m_252794_(fieldX, startY + 10)
                .m_253046_(fieldWidth, 20)
                .m_253136_();
        this.m_142416_(selectBuildingButton);
        currentRow++;

        // 建筑分类按钮
        categoryButton = Button.m_253074_(
                getCategoryDisplayName(selectedCategory),
                btn -> cycleCategory()
        )
                .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                .m_253046_(fieldWidth, 20)
                .m_253136_();
        this.m_142416_(categoryButton);
        currentRow++;

        // 建筑ID
        buildingIdBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                Component.m_237115_("simupack.gui.workspace.building_info.building_id"));
        buildingIdBox.m_94199_(64);
        buildingIdBox.m_94144_(building.getBuildingId() != null ? building.getBuildingId() : "");
        // The filter lets only letters and digits in. validateInput also requires a leading
        // letter, so an ID such as 1house can be typed but not confirmed.
        buildingIdBox.m_94153_(s -> s.matches("[a-zA-Z0-9]*"));
        this.m_142416_(buildingIdBox);
        currentRow++;

        // 建筑名称
        buildingNameBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                Component.m_237115_("simupack.gui.workspace.building_info.building_name"));
        buildingNameBox.m_94199_(64);
        buildingNameBox.m_94144_(building.getBuildingName() != null ? building.getBuildingName() : "");
        this.m_142416_(buildingNameBox);
        currentRow++;

        // 价格
        priceBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                Component.m_237115_("simupack.gui.workspace.building_info.price"));
        priceBox.m_94199_(20);
        // No character filter. validateInput and the confirm tooltip reject a negative or
        // unparsable price, while the rebuild save paths skip a blank one and only log an
        // unparsable one.
        priceBox.m_94144_(String.valueOf(building.getPrice()));
        this.m_142416_(priceBox);
        currentRow++;

        // 描述
        descriptionBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                Component.m_237115_("simupack.gui.workspace.building_info.description"));
        descriptionBox.m_94199_(256);
        descriptionBox.m_94144_(building.getDescription() != null ? building.getDescription() : "");
        this.m_142416_(descriptionBox);
        currentRow++;

        // 作者
        authorBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                Component.m_237115_("simupack.gui.workspace.building_info.author"));
        authorBox.m_94199_(64);
        authorBox.m_94144_(building.getAuthor() != null ? building.getAuthor() : "");
        this.m_142416_(authorBox);
        currentRow++;

        // 价格标签按钮
        priceTagButton = Button.m_253074_(
                getPriceTagDisplayName(building.getPriceTag()),
                btn -> cyclePriceTag()
        )
                .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                .m_253046_(fieldWidth, 20)
                .m_253136_();
        // The three tag buttons write the next value straight into the building on each press
        // rather than into screen state, so their choice survives rebuilds without any copy step.
        this.m_142416_(priceTagButton);
        currentRow++;

        // 材料标签按钮
        materialTagButton = Button.m_253074_(
                getMaterialTagDisplayName(building.getMaterialTag()),
                btn -> cycleMaterialTag()
        )
                .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                .m_253046_(fieldWidth, 20)
                .m_253136_();
        this.m_142416_(materialTagButton);
        currentRow++;

        // 阶段标签按钮
        stageTagButton = Button.m_253074_(
                getStageTagDisplayName(building.getStageTag()),
                btn -> cycleStageTag()
        )
                .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                .m_253046_(fieldWidth, 20)
                .m_253136_();
        this.m_142416_(stageTagButton);
        currentRow++;

        // 行业/商业建筑共用编辑窗口
        if (showIndustryFields || showCommercialFields) {
            // 就业类型
            jobTypeBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("jobType"));
            jobTypeBox.m_94199_(64);
            // With no stored jobType, the box starts with the building ID, and the job name starts
            // with the building name, so a fresh industry or shop begins with these required
            // fields filled.
            jobTypeBox.m_94144_(getIndustryData("jobType", building.getBuildingId()));
            jobTypeBox.m_94153_(s -> s.matches("[a-zA-Z0-9]*"));
            this.m_142416_(jobTypeBox);
            currentRow++;

            // 就业名称
            jobNameBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("jobName"));
            jobNameBox.m_94199_(64);
            jobNameBox.m_94144_(getIndustryData("jobName", building.getBuildingName()));
            this.m_142416_(jobNameBox);
            currentRow++;

            // 持有物
            heldItemBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20, f_96541_.m_91291_());
            heldItemBox.m_94199_(128);
            String heldItem = getIndustryData("heldItem", "");
            // An empty stored heldItem is treated as unset, so the building's own held item shows
            // instead.
            if (heldItem.isEmpty() && building.getHeldItem() != null) {
                heldItem = building.getHeldItem();
            }
            heldItemBox.m_94144_(heldItem);
            this.m_142416_(heldItemBox);
            currentRow++;

            // 工作开始时间
            workStartBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("workStart"));
            workStartBox.m_94199_(10);
            // Defaults are 100 and 12000 when workTime is absent; the save paths use the same
            // numbers when the box text does not parse.
            workStartBox.m_94144_(getIndustryData("workTime.start", "100"));
            workStartBox.m_94153_(s -> s.matches("\\d*"));
            this.m_142416_(workStartBox);
            currentRow++;

            // 工作结束时间
            workEndBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("workEnd"));
            workEndBox.m_94199_(10);
            workEndBox.m_94144_(getIndustryData("workTime.end", "12000"));
            workEndBox.m_94153_(s -> s.matches("\\d*"));
            this.m_142416_(workEndBox);
            currentRow++;

            // 是否午休
            String lunchBreakStr = getIndustryData("hasLunchBreak", "");
            // An empty string means the key is absent, so the building's own flag is used.
            // Otherwise the stored text decides, and anything other than true (ignoring case)
            // reads as false.
            if (lunchBreakStr.isEmpty()) {
                hasLunchBreak = building.isHasLunchBreak();
            } else {
                hasLunchBreak = Boolean.parseBoolean(lunchBreakStr);
            }
            hasLunchBreakButton = Button.m_253074_(
                    Component.m_237115_(hasLunchBreak ? "simupack.gui.common.yes" : "simupack.gui.common.no"),
                    btn -> toggleLunchBreak()
            )
                    .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                    .m_253046_(fieldWidth, 20)
                    .m_253136_();
            this.m_142416_(hasLunchBreakButton);
            currentRow++;
        }

        // 行业建筑专属编辑窗口
        if (showIndustryFields) {
            
            
            // 加载或创建配方
            if (!recipesLoaded) {
                loadRecipes();
                // The flag keeps loadRecipes from running again until a category change clears it.
                // Later calls rebuild the widgets from the recipes list as it stands.
                recipesLoaded = true;
            }
            
            // 确保至少有一个配方
            if (recipes.isEmpty()) {
                // createDefaultRecipe also resets currentRecipeIndex to 0, which keeps the
                // recipes.get call below in range.
                createDefaultRecipe();
            }
            
            // 配方列表UI
            String recipeButtonText;
            // The label reads name（current/total）; for example, the second of three recipes named
            // Mill shows Mill（2/3）.
            if (recipes.isEmpty()) {
                recipeButtonText = "默认配方（1/1）";
            } else {
                String recipeName = currentRecipeIndex < recipes.size() ? recipes.get(currentRecipeIndex).recipeName : "默认配方";
                recipeButtonText = recipeName + "（" + (currentRecipeIndex + 1) + "/" + recipes.size() + "）";
            }
            // Switch, add and delete share one row: switch is 125 wide at fieldX, add sits at
            // fieldX + 130 and delete at fieldX + 165, both 30 wide.
            recipeSwitchButton = Button.m_253074_(
                    Component.m_237113_(recipeButtonText),
                    btn -> switchRecipe()
                )
                .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                .m_253046_(fieldWidth - 75, 20)
                .m_253136_();
            this.m_142416_(recipeSwitchButton);
            
            // 新增配方按钮
            addRecipeButton = Button.m_253074_(
                    Component.m_237113_("+"),
                    btn -> addNewRecipe()
                )
                .m_252794_(fieldX + fieldWidth - 70, startY + 10 + rowHeight * currentRow)
                .m_253046_(30, 20)
                .m_253136_();
            this.m_142416_(addRecipeButton);
            
            // 删除配方按钮
            deleteRecipeButton = Button.m_253074_(
                    Component.m_237113_("-"),
                    btn -> deleteCurrentRecipe()
                )
                .m_252794_(fieldX + fieldWidth - 35, startY + 10 + rowHeight * currentRow)
                .m_253046_(30, 20)
                .m_253136_();
            // Delete is usable only with two or more recipes, and deleteCurrentRecipe also refuses
            // to remove the last one.
            deleteRecipeButton.f_93623_ = recipes.size() > 1;
            this.m_142416_(deleteRecipeButton);
            
            currentRow++;
            
            // Needs currentRecipeIndex below recipes.size(); switchRecipe, addNewRecipe and
            // deleteCurrentRecipe all keep it there.
            RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);
            
            // 配方ID
            currentRecipe.recipeIdBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.recipe_id"));
            currentRecipe.recipeIdBox.m_94199_(64);
            currentRecipe.recipeIdBox.m_94144_(currentRecipe.recipeId);
            // Unlike the building ID box, recipe IDs also accept underscores, so generated IDs
            // such as mill_recipe2 stay editable.
            currentRecipe.recipeIdBox.m_94153_(s -> s.matches("[a-zA-Z0-9_]*"));
            this.m_142416_(currentRecipe.recipeIdBox);
            currentRow++;
            
            // 配方名称
            currentRecipe.recipeNameBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.recipe_name"));
            currentRecipe.recipeNameBox.m_94199_(64);
            currentRecipe.recipeNameBox.m_94144_(currentRecipe.recipeName);
            this.m_142416_(currentRecipe.recipeNameBox);
            currentRow++;
            
            // 持有物（配方特定）
            currentRecipe.heldItemBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20, Minecraft.m_91087_().m_91291_());
            currentRecipe.heldItemBox.m_94199_(128);
            currentRecipe.heldItemBox.m_94144_(currentRecipe.heldItem);
            this.m_142416_(currentRecipe.heldItemBox);
            currentRow++;
            
            // 添加材料按钮
            addMaterialButton = Button.m_253074_(
                    Component.m_237115_("simupack.gui.workspace.building_info.add_material"),
                    btn -> addMaterialToCurrentRecipe()
                )
                .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                .m_253046_(fieldWidth, 20)
                .m_253136_();
            this.m_142416_(addMaterialButton);
            currentRow++;

            // 材料编辑区域
            for (int i = 0; i < currentRecipe.materials.size(); i++) {
                MaterialEntry entry = currentRecipe.materials.get(i);
                // index is captured for this row's remove button. It stays correct because every
                // removal rebuilds all rows with fresh indexes.
                int index = i;

                // Each material takes two rows: the item field (140 wide) with a 25-wide X at
                // fieldX + 145, then the amount box (95 wide) beside the consume toggle at fieldX
                // + 105.
                entry.itemBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 140, 20, Minecraft.m_91087_().m_91291_());
                entry.itemBox.m_94199_(128);
                entry.itemBox.m_94144_(entry.item);
                this.m_142416_(entry.itemBox);

                entry.removeButton = Button.m_253074_(
                        Component.m_237113_("X"),
                        btn -> removeMaterialFromCurrentRecipe(index)
                )
                        .m_252794_(fieldX + fieldWidth - 55, startY + 10 + rowHeight * currentRow)
                        .m_253046_(25, 20)
                        .m_253136_();
                this.m_142416_(entry.removeButton);

                currentRow++;

                entry.amountBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.material_count"));
                entry.amountBox.m_94199_(10);
                entry.amountBox.m_94144_(entry.amount);
                entry.amountBox.m_94153_(s -> s.matches("\\d*"));
                this.m_142416_(entry.amountBox);

                // The toggle changes the entry in place without a rebuild, so only this button's
                // label needs updating.
                entry.consumeButton = Button.m_253074_(
                        Component.m_237115_(entry.consume ? "simupack.gui.workspace.building_info.material_consume" : "simupack.gui.workspace.building_info.material_no_consume"),
                        btn -> toggleMaterialConsume(entry)
                )
                        .m_252794_(fieldX + 100 + 5, startY + 10 + rowHeight * currentRow)
                        .m_253046_(95, 20)
                        .m_253136_();
                this.m_142416_(entry.consumeButton);

                currentRow++;
            }

            // 添加产品按钮
            addProductButton = Button.m_253074_(
                    Component.m_237115_("simupack.gui.workspace.building_info.add_product"),
                    btn -> addProductToCurrentRecipe()
            )
                    .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                    .m_253046_(fieldWidth, 20)
                    .m_253136_();
            this.m_142416_(addProductButton);
            currentRow++;

            // 产品编辑区域
            for (int i = 0; i < currentRecipe.products.size(); i++) {
                ProductEntry entry = currentRecipe.products.get(i);
                int index = i;

                // Each product takes three rows: item and X; base amount (61 wide) with random
                // range at fieldX + 71; probability (40 wide) with the multiplier toggle at fieldX
                // + 45.
                entry.itemBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 140, 20, Minecraft.m_91087_().m_91291_());
                entry.itemBox.m_94199_(128);
                entry.itemBox.m_94144_(entry.item);
                this.m_142416_(entry.itemBox);

                entry.removeButton = Button.m_253074_(
                        Component.m_237113_("X"),
                        btn -> removeProductFromCurrentRecipe(index)
                )
                        .m_252794_(fieldX + fieldWidth - 55, startY + 10 + rowHeight * currentRow)
                        .m_253046_(25, 20)
                        .m_253136_();
                this.m_142416_(entry.removeButton);

                currentRow++;

                // 基础产出 + 随机范围（同一排）
                entry.baseAmountBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 61, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.product_base"));
                entry.baseAmountBox.m_94199_(10);
                entry.baseAmountBox.m_94144_(entry.baseAmount);
                entry.baseAmountBox.m_94153_(s -> s.matches("\\d*"));
                this.m_142416_(entry.baseAmountBox);

                entry.randomRangeBox = new EditBox(this.f_96547_, fieldX + 66 + 5, startY + 10 + rowHeight * currentRow, 61, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.product_random"));
                entry.randomRangeBox.m_94199_(10);
                entry.randomRangeBox.m_94144_(entry.randomRange);
                entry.randomRangeBox.m_94153_(s -> s.matches("\\d*"));
                this.m_142416_(entry.randomRangeBox);

                currentRow++;

                // 概率 + 无视倍率（同一排）
                entry.probabilityBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 40, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.product_prob"));
                // Accepts any text; the saves parse it as a double and fall back to 1.0.
                entry.probabilityBox.m_94199_(10);
                entry.probabilityBox.m_94144_(entry.probability);
                this.m_142416_(entry.probabilityBox);

                // A true flag selects the .disabled label key and false selects .enabled;
                // toggleIgnoreMultiplier uses the same mapping.
                entry.ignoreMultiplierButton = Button.m_253074_(
                        Component.m_237115_(entry.ignoreMultiplier ? 
                                "simupack.gui.workspace.building_info.ignore_multiplier.disabled" : 
                                "simupack.gui.workspace.building_info.ignore_multiplier.enabled"),
                        btn -> toggleIgnoreMultiplier(entry)
                )
                        .m_252794_(fieldX + 100 - 55, startY + 10 + rowHeight * currentRow)
                        .m_253046_(110, 20)
                        .m_253136_();
                this.m_142416_(entry.ignoreMultiplierButton);

                currentRow++;
            }

            // 生产实体配置（复用现有变量）
            spawnEntityEnabled = Boolean.parseBoolean(getIndustryData("spawnEntity.enabled", "false"));
            
            // spawnEntityEnabled was re-read from spawnEntity.enabled just above, so the label
            // always matches the value last stored.
            spawnEntityEnabledButton = Button.m_253074_(
                    Component.m_237115_(spawnEntityEnabled ? "simupack.gui.workspace.building_info.yes" : "simupack.gui.workspace.building_info.no"),
                    btn -> toggleSpawnEntity()
                )
                .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                .m_253046_(fieldWidth, 20)
                .m_253136_();
            this.m_142416_(spawnEntityEnabledButton);
            currentRow++;
            
            spawnEntityTypeBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.entity_type"));
            spawnEntityTypeBox.m_94199_(128);
            spawnEntityTypeBox.m_94144_(getIndustryData("spawnEntity.type", "minecraft:sheep"));
            // m_94186_ follows the toggle. toggleSpawnEntity updates both boxes later, and the
            // type and count text is kept while spawning is off.
            spawnEntityTypeBox.m_94186_(spawnEntityEnabled);
            this.m_142416_(spawnEntityTypeBox);
            currentRow++;
            
            spawnEntityCountBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.entity_count"));
            spawnEntityCountBox.m_94199_(10);
            spawnEntityCountBox.m_94144_(getIndustryData("spawnEntity.count", "5"));
            spawnEntityCountBox.m_94186_(spawnEntityEnabled);
            spawnEntityCountBox.m_94153_(s -> s.matches("\\d*"));
            this.m_142416_(spawnEntityCountBox);
            currentRow++;

            // ===== 消息模板编辑 =====
            currentRow++;

            // 招聘消息
            msgHiredBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("hiredMsg"));
            // Message defaults are fixed strings with {npcName} and {jobName} placeholders; this
            // screen stores them as typed and never fills the placeholders itself.
            msgHiredBox.m_94199_(256);
            msgHiredBox.m_94144_(getIndustryData("messages.hired",
                    "§a{npcName} {jobName} 已开始工作"));
            this.m_142416_(msgHiredBox);
            currentRow++;

            // 生产完成消息
            msgWorkCompleteBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("completeMsg"));
            msgWorkCompleteBox.m_94199_(256);
            msgWorkCompleteBox.m_94144_(getIndustryData("messages.workComplete",
                    "§6{npcName} {jobName}：生产完成"));
            this.m_142416_(msgWorkCompleteBox);
            currentRow++;

            // 容器满消息
            msgChestFullBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("fullMsg"));
            msgChestFullBox.m_94199_(256);
            msgChestFullBox.m_94144_(getIndustryData("messages.chestFull",
                    "§c{npcName} {jobName}：箱子已满！"));
            this.m_142416_(msgChestFullBox);
            currentRow++;

            // 经验值消息
            msgXpGainedBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("xpMsg"));
            msgXpGainedBox.m_94199_(256);
            msgXpGainedBox.m_94144_(getIndustryData("messages.xpGained",
                    "{npcName} 获得经验值"));
            this.m_142416_(msgXpGainedBox);
            currentRow++;
        }

        // 商业建筑编辑窗口
        if (showCommercialFields) {
            // 商铺交易模式按钮
            currentShopMode = ShopMode.fromId(getIndustryData("shopMode", "NPC_SELL"));
            // The mode is re-read from shopMode on each build. saveBasicFieldsToBuilding writes
            // the cycled mode back before every rebuild, so a cycle survives it.
            shopModeButton = Button.m_253074_(
                    getShopModeDisplayName(currentShopMode),
                    btn -> cycleShopMode()
            )
                    .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                    .m_253046_(fieldWidth, 20)
                    .m_253136_();
            this.m_142416_(shopModeButton);
            currentRow++;

            // 补货时间
            restockIntervalBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237113_("restockTime"));
            restockIntervalBox.m_94199_(10);
            // Nested default: restockTime wins, then the older restockInterval key, then 101.
            restockIntervalBox.m_94144_(getIndustryData("restockTime", getIndustryData("restockInterval", "101")));
            restockIntervalBox.m_94153_(s -> s.matches("\\d*"));
            this.m_142416_(restockIntervalBox);
            currentRow++;

            // 出售需要材料开关
            requireMaterialsForSaleButton = Button.m_253074_(
                    Component.m_237115_(requireMaterialsForSale ? "simupack.gui.workspace.building_info.require_materials_true" : "simupack.gui.workspace.building_info.require_materials_false"),
                    btn -> toggleRequireMaterialsForSale()
            )
                    .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                    .m_253046_(fieldWidth, 20)
                    .m_253136_();
            this.m_142416_(requireMaterialsForSaleButton);
            currentRow++;

            if (requireMaterialsForSale) {
                // Leaves an empty row on which m_88315_ draws the shop-materials section label,
                // above the add button.
                currentRow++;
                addCommercialMaterialButton = Button.m_253074_(
                        Component.m_237115_("simupack.gui.workspace.building_info.add_commercial_material"),
                        btn -> addCommercialMaterialEntry()
                )
                        .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                        .m_253046_(fieldWidth, 20)
                        .m_253136_();
                this.m_142416_(addCommercialMaterialButton);
                currentRow++;

                for (int i = 0; i < commercialMaterialEntries.size(); i++) {
                    CommercialMaterialEntry entry = commercialMaterialEntries.get(i);
                    int index = i;

                    entry.itemBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 140, 20, Minecraft.m_91087_().m_91291_());
                    entry.itemBox.m_94199_(128);
                    entry.itemBox.m_94144_(entry.item);
                    this.m_142416_(entry.itemBox);

                    entry.removeButton = Button.m_253074_(
                            Component.m_237113_("X"),
                            btn -> removeCommercialMaterialEntry(index)
                    )
                            .m_252794_(fieldX + fieldWidth - 55, startY + 10 + rowHeight * currentRow)
                            .m_253046_(25, 20)
                            .m_253136_();
                    this.m_142416_(entry.removeButton);

                    currentRow++;

                    // Minimum stock is digits only and is saved under count for this material.
                    entry.minStockBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 95, 20,
                            Component.m_237115_("simupack.gui.workspace.building_info.min_stock"));
                    entry.minStockBox.m_94199_(10);
                    entry.minStockBox.m_94144_(entry.minStock);
                    entry.minStockBox.m_94153_(s -> s.matches("\\d*"));
                    this.m_142416_(entry.minStockBox);

                    entry.consumeButton = Button.m_253074_(
                            Component.m_237115_(entry.consume ? "simupack.gui.workspace.building_info.consume_true" : "simupack.gui.workspace.building_info.consume_false"),
                            btn -> toggleCommercialMaterialConsume(entry)
                    )
                            .m_252794_(fieldX + 100 + 5, startY + 10 + rowHeight * currentRow)
                            .m_253046_(95, 20)
                            .m_253136_();
                    this.m_142416_(entry.consumeButton);

                    currentRow++;
                }
            }

            // 添加贸易按钮
            currentRow++;
            // Preceded by an empty row that carries the sell-trades section label in m_88315_.
            addTradeButton = Button.m_253074_(
                    Component.m_237115_("simupack.gui.workspace.building_info.add_trade"),
                    btn -> addTradeEntry()
            )
                    .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                    .m_253046_(fieldWidth, 20)
                    .m_253136_();
            this.m_142416_(addTradeButton);
            currentRow++;

            // 贸易编辑区域
            for (int i = 0; i < tradeEntries.size(); i++) {
                TradeEntry entry = tradeEntries.get(i);
                int index = i;

                // Each trade takes four rows: item and X; buy and sell price; max stock and
                // restock amount; then the retail and material toggles.
                entry.itemBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 140, 20, Minecraft.m_91087_().m_91291_());
                entry.itemBox.m_94199_(128);
                entry.itemBox.m_94144_(entry.item);
                this.m_142416_(entry.itemBox);

                entry.removeButton = Button.m_253074_(
                        Component.m_237113_("X"),
                        btn -> removeTradeEntry(index)
                )
                        .m_252794_(fieldX + fieldWidth - 55, startY + 10 + rowHeight * currentRow)
                        .m_253046_(25, 20)
                        .m_253136_();
                this.m_142416_(entry.removeButton);

                currentRow++;

                // 购买价格 + 出售价格（同一排）
                entry.buyPriceBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.trade_buy_price"));
                entry.buyPriceBox.m_94199_(10);
                entry.buyPriceBox.m_94144_(entry.buyPrice);
                // The price filter allows digits with at most one point, such as 12.5, 12. or an
                // empty box. Text that does not parse saves as 0.
                entry.buyPriceBox.m_94153_(s -> s.matches("\\d*(\\.\\d*)?"));
                // 购买价格禁用并置灰
                entry.buyPriceBox.m_94186_(false);
                entry.buyPriceBox.m_94202_(0x808080);
                this.m_142416_(entry.buyPriceBox);

                entry.sellPriceBox = new EditBox(this.f_96547_, fieldX + 100 + 5, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.trade_sell_price"));
                entry.sellPriceBox.m_94199_(10);
                entry.sellPriceBox.m_94144_(entry.sellPrice);
                entry.sellPriceBox.m_94153_(s -> s.matches("\\d*(\\.\\d*)?"));
                this.m_142416_(entry.sellPriceBox);

                currentRow++;

                // 最大库存 + 补货数量（同一排）
                entry.maxStockBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.trade_max_stock"));
                entry.maxStockBox.m_94199_(10);
                entry.maxStockBox.m_94144_(entry.maxStock);
                entry.maxStockBox.m_94153_(s -> s.matches("\\d*"));
                this.m_142416_(entry.maxStockBox);

                entry.restockAmountBox = new EditBox(this.f_96547_, fieldX + 100 + 5, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.trade_restock"));
                entry.restockAmountBox.m_94199_(10);
                entry.restockAmountBox.m_94144_(entry.restockAmount);
                entry.restockAmountBox.m_94153_(s -> s.matches("\\d*"));
                this.m_142416_(entry.restockAmountBox);

                currentRow++;

                // 零售/批发 + 是否需要材料（同一排）
                // Two 97-wide buttons, at fieldX and fieldX + 102, end at fieldX + 199, one pixel
                // inside the column.
                int buttonWidth = 97;
                entry.retailButton = Button.m_253074_(
                        Component.m_237115_(entry.retail ? "simupack.gui.workspace.building_info.trade_retail" : "simupack.gui.workspace.building_info.trade_wholesale"),
                        btn -> toggleTradeRetail(entry)
                )
                        .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                        .m_253046_(buttonWidth, 20)
                        .m_253136_();
                this.m_142416_(entry.retailButton);

                // Its f_93623_ is tied to requireMaterialsForSale below, so with linkage off the
                // trade keeps its stored flag, but the button cannot change it here.
                entry.requireMaterialButton = Button.m_253074_(
                        Component.m_237115_(entry.requireMaterial ? "simupack.gui.workspace.building_info.trade_require_mat" : "simupack.gui.workspace.building_info.trade_no_mat"),
                        btn -> toggleTradeRequireMaterial(entry)
                )
                        .m_252794_(fieldX + buttonWidth + 5, startY + 10 + rowHeight * currentRow)
                        .m_253046_(buttonWidth, 20)
                        .m_253136_();
                // 如果未开启出售需要材料，禁用材料需求按钮
                entry.requireMaterialButton.f_93623_ = requireMaterialsForSale;
                this.m_142416_(entry.requireMaterialButton);

                currentRow++;

                // 材料需求编辑区域（仅当开启出售需要材料开关，且材料需求开关打开时显示）
                if (requireMaterialsForSale && entry.requireMaterial) {
                    // Adding a requirement rebuilds, which inserts two more rows under this trade.
                    entry.addMaterialReqButton = Button.m_253074_(
                            Component.m_237115_("simupack.gui.workspace.building_info.add_material_req"),
                            btn -> addMaterialRequirement(entry)
                    )
                            .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                            .m_253046_(fieldWidth, 20)
                            .m_253136_();
                    this.m_142416_(entry.addMaterialReqButton);
                    currentRow++;

                    for (int j = 0; j < entry.materialRequirements.size(); j++) {
                        MaterialRequirementEntry matReq = entry.materialRequirements.get(j);
                        int reqIndex = j;

                        // 材料ID + 删除按钮（同一排）
                        matReq.materialIdBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 140, 20, Minecraft.m_91087_().m_91291_());
                        matReq.materialIdBox.m_94199_(128);
                        matReq.materialIdBox.m_94144_(matReq.materialId);
                        
                        // 自定义搜索列表（仅显示已注册的商业材料）
                        List<String> registeredMaterials = new ArrayList<>();
                        // Suggestions are the item strings of the shop-material rows as they stand
                        // in memory, so only materials listed in that section are offered. The
                        // list is rebuilt for each requirement row.
                        for (CommercialMaterialEntry mat : commercialMaterialEntries) {
                            registeredMaterials.add(mat.item);
                        }
                        matReq.materialIdBox.setCustomSearchList(registeredMaterials);
                        
                        this.m_142416_(matReq.materialIdBox);

                        matReq.removeButton = Button.m_253074_(
                                Component.m_237113_("X"),
                                btn -> removeMaterialRequirement(entry, reqIndex)
                        )
                                .m_252794_(fieldX + fieldWidth - 55, startY + 10 + rowHeight * currentRow)
                                .m_253046_(25, 20)
                                .m_253136_();
                        this.m_142416_(matReq.removeButton);

                        currentRow++;

                        // 材料数量（单独一排）
                        matReq.countBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                                Component.m_237115_("simupack.gui.workspace.building_info.material_req_count"));
                        matReq.countBox.m_94199_(10);
                        matReq.countBox.m_94144_(matReq.count);
                        
                        // 检查是否为消耗品，如果不是则禁用并置灰
                        boolean isConsume = isMaterialConsumable(matReq.materialId);
                        // When the material is not consumed, the box is forced to 0.
                        // saveCurrentEntriesData copies that text back into matReq.count, so the
                        // saved count becomes 0 as well.
                        matReq.countBox.m_94186_(isConsume);
                        if (!isConsume) {
                            matReq.countBox.m_94144_("0");
                            matReq.countBox.m_94202_(0x808080); // 灰色
                        }
                        
                        matReq.countBox.m_94153_(s -> s.matches("\\d*"));
                        this.m_142416_(matReq.countBox);

                        currentRow++;
                    }
                }
            }

            // 添加回收交易按钮
            currentRow++;
            // Preceded by the empty row that carries the buy-trades section label in m_88315_.
            addBuyTradeButton = Button.m_253074_(
                    Component.m_237115_("simupack.gui.workspace.building_info.add_buy_trade"),
                    btn -> addBuyTradeEntry()
            )
                    .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                    .m_253046_(fieldWidth, 20)
                    .m_253136_();
            this.m_142416_(addBuyTradeButton);
            currentRow++;

            // 回收交易编辑区域
            for (int i = 0; i < buyTradeEntries.size(); i++) {
                BuyTradeEntry entry = buyTradeEntries.get(i);
                int index = i;

                // 物品ID + 删除按钮
                entry.itemBox = new ItemSearchField(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 140, 20, Minecraft.m_91087_().m_91291_());
                // Each buy trade takes three rows: item and X; the buy price beside a fixed
                // sell-price box; then the maximum amount.
                entry.itemBox.m_94199_(128);
                entry.itemBox.m_94144_(entry.item);
                this.m_142416_(entry.itemBox);

                entry.removeButton = Button.m_253074_(
                        Component.m_237113_("X"),
                        btn -> removeBuyTradeEntry(index)
                )
                        .m_252794_(fieldX + fieldWidth - 55, startY + 10 + rowHeight * currentRow)
                        .m_253046_(25, 20)
                        .m_253136_();
                this.m_142416_(entry.removeButton);

                currentRow++;

                // 回收单价 + 出售价格（禁用并置灰）
                entry.buyPriceBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.buy_trade_price"));
                entry.buyPriceBox.m_94199_(10);
                // Shows the display price, already multiplied by 0.85 when loaded.
                entry.buyPriceBox.m_94144_(entry.buyPrice);
                entry.buyPriceBox.m_94153_(s -> s.matches("\\d*(\\.\\d*)?"));
                this.m_142416_(entry.buyPriceBox);

                // 出售价格显示（禁用并置灰）
                EditBox tempSellPriceBox = new EditBox(this.f_96547_, fieldX + 100 + 5, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.trade_sell_price"));
                // Held only in a local, so it is rebuilt showing 0 on every build and nothing
                // saves it. It still moves with its row through widgetRows.
                tempSellPriceBox.m_94199_(10);
                tempSellPriceBox.m_94144_("0");
                tempSellPriceBox.m_94153_(s -> s.matches("\\d*(\\.\\d*)?"));
                tempSellPriceBox.m_94186_(false);
                tempSellPriceBox.m_94202_(0x808080);
                this.m_142416_(tempSellPriceBox);

                currentRow++;

                // 最大回收数量
                entry.maxBuyAmountBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.buy_trade_max"));
                entry.maxBuyAmountBox.m_94199_(10);
                entry.maxBuyAmountBox.m_94144_(entry.maxBuyAmount);
                entry.maxBuyAmountBox.m_94153_(s -> s.matches("\\d*"));
                this.m_142416_(entry.maxBuyAmountBox);

                currentRow++;
            }

            // ===== 消息模板编辑（商业建筑） =====
            currentRow++;

            // 欢迎消息
            msgWelcomeBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_welcome"));
            // Defaults come from the .default translation keys resolved with getString, so what
            // gets stored is plain text in the language active when the box was built.
            msgWelcomeBox.m_94199_(256);
            msgWelcomeBox.m_94144_(getIndustryData("messages.welcome",
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_welcome.default").getString()));
            this.m_142416_(msgWelcomeBox);
            currentRow++;

            // 无库存消息
            msgNoStockBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_no_stock"));
            msgNoStockBox.m_94199_(256);
            msgNoStockBox.m_94144_(getIndustryData("messages.noStock",
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_no_stock.default").getString()));
            this.m_142416_(msgNoStockBox);
            currentRow++;

            // 补货完成消息
            msgRestockedBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_restocked"));
            msgRestockedBox.m_94199_(256);
            msgRestockedBox.m_94144_(getIndustryData("messages.restocked",
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_restocked.default").getString()));
            this.m_142416_(msgRestockedBox);
            currentRow++;

            // 工作开始消息
            msgWorkStartBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_work_start"));
            msgWorkStartBox.m_94199_(256);
            msgWorkStartBox.m_94144_(getIndustryData("messages.workStart",
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_work_start.default").getString()));
            this.m_142416_(msgWorkStartBox);
            currentRow++;

            // 工作结束消息
            msgWorkEndBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_work_end"));
            msgWorkEndBox.m_94199_(256);
            msgWorkEndBox.m_94144_(getIndustryData("messages.workEnd",
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_work_end.default").getString()));
            this.m_142416_(msgWorkEndBox);
            currentRow++;

            // 材料不足消息
            msgNoMaterialsBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_no_materials"));
            msgNoMaterialsBox.m_94199_(256);
            msgNoMaterialsBox.m_94144_(getIndustryData("messages.noMaterials",
                    Component.m_237115_("simupack.gui.workspace.building_info.msg_no_materials.default").getString()));
            this.m_142416_(msgNoMaterialsBox);
            currentRow++;
        }
    }

    /**
     * 从 specificData 中读取工业建筑字段
     */
    private String getIndustryData(String key, String defaultValue) {
        // Walks a dotted key through nested maps: workTime.start reads the start entry of the
        // workTime map. If any step before the last finds a non-map, or the last value is null,
        // the default is returned. A stored 12000.0 comes back as 12000 through
        // convertNumberToString.
        if (building.getSpecificData() instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
            // ⭐ 支持以点分隔的嵌套key
            String[] keys = key.split("\\.");
            Object value = data;
            for (String k : keys) {
                if (value instanceof Map) {
                    value = ((Map<?, ?>) value).get(k);
                } else {
                    return defaultValue;
                }
            }
            return value != null ? convertNumberToString(value) : defaultValue;
        }
        return defaultValue;
    }

    /**
     * ⭐ 将数字转换为字符串（自动去除不必要的小数点）
     */
    private String convertNumberToString(Object value) {
        // Whole-valued numbers drop their fraction: 64.0 becomes 64, while 2.5 stays 2.5. Other
        // values use toString, so value must not be null.
        if (value instanceof Number num) {
            if (num.doubleValue() == num.longValue()) {
                return String.valueOf(num.longValue());
            }
            return num.toString();
        }
        return value.toString();
    }

    /**
     * ⭐ 加载配方列表
     */
    private void loadRecipes() {
        // Rebuilds recipes from specificData: each map in the recipes list becomes a RecipeEntry
        // with its materials and products, and non-map elements are skipped. With no recipes, the
        // top-level materials and products become a single default recipe, so data without a
        // recipes list still loads. Non-map data gives one empty default recipe.
        recipes.clear();
        if (!(building.getSpecificData() instanceof Map)) {
            createDefaultRecipe();
            return;
        }

        Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
        Object recipesObj = data.get("recipes");

        if (recipesObj instanceof List) {
            List<Object> recipesList = (List<Object>) recipesObj;
            for (Object obj : recipesList) {
                if (obj instanceof Map) {
                    Map<String, Object> recipeData = (Map<String, Object>) obj;

                    RecipeEntry recipe = new RecipeEntry();
                    // ⭐ 使用convertNumberToString确保数字字段正确显示
                    recipe.recipeId = convertNumberToString(recipeData.getOrDefault("recipeId", ""));
                    recipe.recipeName = convertNumberToString(recipeData.getOrDefault("recipeName", "默认配方"));
                    recipe.heldItem = convertNumberToString(recipeData.getOrDefault("heldItem", ""));

                    // 加载原材料
                    Object materials = recipeData.get("materials");
                    if (materials instanceof List) {
                        for (Object matObj : (List<?>) materials) {
                            if (matObj instanceof Map) {
                                Map<String, Object> mat = (Map<String, Object>) matObj;
                                MaterialEntry entry = new MaterialEntry();
                                entry.item = convertNumberToString(mat.getOrDefault("item", ""));
                                // count is read first, then amount, then 1, so {count: 3} and
                                // {amount: 3} both load as 3.
                                entry.amount = convertNumberToString(mat.getOrDefault("count", mat.getOrDefault("amount", "1")));
                                // ⭐ 读取消耗状态，默认为true
                                Object consumeObj = mat.get("consume");
                                // Only a real Boolean counts; anything else, including a missing
                                // key, reads as consumed.
                                entry.consume = (consumeObj instanceof Boolean) ? (Boolean) consumeObj : true;
                                recipe.materials.add(entry);
                            }
                        }
                    }

                    // 加载产物
                    Object products = recipeData.get("products");
                    if (products instanceof List) {
                        for (Object prodObj : (List<?>) products) {
                            if (prodObj instanceof Map) {
                                Map<String, Object> prod = (Map<String, Object>) prodObj;
                                ProductEntry entry = new ProductEntry();
                                entry.item = prod.getOrDefault("item", "").toString();
                                entry.baseAmount = convertNumberToString(prod.getOrDefault("baseAmount", "1"));
                                entry.randomRange = convertNumberToString(prod.getOrDefault("randomRange", "0"));
                                // Uses toString rather than convertNumberToString, so a stored 1.0
                                // shows as 1.0 and 0.5 as 0.5.
                                entry.probability = prod.getOrDefault("probability", "1.0").toString();
                                // ⭐ 读取不受倍数影响状态，默认为false
                                Object ignoreMultiplierObj = prod.get("ignoreMultiplier");
                                entry.ignoreMultiplier = (ignoreMultiplierObj instanceof Boolean) ? (Boolean) ignoreMultiplierObj : false;
                                recipe.products.add(entry);
                            }
                        }
                    }

                    recipes.add(recipe);
                }
            }
        }

        // 如果没有配方，创建默认配方
        if (recipes.isEmpty()) {
            // ⭐ 用顶层数据构建默认配方
            RecipeEntry defaultRecipe = new RecipeEntry();
            // A null building ID gives building_default; an ID of mill gives mill_default.
            String buildingId = building.getBuildingId() != null ? building.getBuildingId() : "building";
            defaultRecipe.recipeId = buildingId + "_default";
            defaultRecipe.recipeName = "默认配方";
            defaultRecipe.heldItem = convertNumberToString(data.getOrDefault("heldItem", ""));

            // 加载顶层原材料
            Object materials = data.get("materials");
            if (materials instanceof List) {
                for (Object obj : (List<?>) materials) {
                    if (obj instanceof Map) {
                        Map<String, Object> mat = (Map<String, Object>) obj;
                        MaterialEntry entry = new MaterialEntry();
                        entry.item = convertNumberToString(mat.getOrDefault("item", ""));
                        entry.amount = convertNumberToString(mat.getOrDefault("count", mat.getOrDefault("amount", "1")));
                        Object consumeObj = mat.get("consume");
                        entry.consume = (consumeObj instanceof Boolean) ? (Boolean) consumeObj : true;
                        defaultRecipe.materials.add(entry);
                    }
                }
            }

            // 加载顶层产物
            Object products = data.get("products");
            if (products instanceof List) {
                for (Object obj : (List<?>) products) {
                    if (obj instanceof Map) {
                        Map<String, Object> prod = (Map<String, Object>) obj;
                        ProductEntry entry = new ProductEntry();
                        entry.item = prod.getOrDefault("item", "").toString();
                        entry.baseAmount = convertNumberToString(prod.getOrDefault("baseAmount", "1"));
                        entry.randomRange = convertNumberToString(prod.getOrDefault("randomRange", "0"));
                        entry.probability = prod.getOrDefault("probability", "1.0").toString();
                        Object ignoreMultiplierObj = prod.get("ignoreMultiplier");
                        entry.ignoreMultiplier = (ignoreMultiplierObj instanceof Boolean) ? (Boolean) ignoreMultiplierObj : false;
                        defaultRecipe.products.add(entry);
                    }
                }
            }

            recipes.add(defaultRecipe);
        }

        // 更新删除按钮状态
        if (deleteRecipeButton != null) {
            // The button exists only after a build. On the first load it is null, and
            // createWidgets sets its flag itself.
            deleteRecipeButton.f_93623_ = recipes.size() > 1;
        }
    }

    /**
     * 创建默认配方
     */
    private void createDefaultRecipe() {
        // Appends rather than replaces, so callers use it on an empty list; the index reset below
        // then points at the new recipe.
        RecipeEntry defaultRecipe = new RecipeEntry();
        String buildingId = building.getBuildingId();
        // ⭐ buildingId 为空时使用默认值
        if (buildingId == null || buildingId.isEmpty()) {
            buildingId = "building";
        }
        defaultRecipe.recipeId = buildingId + "_default";
        defaultRecipe.recipeName = "默认配方";
        defaultRecipe.heldItem = "";
        recipes.add(defaultRecipe);

        // ⭐ 确保当前索引有效
        currentRecipeIndex = 0;

        // 更新删除按钮状态
        if (deleteRecipeButton != null) {
            deleteRecipeButton.f_93623_ = false;
        }
    }

    /**
     * ⭐ 切换配方
     */
    private void switchRecipe() {
        // The visible recipe's boxes are copied first, since the rebuild drops them. The index
        // then steps with wrap-around: index 2 of 3 goes to 0.
        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据
        currentRecipeIndex = (currentRecipeIndex + 1) % recipes.size();

        // 更新按钮文本
        if (recipeSwitchButton != null && !recipes.isEmpty()) {
            // The label and delete flag are set on the current widgets; the rebuild below
            // recreates both from the same state.
            String recipeName = currentRecipeIndex < recipes.size() ? recipes.get(currentRecipeIndex).recipeName : "默认配方";
            String recipeButtonText = recipeName + "（" + (currentRecipeIndex + 1) + "/" + recipes.size() + "）";
            recipeSwitchButton.m_93666_(Component.m_237113_(recipeButtonText));
        }

        // 更新删除按钮状态
        if (deleteRecipeButton != null) {
            deleteRecipeButton.f_93623_ = recipes.size() > 1;
        }

        // 重建UI
        rebuildIndustryRows();
    }

    /**
     * ⭐ 添加新配方
     */
    private void addNewRecipe() {
        // New recipes are numbered from the list size: with two recipes, the new one gets the ID
        // mill_recipe3 and a name ending in 3, and becomes current.
        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        RecipeEntry newRecipe = new RecipeEntry();
        String buildingId = building.getBuildingId();
        // ⭐ buildingId 为空时使用默认值
        if (buildingId == null || buildingId.isEmpty()) {
            buildingId = "building";
        }
        newRecipe.recipeId = buildingId + "_recipe" + (recipes.size() + 1);
        newRecipe.recipeName = "配方" + (recipes.size() + 1);
        newRecipe.heldItem = "";

        recipes.add(newRecipe);
        currentRecipeIndex = recipes.size() - 1;

        // 更新按钮文本
        if (recipeSwitchButton != null && !recipes.isEmpty()) {
            String recipeButtonText = newRecipe.recipeName + "（" + (currentRecipeIndex + 1) + "/" + recipes.size() + "）";
            recipeSwitchButton.m_93666_(Component.m_237113_(recipeButtonText));
        }

        // 更新删除按钮状态
        if (deleteRecipeButton != null) {
            deleteRecipeButton.f_93623_ = recipes.size() > 1;
        }

        // 重建UI
        rebuildIndustryRows();
    }

    /**
     * ⭐ 删除当前配方
     */
    private void deleteCurrentRecipe() {
        // The last recipe cannot be deleted, which matches the delete button's flag.
        if (recipes.size() <= 1) return;  // 至少保留一个配方

        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        // Deleting the last recipe in the list wraps to the first: with 3 recipes at index 2 the
        // index becomes 0. Deleting index 1 leaves the index at 1, which now points at what was
        // the third recipe.
        recipes.remove(currentRecipeIndex);
        if (currentRecipeIndex >= recipes.size()) {
            currentRecipeIndex = 0;
        }

        // 更新按钮文本
        if (recipeSwitchButton != null && !recipes.isEmpty()) {
            String recipeName = recipes.get(currentRecipeIndex).recipeName;
            String recipeButtonText = recipeName + "（" + (currentRecipeIndex + 1) + "/" + recipes.size() + "）";
            recipeSwitchButton.m_93666_(Component.m_237113_(recipeButtonText));
        }

        // 更新删除按钮状态
        if (deleteRecipeButton != null) {
            deleteRecipeButton.f_93623_ = recipes.size() > 1;
        }

        // 重建UI
        rebuildIndustryRows();
    }

    /**
     * ⭐ 保存当前配方数据
     */
    private void saveCurrentRecipeData() {
        // Copies the current recipe's box text, trimmed, into its fields. Toggles are kept on the
        // entries directly and need no copy, and null boxes from before the first build are
        // skipped.
        if (currentRecipeIndex >= recipes.size()) return;

        RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);

        // 保存基本信息
        if (currentRecipe.recipeIdBox != null) {
            currentRecipe.recipeId = currentRecipe.recipeIdBox.m_94155_().trim();
        }
        if (currentRecipe.recipeNameBox != null) {
            currentRecipe.recipeName = currentRecipe.recipeNameBox.m_94155_().trim();
        }
        if (currentRecipe.heldItemBox != null) {
            currentRecipe.heldItem = currentRecipe.heldItemBox.m_94155_().trim();
        }

        // 保存原材料
        for (MaterialEntry entry : currentRecipe.materials) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.amountBox != null) entry.amount = entry.amountBox.m_94155_().trim();
        }

        // 保存产物
        for (ProductEntry entry : currentRecipe.products) {
            if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
            if (entry.baseAmountBox != null) entry.baseAmount = entry.baseAmountBox.m_94155_().trim();
            if (entry.randomRangeBox != null) entry.randomRange = entry.randomRangeBox.m_94155_().trim();
            if (entry.probabilityBox != null) entry.probability = entry.probabilityBox.m_94155_().trim();
        }
    }

    /**
     * ⭐ 保存所有配方数据
     */
    private void saveAllRecipesData() {
        // ⭐ 保存所有配方的数据，而不仅仅是当前配方
        for (int i = 0; i < recipes.size(); i++) {
            // Covers every recipe, using whatever boxes each one last held. A recipe not on screen
            // keeps the boxes of the build it was last shown in, and their text was copied when
            // that recipe was left.
            RecipeEntry recipe = recipes.get(i);

            // 保存基本信息
            if (recipe.recipeIdBox != null) {
                recipe.recipeId = recipe.recipeIdBox.m_94155_().trim();
            }
            if (recipe.recipeNameBox != null) {
                recipe.recipeName = recipe.recipeNameBox.m_94155_().trim();
            }
            if (recipe.heldItemBox != null) {
                recipe.heldItem = recipe.heldItemBox.m_94155_().trim();
            }

            // 保存原材料
            for (MaterialEntry entry : recipe.materials) {
                if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
                if (entry.amountBox != null) entry.amount = entry.amountBox.m_94155_().trim();
            }

            // 保存产物
            for (ProductEntry entry : recipe.products) {
                if (entry.itemBox != null) entry.item = entry.itemBox.m_94155_().trim();
                if (entry.baseAmountBox != null) entry.baseAmount = entry.baseAmountBox.m_94155_().trim();
                if (entry.randomRangeBox != null) entry.randomRange = entry.randomRangeBox.m_94155_().trim();
                if (entry.probabilityBox != null) entry.probability = entry.probabilityBox.m_94155_().trim();
            }
        }
    }

    /**
     * ⭐ 向当前配方添加原材料
     */
    private void addMaterialToCurrentRecipe() {
        // Saves first so that text typed in existing rows survives the rebuild replacing their
        // widgets. The new entry starts with an empty item, amount 1 and consume on.
        if (currentRecipeIndex >= recipes.size()) return;

        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        MaterialEntry entry = new MaterialEntry();
        recipes.get(currentRecipeIndex).materials.add(entry);
        rebuildIndustryRows();
    }

    /**
     * ⭐ 从当前配方删除原材料
     */
    private void removeMaterialFromCurrentRecipe(int index) {
        // index comes from the row's closure; the bounds check ignores one that no longer fits the
        // list.
        if (currentRecipeIndex >= recipes.size()) return;

        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);
        if (index >= 0 && index < currentRecipe.materials.size()) {
            MaterialEntry entry = currentRecipe.materials.remove(index);
            if (entry.itemBox != null) entry.itemBox.f_93623_ = false;
            if (entry.amountBox != null) entry.amountBox.f_93623_ = false;
            if (entry.consumeButton != null) entry.consumeButton.f_93623_ = false;
            if (entry.removeButton != null) entry.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    /**
     * ⭐ 向当前配方添加产物
     */
    private void addProductToCurrentRecipe() {
        if (currentRecipeIndex >= recipes.size()) return;

        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        ProductEntry entry = new ProductEntry();
        recipes.get(currentRecipeIndex).products.add(entry);
        rebuildIndustryRows();
    }

    /**
     * ⭐ 从当前配方删除产物
     */
    private void removeProductFromCurrentRecipe(int index) {
        if (currentRecipeIndex >= recipes.size()) return;

        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);
        if (index >= 0 && index < currentRecipe.products.size()) {
            ProductEntry entry = currentRecipe.products.remove(index);
            if (entry.itemBox != null) entry.itemBox.f_93623_ = false;
            if (entry.baseAmountBox != null) entry.baseAmountBox.f_93623_ = false;
            if (entry.randomRangeBox != null) entry.randomRangeBox.f_93623_ = false;
            if (entry.probabilityBox != null) entry.probabilityBox.f_93623_ = false;
            if (entry.ignoreMultiplierButton != null) entry.ignoreMultiplierButton.f_93623_ = false;
            if (entry.removeButton != null) entry.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    /**
     * 空实现
     */
    private void loadMaterialEntries() {
    }

    /**
     * 空实现
     */
    private void loadProductEntries() {
    }

    /**
     * 切换原材料消耗状态
     */
    private void toggleMaterialConsume(MaterialEntry entry) {
        // Flips the flag in place with no rebuild; only the label changes, so text in other boxes
        // stays untouched.
        entry.consume = !entry.consume;
        if (entry.consumeButton != null) {
            entry.consumeButton.m_93666_(Component.m_237115_(
                    entry.consume ? "simupack.gui.workspace.building_info.material_consume"
                            : "simupack.gui.workspace.building_info.material_no_consume"
            ));
        }
    }

    /**
     * 切换是否生成实体
     */
    private void toggleSpawnEntity() {
        // The type and count boxes follow the flag through m_94186_ and keep their text either
        // way. validateInput checks them only while the flag is on.
        spawnEntityEnabled = !spawnEntityEnabled;
        spawnEntityEnabledButton.m_93666_(Component.m_237115_(
                spawnEntityEnabled ? "simupack.gui.workspace.building_info.yes" : "simupack.gui.workspace.building_info.no"
        ));
        spawnEntityTypeBox.m_94186_(spawnEntityEnabled);
        spawnEntityCountBox.m_94186_(spawnEntityEnabled);
    }

    /**
     * 切换是否有午休状态
     */
    private void toggleLunchBreak() {
        // No rebuild; the next save path writes the flag into specificData.
        hasLunchBreak = !hasLunchBreak;
        if (hasLunchBreakButton != null) {
            hasLunchBreakButton.m_93666_(Component.m_237115_(
                    hasLunchBreak ? "simupack.gui.common.yes" : "simupack.gui.common.no"
            ));
        }
    }

    /**
     * 切换产物是否受倍数影响
     */
    private void toggleIgnoreMultiplier(ProductEntry entry) {
        entry.ignoreMultiplier = !entry.ignoreMultiplier;
        if (entry.ignoreMultiplierButton != null) {
            entry.ignoreMultiplierButton.m_93666_(Component.m_237115_(
                    entry.ignoreMultiplier ? "simupack.gui.workspace.building_info.ignore_multiplier.disabled"
                            : "simupack.gui.workspace.building_info.ignore_multiplier.enabled"
            ));
        }
    }

    /**
     * 添加原材料条目
     */
    private void addMaterialEntry() {
        MaterialEntry entry = new MaterialEntry();
        materialEntries.add(entry);
        rebuildIndustryRows();
    }

    /**
     * 删除原材料条目
     */
    private void removeMaterialEntry(int index) {
        if (index >= 0 && index < materialEntries.size()) {
            MaterialEntry entry = materialEntries.remove(index);
            if (entry.itemBox != null) entry.itemBox.f_93623_ = false;
            if (entry.amountBox != null) entry.amountBox.f_93623_ = false;
            if (entry.consumeButton != null) entry.consumeButton.f_93623_ = false;
            if (entry.removeButton != null) entry.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    /**
     * 添加产物条目
     */
    private void addProductEntry() {
        ProductEntry entry = new ProductEntry();
        productEntries.add(entry);
        rebuildIndustryRows();
    }

    /**
     * 删除产物条目
     */
    private void removeProductEntry(int index) {
        if (index >= 0 && index < productEntries.size()) {
            ProductEntry entry = productEntries.remove(index);
            if (entry.itemBox != null) entry.itemBox.f_93623_ = false;
            if (entry.baseAmountBox != null) entry.baseAmountBox.f_93623_ = false;
            if (entry.randomRangeBox != null) entry.randomRangeBox.f_93623_ = false;
            if (entry.probabilityBox != null) entry.probabilityBox.f_93623_ = false;
            if (entry.ignoreMultiplierButton != null) entry.ignoreMultiplierButton.f_93623_ = false;
            if (entry.removeButton != null) entry.removeButton.f_93623_ = false;
            rebuildIndustryRows();
        }
    }

    /**
     * 重建工业建筑字段（刷新界面）
     */
    private void rebuildIndustryRows() {
        // Used by every list edit in both sections. Basic and job fields go into the building
        // first because createWidgets re-reads them from specificData; then the entries and
        // recipes are copied and stored. Finally m_7856_ rebuilds with the loaded flags unchanged,
        // so no list is reloaded.
        saveBasicFieldsToBuilding();
        saveEntriesToBuilding();
        this.m_7856_();
    }

    // 保存所有条目输入框中的数据，滚动时数据不丢失
    private void saveCurrentEntriesData() {
        // 保存配方数据
        saveCurrentRecipeData();

        // Copies each entry list's box text, trimmed, into its fields. Entries whose boxes are
        // null, cleared at rebuild or never built, keep their stored strings.
        for (MaterialEntry entry : materialEntries) {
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
            // Writes into the building's live map (or into a new map it installs) as text.
            // saveEntriesToBuilding and saveCommercialData later store the parsed integer instead.
            // Since validateInput calls this method, this write also happens whenever validation
            // runs with a shop shown.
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
        // Replaces tradeEntries from the trades list. A requiredMaterials list is read when
        // present; its blank items are dropped, and requireMaterial is set when any remain.
        // Otherwise the older single requiredMaterial and requiredMaterialCount are read.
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
                        // Stored doubles such as 5.0 show as 5, while 2.5 keeps its point.
                        entry.buyPrice = formatNumberToString(trade.getOrDefault("buyPrice", "0"));
                        entry.sellPrice = formatNumberToString(trade.getOrDefault("sellPrice", "0"));
                        entry.maxStock = formatNumberToString(trade.getOrDefault("maxStock", "64"));
                        entry.restockAmount = formatNumberToString(trade.getOrDefault("restockAmount", "16"));

                        Object retailObj = trade.get("retail");
                        entry.retail = retailObj instanceof Boolean ? (Boolean) retailObj : false;

                        // 读取新格式的材料需求（列表）
                        Object requireMaterialsObj = trade.get("requiredMaterials");
                        // In the new format, an empty requiredMaterials list leaves the trade with
                        // no requirement even if other keys exist.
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
        // Stored buyPrice is a base price, and each entry holds the display price instead: a
        // stored 20 shows as 17, and a stored 10 as 8.50.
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
                        // Capped amount loads with the same whole-number formatting; 64 is used
                        // when the key is missing.
                        entry.maxBuyAmount = formatNumberToString(trade.getOrDefault("maxBuyAmount", "64"));

                        buyTradeEntries.add(entry);
                    }
                }
            }
        }
    }

    // 将基础价格转为显示价格（数据库原始值 -> 玩家看到的收购价格）
    private String convertBasePriceToDisplayPrice(String basePrice) {
        // Multiplies by 0.85 and prints whole results without a point, others with two decimals:
        // 20 gives 17, and 10 gives 8.5, printed as 8.50. Text that does not parse comes back
        // unchanged.
        try {
            double base = Double.parseDouble(basePrice);
            double display = base * BUY_PRICE_MULTIPLIER;
            // 如果是整数，不显示小数点
            if (display == (int) display) {
                return String.valueOf((int) display);
            }
            // Locale.ROOT keeps the decimal point, which Double.parseDouble reads back.
            return String.format(Locale.ROOT, "%.2f", display);
        } catch (NumberFormatException e) {
            return basePrice;
        }
    }

    // 将显示价格转为基础价格（玩家输入的收购价格 -> 数据库原始值）
    private String convertDisplayPriceToBasePrice(String displayPrice) {
        // Inverse of the conversion above: 17 gives 20 and 8.50 gives 10. Results print either
        // whole or with two decimals, and both parse to the same stored value. An empty or
        // unparsable box comes back unchanged, fails the caller's parse, and is stored as 0.
        try {
            double display = Double.parseDouble(displayPrice);
            double base = display / BUY_PRICE_MULTIPLIER;
            // 如果是整数，不显示小数点
            if (base == (int) base) {
                return String.valueOf((int) base);
            }
            return String.format(Locale.ROOT, "%.2f", base);
        } catch (NumberFormatException e) {
            return displayPrice;
        }
    }

    // 格式化数字为字符串，避免显示小数点（用于普通数据）
    private String formatNumberToString(Object value) {
        // null gives 0. Text that parses to a whole number loses its fraction, so 64.0 becomes 64;
        // any other number or non-numeric text is returned as given.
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
        // Replaces the shop-material list from the materials key and sets requireMaterialsForSale
        // from its stored flag.
        commercialMaterialEntries.clear();
        if (building.getSpecificData() instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) building.getSpecificData();

            // 加载requireMaterialsForSale标志
            Object requireMat = data.get("requireMaterialsForSale");
            // Only a real Boolean counts; a stored string such as true reads as false.
            requireMaterialsForSale = requireMat instanceof Boolean ? (Boolean) requireMat : false;

            Object materials = data.get("materials");

            if (materials instanceof List) {
                for (Object obj : (List<?>) materials) {
                    if (obj instanceof Map<?, ?>) {
                        Map<String, Object> mat = (Map<String, Object>) obj;
                        CommercialMaterialEntry entry = new CommercialMaterialEntry();
                        entry.item = convertNumberToString(mat.getOrDefault("item", ""));
                        // minStock comes from the count key, with whole numbers shown without a
                        // point.
                        entry.minStock = formatNumberToString(mat.getOrDefault("count", "0"));
                        Object consumeObj = mat.get("consume");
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
                throw new IncompatibleClassChangeError();
        }
        return component;
    }

    // 切换商店模式的方法
    private void cycleShopMode() {
        // Steps by ordinal with wrap-around: NPC_SELL, PLAYER_SELL, MIXED, then back to NPC_SELL.
        // There is no rebuild; saveBasicFieldsToBuilding picks the mode up at the next one.
        ShopMode[] modes = ShopMode.values();
        int nextIndex = (currentShopMode.ordinal() + 1) % modes.length;
        currentShopMode = modes[nextIndex];
        if (shopModeButton != null) {
            shopModeButton.m_93666_(getShopModeDisplayName(currentShopMode));
        }
    }

    // 添加销售交易条目
    private void addTradeEntry() {
        // New trades start with buy and sell prices of 0, which validateInput rejects until a
        // positive sell price is entered.
        TradeEntry entry = new TradeEntry();
        tradeEntries.add(entry);
        rebuildIndustryRows();
    }

    // 删除销售交易条目
    private void removeTradeEntry(int index) {
        if (index >= 0 && index < tradeEntries.size()) {
            // index comes from the row's closure; the bounds check ignores one that no longer
            // fits, then the rebuild renumbers the remaining rows.
            TradeEntry entry = tradeEntries.remove(index);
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
        // No rebuild; the flag is saved under retail by saveCommercialData.
        entry.retail = !entry.retail;
        if (entry.retailButton != null) {
            entry.retailButton.m_93666_(Component.m_237115_(entry.retail ?
                "simupack.gui.workspace.building_info.trade_retail" :
                "simupack.gui.workspace.building_info.trade_wholesale"));
        }
    }

    // 切换交易的材料需求状态
    private void toggleTradeRequireMaterial(TradeEntry entry) {
        // Rebuilds because the flag adds or removes this trade's requirement rows; the label
        // update is replaced by the rebuilt button.
        entry.requireMaterial = !entry.requireMaterial;
        if (entry.requireMaterialButton != null) {
            entry.requireMaterialButton.m_93666_(Component.m_237115_(entry.requireMaterial ?
                "simupack.gui.workspace.building_info.trade_require_mat" :
                "simupack.gui.workspace.building_info.trade_no_mat"));
        }
        rebuildIndustryRows();
    }

    // 切换requireMaterialsForSale状态
    private void toggleRequireMaterialsForSale() {
        // Rebuilds because the flag adds or removes the shop-material rows and changes every
        // trade's material toggle and requirement rows.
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
        // A new material starts with an empty item, minimum stock 0 and consume on.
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
        // The first shop material whose item string matches exactly decides. An empty ID or one
        // not listed counts as consumed, so its requirement count stays editable.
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
        // The new requirement starts empty with count 1; the saves skip it until a material ID is
        // filled in.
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

    /**
     * Moves one row, and a step outside 0 to totalRows − visibleRows is ignored rather than
     * clamped. With 38 rows and 8 visible, offsets run from 0 to 30.
     */
    private void scroll(int direction) {
        int newOffset = scrollOffset + direction;
        int maxScroll = Math.max(0, totalRows - visibleRows);
        if (newOffset >= 0 && newOffset <= maxScroll) {
            scrollOffset = newOffset;
            updateScroll();
        }
    }

    /**
     * Clamps scrollOffset (a rebuild with fewer rows keeps the old offset), then moves and shows
     * or hides each form widget by its row, as the labels are drawn. Only visibility and position
     * change: active and editable stay as createWidgets set them.
     */
    private void updateScroll() {
        int maxScroll = Math.max(0, totalRows - visibleRows);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        for (Map.Entry<AbstractWidget, Integer> entry : widgetRows.entrySet()) {
            AbstractWidget widget = entry.getKey();
            updateWidgetRow(widget, entry.getValue(), visible -> widget.f_93624_ = visible);
        }
        // Each arrow's f_93623_ follows whether a further step is possible in its direction.
        if (scrollUpButton != null) scrollUpButton.f_93623_ = scrollOffset > 0;
        if (scrollDownButton != null) scrollDownButton.f_93623_ = scrollOffset < maxScroll;
    }

    /**
     * Turns an unscrolled row into a screen position: row 12 at offset 5 is visible index 7, so y
     * = 50 + 10 + 7 × 35 = 305 when at least 8 rows are visible. Hidden widgets keep their last y;
     * only visible ones are moved.
     */
    private void updateWidgetRow(Object widget, int row, Consumer<Boolean> visibilitySetter) {
        if (widget == null) return;
        
        // Must equal the startY used by m_7856_ and m_88315_, or widgets and labels drift apart.
        int startY = 50;
        
        // 计算实际显示位置
        int visibleIndex = row - scrollOffset;
        boolean visible = visibleIndex >= 0 && visibleIndex < visibleRows;
        
        // 行从顶部留出 10 像素内边距开始
        int yPos = startY + 10 + visibleIndex * ROW_HEIGHT;
        
        // 设置可见性
        visibilitySetter.accept(visible);
        
        // 设置位置（如果可见）
        if (visible && widget instanceof AbstractWidget) {
            AbstractWidget abstractWidget = (AbstractWidget) widget;
            abstractWidget.m_253211_(yPos);
        }
    }

    private void updateWidgetVisibility(FormRowType type, boolean visible, int yPos) {
        switch (type) {
            case CATEGORY:
                if (categoryButton != null) {
                    categoryButton.f_93624_ = visible;
                    categoryButton.f_93623_ = visible;
                    if (visible) categoryButton.m_253211_(yPos);
                }
                break;
            case BUILDING_ID:
                if (buildingIdBox != null) {
                    buildingIdBox.m_94194_(visible);
                    buildingIdBox.m_94186_(visible);
                    if (visible) buildingIdBox.m_253211_(yPos);
                }
                break;
            case BUILDING_NAME:
                if (buildingNameBox != null) {
                    buildingNameBox.m_94194_(visible);
                    buildingNameBox.m_94186_(visible);
                    if (visible) buildingNameBox.m_253211_(yPos);
                }
                break;
            case PRICE:
                if (priceBox != null) {
                    priceBox.m_94194_(visible);
                    priceBox.m_94186_(visible);
                    if (visible) priceBox.m_253211_(yPos);
                }
                break;
            case DESCRIPTION:
                if (descriptionBox != null) {
                    descriptionBox.m_94194_(visible);
                    descriptionBox.m_94186_(visible);
                    if (visible) descriptionBox.m_253211_(yPos);
                }
                break;
            case AUTHOR:
                if (authorBox != null) {
                    authorBox.m_94194_(visible);
                    authorBox.m_94186_(visible);
                    if (visible) authorBox.m_253211_(yPos);
                }
                break;
            case JOB_TYPE:
                if (jobTypeBox != null) {
                    jobTypeBox.m_94194_(visible);
                    jobTypeBox.m_94186_(visible);
                    if (visible) jobTypeBox.m_253211_(yPos);
                }
                break;
            case JOB_NAME:
                if (jobNameBox != null) {
                    jobNameBox.m_94194_(visible);
                    jobNameBox.m_94186_(visible);
                    if (visible) jobNameBox.m_253211_(yPos);
                }
                break;
            case HELD_ITEM:
                if (heldItemBox != null) {
                    heldItemBox.m_94194_(visible);
                    heldItemBox.m_94186_(visible);
                    if (visible) heldItemBox.m_253211_(yPos);
                }
                break;
            case WORK_START:
                if (workStartBox != null) {
                    workStartBox.m_94194_(visible);
                    workStartBox.m_94186_(visible);
                    if (visible) workStartBox.m_253211_(yPos);
                }
                break;
            case WORK_END:
                if (workEndBox != null) {
                    workEndBox.m_94194_(visible);
                    workEndBox.m_94186_(visible);
                    if (visible) workEndBox.m_253211_(yPos);
                }
                break;
            case LUNCH_BREAK:
                if (hasLunchBreakButton != null) {
                    hasLunchBreakButton.f_93624_ = visible;
                    hasLunchBreakButton.f_93623_ = visible;
                    if (visible) hasLunchBreakButton.m_253211_(yPos);
                }
                break;
            case ADD_MATERIAL:
                if (addMaterialButton != null) {
                    addMaterialButton.f_93624_ = visible;
                    addMaterialButton.f_93623_ = visible;
                    if (visible) addMaterialButton.m_253211_(yPos);
                }
                break;
            case ADD_PRODUCT:
                if (addProductButton != null) {
                    addProductButton.f_93624_ = visible;
                    addProductButton.f_93623_ = visible;
                    if (visible) addProductButton.m_253211_(yPos);
                }
                break;
            case SPAWN_ENTITY_ENABLED:
                if (spawnEntityEnabledButton != null) {
                    spawnEntityEnabledButton.f_93624_ = visible;
                    spawnEntityEnabledButton.f_93623_ = visible;
                    if (visible) spawnEntityEnabledButton.m_253211_(yPos);
                }
                break;
            case SPAWN_ENTITY_TYPE:
                if (spawnEntityTypeBox != null) {
                    spawnEntityTypeBox.m_94194_(visible);
                    // The second flag is spawnEntityEnabled, which the toggle keeps.
                    boolean enabled = spawnEntityEnabledButton != null &&
                            spawnEntityEnabled;
                    spawnEntityTypeBox.m_94186_(visible && enabled);
                    if (visible) spawnEntityTypeBox.m_253211_(yPos);
                }
                break;
            case SPAWN_ENTITY_COUNT:
                if (spawnEntityCountBox != null) {
                    spawnEntityCountBox.m_94194_(visible);
                    // This uses the same test as the entity type row.
                    boolean enabled = spawnEntityEnabledButton != null &&
                            spawnEntityEnabled;
                    spawnEntityCountBox.m_94186_(visible && enabled);
                    if (visible) spawnEntityCountBox.m_253211_(yPos);
                }
                break;
            case MSG_HIRED:
                if (msgHiredBox != null) {
                    msgHiredBox.m_94194_(visible);
                    msgHiredBox.m_94186_(visible);
                    if (visible) msgHiredBox.m_253211_(yPos);
                }
                break;
            case MSG_COMPLETE:
                if (msgWorkCompleteBox != null) {
                    msgWorkCompleteBox.m_94194_(visible);
                    msgWorkCompleteBox.m_94186_(visible);
                    if (visible) msgWorkCompleteBox.m_253211_(yPos);
                }
                break;
            case MSG_FULL:
                if (msgChestFullBox != null) {
                    msgChestFullBox.m_94194_(visible);
                    msgChestFullBox.m_94186_(visible);
                    if (visible) msgChestFullBox.m_253211_(yPos);
                }
                break;
            case MSG_XP:
                if (msgXpGainedBox != null) {
                    msgXpGainedBox.m_94194_(visible);
                    msgXpGainedBox.m_94186_(visible);
                    if (visible) msgXpGainedBox.m_253211_(yPos);
                }
                break;
            case SHOP_MODE:
                if (shopModeButton != null) {
                    shopModeButton.f_93624_ = visible;
                    shopModeButton.f_93623_ = visible;
                    if (visible) shopModeButton.m_253211_(yPos);
                }
                break;
            case RESTOCK_INTERVAL:
                if (restockIntervalBox != null) {
                    restockIntervalBox.m_94194_(visible);
                    restockIntervalBox.m_94186_(visible);
                    if (visible) restockIntervalBox.m_253211_(yPos);
                }
                break;
            case ADD_TRADE:
                if (addTradeButton != null) {
                    addTradeButton.f_93624_ = visible;
                    addTradeButton.f_93623_ = visible;
                    if (visible) addTradeButton.m_253211_(yPos);
                }
                break;
            case ADD_BUY_TRADE:
                if (addBuyTradeButton != null) {
                    addBuyTradeButton.f_93624_ = visible;
                    addBuyTradeButton.f_93623_ = visible;
                    if (visible) addBuyTradeButton.m_253211_(yPos);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The form is written into the building first, since leaving this screen would otherwise drop
     * text not yet copied.
     */
    private void openBuildingSelector() {
        // 立即保存当前输入
        saveCurrentInputToBuilding();

        // 使用 BuildingSelectorScreen 的静态方法
        BuildingSelectorScreen.startSelection(this, pack, building);
    }

    /**
     * Copies the basic fields like saveBasicFieldsToBuilding, but also stores the category and,
     * for industry, replaces specificData through saveIndustryData. A blank price keeps the old
     * one, and an unparsable price logs a warning and keeps it too.
     */
    private void saveCurrentInputToBuilding() {
        // 保存当前输入框中的值到 building 对象
        if (buildingIdBox != null) {
            building.setBuildingId(buildingIdBox.m_94155_().trim());
        }

        if (buildingNameBox != null) {
            building.setBuildingName(buildingNameBox.m_94155_().trim());
        }

        if (priceBox != null) {
            try {
                String priceValue = priceBox.m_94155_().trim();
                if (!priceValue.isEmpty()) {
                    building.setPrice(Double.parseDouble(priceValue));
                }
            } catch (NumberFormatException e) {
                // 保持原值
                SimuPackMod.LOGGER.warn("Invalid price value in priceBox: {}", priceBox.m_94155_());
            }
        }

        if (descriptionBox != null) {
            building.setDescription(descriptionBox.m_94155_().trim());
        }

        if (authorBox != null) {
            building.setAuthor(authorBox.m_94155_().trim());
        }

        // 保存建筑类型
        building.setCategory(selectedCategory);

        // 如果有产业字段，也保存产业数据
        if (this.showIndustryFields) {
            saveIndustryData();
        }
    }

    private void cycleCategory() {
        // Saves the basic and job fields under the old show flags, steps to the next category by
        // ordinal with wrap-around, and rebuilds. m_7856_ then detects the change and stores the
        // section data.
        onButtonClick();

        // 先保存当前表单数据
        saveBasicFieldsToBuilding();

        WorkspaceBuilding.BuildingCategory[] categories = WorkspaceBuilding.BuildingCategory.values();
        int nextIndex = (selectedCategory.ordinal() + 1) % categories.length;
        selectedCategory = categories[nextIndex];

        // 更新按钮显示
        if (categoryButton != null) {
            categoryButton.m_93666_(getCategoryDisplayName(selectedCategory));
        }

        // 重新创建表单以显示/隐藏对应字段
        this.m_7856_();
    }

    // 保存基础字段到 building
    private void saveBasicFieldsToBuilding() {
        // Copies the always-present fields into the building. For the job sections it also writes
        // job, held item, work time, shop mode and lunch break into specificData, changing an
        // existing map in place or installing a new one.
        if (buildingIdBox != null) {
            building.setBuildingId(buildingIdBox.m_94155_().trim());
        }
        if (buildingNameBox != null) {
            building.setBuildingName(buildingNameBox.m_94155_().trim());
        }
        if (priceBox != null) {
            try {
                String priceValue = priceBox.m_94155_().trim();
                if (!priceValue.isEmpty()) {
                    building.setPrice(Double.parseDouble(priceValue));
                }
            } catch (NumberFormatException e) {
                SimuPackMod.LOGGER.warn("Invalid price value in saveBasicFieldsToBuilding: {}", priceBox.m_94155_());
            }
        }
        if (descriptionBox != null) {
            building.setDescription(descriptionBox.m_94155_().trim());
        }
        if (authorBox != null) {
            building.setAuthor(authorBox.m_94155_().trim());
        }

        // 保存产业/商业数据
        if (showIndustryFields || showCommercialFields) {
            Map<String, Object> data = building.getSpecificData() instanceof Map ?
                    (Map<String, Object>) building.getSpecificData() : new HashMap<>();

            if (jobTypeBox != null) data.put("jobType", jobTypeBox.m_94155_().trim());
            if (jobNameBox != null) data.put("jobName", jobNameBox.m_94155_().trim());
            if (heldItemBox != null) data.put("heldItem", heldItemBox.m_94155_().trim());

            // Stored as integers through parseIntSafe, so an empty box stores 100 or 12000.
            if (workStartBox != null && workEndBox != null) {
                Map<String, Object> workTime = new HashMap<>();
                workTime.put("start", parseIntSafe(workStartBox.m_94155_().trim(), 100));
                workTime.put("end", parseIntSafe(workEndBox.m_94155_().trim(), 12000));
                data.put("workTime", workTime);
            }

            if (showCommercialFields && currentShopMode != null) {
                data.put("shopMode", currentShopMode.getId());
            }

            data.put("hasLunchBreak", hasLunchBreak);
            building.setSpecificData(data);
        }
    }

    /**
     * Stores every entry list into a copy of specificData: job fields and work time, recipes with
     * first-recipe legacy lists for industry, trades and buy trades when a shop is shown or they
     * are non-empty, then section extras. Boxes are read first so the lists match what is on
     * screen.
     */
    private void saveEntriesToBuilding() {
        // Scrape values from all UI components into their data entries
        saveCurrentEntriesData();
        saveCurrentRecipeData();
        saveAllRecipesData();

        Map<String, Object> data;

        // Try to get existing data or create new
        if (building.getSpecificData() instanceof Map) {
            // Copying the stored map keeps keys this screen does not write, such as data of a
            // hidden section. While the shop's rows are shown, an emptied trade list replaces the
            // stored one.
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

            // recipesList is empty only while the first recipe is processed, since each recipe is
            // added at the end of its pass; that limits the legacy lists to recipe one.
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
                        // An amount that does not parse, including an empty box, saves as 1.
                        material.put("count", Integer.parseInt(entry.amount));
                    } catch (NumberFormatException e) {
                        material.put("count", 1);
                    }
                    material.put("consume", entry.consume);
                    materials.add(material);

                    if (recipesList.isEmpty()) {
                        Map<String, Object> legacyMat = new HashMap<>(material);
                        // The legacy copy renames count to amount: {item, count: 3, consume: true}
                        // becomes {item, consume: true, amount: 3}.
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
                        product.put("randomRange", 0);
                    }
                    try {
                        product.put("probability", Double.parseDouble(entry.probability));
                    } catch (NumberFormatException e) {
                        product.put("probability", 1.0);
                    }
                    products.add(product);

                    if (recipesList.isEmpty()) {
                        // The legacy list holds the same map object as the recipe's product list.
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
        if (showCommercialFields || !tradeEntries.isEmpty()) {
            // With a shop shown, an empty list still writes an empty trades list, replacing any
            // stored trades.
            List<Map<String, Object>> trades = new ArrayList<>();
            for (TradeEntry entry : tradeEntries) {
                Map<String, Object> trade = new HashMap<>();
                trade.put("item", entry.item);
                try {
                    trade.put("buyPrice", Double.parseDouble(entry.buyPrice));
                } catch (NumberFormatException e) {
                    trade.put("buyPrice", 0);
                }
                try {
                    trade.put("sellPrice", Double.parseDouble(entry.sellPrice));
                } catch (NumberFormatException e) {
                    trade.put("sellPrice", 0);
                }
                try {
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
        if (showCommercialFields || !buyTradeEntries.isEmpty()) {
            List<Map<String, Object>> buyTrades = new ArrayList<>();
            for (BuyTradeEntry entry : buyTradeEntries) {
                Map<String, Object> trade = new HashMap<>();
                trade.put("item", entry.item);
                try {
                    // The display price is converted back to a base price before storing: 8.50 is
                    // stored as 10.0.
                    trade.put("buyPrice", Double.parseDouble(convertDisplayPriceToBasePrice(entry.buyPrice)));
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
                // Stored as an integer, with 101 when the box is empty.
                data.put("restockTime", parseIntSafe(restockIntervalBox.m_94155_().trim(), 101));
            }

            // Save shop mode
            data.put("shopMode", currentShopMode.getId());

            // Save lunch break
            data.put("hasLunchBreak", hasLunchBreak);

            // Save messages configuration
            data.put("messages", getCommercialMessages());
        }

        // Save industry-specific data - 午休、召怪事件、消息
        if (showIndustryFields) {
            // Save lunch break
            data.put("hasLunchBreak", hasLunchBreak);

            // Save spawn entity configuration
            if (spawnEntityEnabledButton != null) {
                // The type and count are stored even while spawning is off, so they come back when
                // it is turned on again.
                Map<String, Object> spawnEntity = new HashMap<>();
                spawnEntity.put("enabled", spawnEntityEnabled);
                spawnEntity.put("type", spawnEntityTypeBox != null ? spawnEntityTypeBox.m_94155_().trim() : "");
                spawnEntity.put("count", parseIntSafe(spawnEntityCountBox != null ? spawnEntityCountBox.m_94155_().trim() : "5", 5));
                data.put("spawnEntity", spawnEntity);
            }

            // Save messages configuration
            if (msgHiredBox != null) {
                // Replaces the whole messages map with the four industry messages; the message
                // boxes are read without null checks.
                Map<String, Object> messages = new HashMap<>();
                messages.put("hired", msgHiredBox.m_94155_().trim());
                messages.put("workComplete", msgWorkCompleteBox.m_94155_().trim());
                messages.put("chestFull", msgChestFullBox.m_94155_().trim());
                messages.put("xpGained", msgXpGainedBox.m_94155_().trim());
                data.put("messages", messages);
            }

        }

        // An empty map is not installed, so a building without stored data or job fields keeps its
        // current specificData.
        if (!data.isEmpty()) {
            building.setSpecificData(data);
        }
    }

    /**
     * 获取分类显示名称
     */
    private Component getCategoryDisplayName(WorkspaceBuilding.BuildingCategory category) {
        // A switch expression with no default, so every category constant needs a case here.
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
        // Writes the next tag straight to the building, wrapping after the last, and marks a click
        // so button tooltips pause for a second.
        onButtonClick();
        WorkspaceBuilding.PriceTag[] values = WorkspaceBuilding.PriceTag.values();
        int currentIndex = building.getPriceTag().ordinal();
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
        // Steps the same way as the other tags but does not call onButtonClick, so tooltips are
        // not paused after it.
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
        // A missing ID or name box reads as empty and fails; a missing price box reads as 0 and
        // passes the price check.
        String buildingName = buildingNameBox != null ? buildingNameBox.m_94155_().trim() : "";
        String priceStr = priceBox != null ? priceBox.m_94155_().trim() : "0";

        if (buildingId.isEmpty() || buildingName.isEmpty()) {
            return false;
        }

        // 3. 检查ID格式
        if (!BUILDING_ID_PATTERN.matcher(buildingId).matches()) {
            // The box filter already limits the ID to letters and digits, so this adds only the
            // leading-letter rule.
            return false;
        }

        // 4. 检查ID唯一性
        if (!(building.getBuildingId() != null && building.getBuildingId().equals(buildingId))) {
            // Uniqueness is checked only when the ID differs from the building's stored ID, so
            // re-saving keeps its own ID. Renaming mill to bakery fails if bakery already exists
            // in the pack.
            if (WorkspaceManager.getInstance().isBuildingIdExists(pack, buildingId)) {
                return false;
            }
        }

        // 5. 检查价格
        try {
            // Any parsable non-negative number passes, including 0 and decimals such as 12.5.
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
            // Not read-only: this copies the current recipe's boxes into its entries.
            // updateButtonStates and ConfirmButton both call validateInput, so the copy also
            // happens whenever they do.
            saveCurrentRecipeData();
            for (RecipeEntry recipe : recipes) {
                if (recipe.recipeName == null || recipe.recipeName.isEmpty()) {
                    return false;
                }
                for (MaterialEntry entry : recipe.materials) {
                    // Uses the box when there is one and the stored field otherwise, so recipes
                    // with no widgets are checked by their saved text.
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
                        // randomRange must be at least baseAmount: base 1 with range 1 passes,
                        // base 3 with range 2 fails, and text that does not parse fails too.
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
            if (msgHiredBox == null || msgHiredBox.m_94155_().trim().isEmpty()) return false;
            if (msgWorkCompleteBox == null || msgWorkCompleteBox.m_94155_().trim().isEmpty()) return false;
            if (msgChestFullBox == null || msgChestFullBox.m_94155_().trim().isEmpty()) return false;
            if (msgXpGainedBox == null || msgXpGainedBox.m_94155_().trim().isEmpty()) return false;
        }

        if (showCommercialFields) {
            // Must be a parsable int. The box filter already limits it to 10 digits, so this
            // rejects an empty box or a value such as 9999999999 that exceeds int.
            if (restockIntervalBox == null || restockIntervalBox.m_94155_().trim().isEmpty()) return false;
            try {
                Integer.parseInt(restockIntervalBox.m_94155_().trim());
            } catch (NumberFormatException e) {
                return false;
            }
            // 同步当前正在编辑的交易数据
            saveCurrentEntriesData();
            
            // 玩家购买需要检查售价（NPC卖给玩家）
            for (TradeEntry entry : tradeEntries) {
                // These checks read entry fields that saveCurrentEntriesData has just refreshed
                // from the boxes. That call also writes restockTime into specificData, so
                // validating a shop changes stored data.
                if (entry.item == null || entry.item.isEmpty()) return false;
                // 检查售价是否为正数（玩家购买时使用）
                if (entry.sellPrice == null || entry.sellPrice.isEmpty()) return false;
                try {
                    double sellPrice = Double.parseDouble(entry.sellPrice);
                    // A sell price of 0, the new-trade default, fails; it must be strictly
                    // positive.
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
                    // Checked on the display price; any positive value passes.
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
        // validateInput copies widget text into entries as a side effect, so this call also keeps
        // the entries in step with the boxes.
        if (confirmButton != null) {
            confirmButton.f_93623_ = validateInput();
        }
    }

    /**
     * Writes basic and job fields into the building, replaces specificData through
     * saveIndustryData or saveCommercialData, saves the structure, rebuilds the dependency list,
     * and then saves the building. The dependency scan must run before clearSelection, because it
     * chooses between the world and structure.nbt by hasSelection.
     */
    private void saveAndClose() {
        // 检查是否选择了建筑范围（仅针对新建筑）
        if (isNewBuilding && !building.hasSelection()) {
            // Shown as an overlay message; the screen stays open so the area can still be
            // selected.
            Minecraft.m_91087_().f_91065_.m_93076_()
                    .m_93785_(Component.m_237115_("simupack.gui.workspace.building_info.no_selection"));
            return; // 不保存，不关闭
        }

        // These boxes are read without null checks; createWidgets creates all five on every build.
        building.setBuildingId(buildingIdBox.m_94155_().trim());
        building.setBuildingName(buildingNameBox.m_94155_().trim());
        building.setCategory(selectedCategory);
        
        // 保存价格
        try {
            // An empty box also lands in the catch and keeps the old price with a warning, though
            // validateInput has already required a parsable price.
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
            if (jobTypeBox != null) {
                building.setJobType(jobTypeBox.m_94155_().trim());
            }
            if (jobNameBox != null) {
                building.setJobName(jobNameBox.m_94155_().trim());
            }
            // Lunch break is also copied onto the building object itself, not only into
            // specificData.
            building.setHasLunchBreak(hasLunchBreak);
            if (heldItemBox != null) {
                building.setHeldItem(heldItemBox.m_94155_().trim());
            }
        }
        
        // 保存商业建筑的商店模式
        if (showCommercialFields) {
            building.setShopMode(currentShopMode.getId());
        }

        // 根据建筑分类保存特定字段
        if (selectedCategory == WorkspaceBuilding.BuildingCategory.INDUSTRY && showIndustryFields) {
            // saveIndustryData replaces specificData with a new map holding only the industry
            // keys.
            saveIndustryData();
        }
        // saveCommercialData also replaces specificData. For other categories, specificData keeps
        // whatever earlier rebuilds stored.
        if (selectedCategory == WorkspaceBuilding.BuildingCategory.COMMERCIAL && showCommercialFields) {
            // 保存当前显示的交易条目和材料条目
            saveCurrentEntriesData();
            saveCommercialData();
        }

        // 如果选择了范围，保存结构NBT
        if (building.hasSelection()) {
            // The structure is captured only when an area is selected; otherwise the earlier
            // structure.nbt stays in place.
            saveStructureNBT();
        }

        // 重新计算模组依赖（在保存所有配置后，扫描结构方块和所有物品字段）
        recalculateModDependencies();
        // Runs after the dependency scan, which needs the selection to decide what to scan.
        building.clearSelection();

        // The only place this screen persists the building through WorkspaceManager.
        WorkspaceManager.getInstance().saveBuilding(pack, building);
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * 保存工业建筑数据，支持多配方
     */
    private void saveIndustryData() {
        // Builds specificData from scratch in insertion order: identity, job, work time, recipes
        // with legacy lists, spawn entity, lunch break and messages. Keys not written here, such
        // as trades or shop data, are dropped. It needs the industry boxes to exist; the job,
        // spawn and message boxes are read without null checks.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("buildingId", building.getBuildingId());
        data.put("buildingName", building.getBuildingName());
        data.put("jobType", jobTypeBox.m_94155_().trim());
        data.put("jobName", jobNameBox.m_94155_().trim());
        data.put("heldItem", heldItemBox != null ? heldItemBox.m_94155_().trim() : "");
        
        // 工作时间
        Map<String, Object> workTime = new LinkedHashMap<>();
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
        
        // The first pass fills the legacy lists as well, because recipesList is still empty while
        // recipe one is processed.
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
                    Map<String, Object> legacyMat = new LinkedHashMap<>(material);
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
                if (entry.ignoreMultiplier) {
                    // Written only when set; loadRecipes reads an absent key as false.
                    product.put("ignoreMultiplier", true);
                }
                products.add(product);
                
                // 兼容旧格式：第一个配方的产出也添加到legacy products
                if (recipesList.isEmpty()) {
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
            data.put("materials", legacyMaterials);
        }
        if (!legacyProducts.isEmpty()) {
            data.put("products", legacyProducts);
        }

        // 特殊效果 - 生成实体配置
        Map<String, Object> spawnEntity = new LinkedHashMap<>();
        // The flag the toggle keeps, not the button label, which is translated.
        spawnEntity.put("enabled", spawnEntityEnabled);
        // Stored even when spawning is off, so the values are kept for later.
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

        // Dependencies found here are only added; saveAndClose clears and recomputes them all
        // afterwards.
        building.setSpecificData(data);
        
        // 检查物品字段中的模组依赖
        checkAndAddModDependenciesFromItems();
    }

    /**
     * 保存商业建筑数据
     */
    private void saveCommercialData() {
        // Builds specificData from scratch for a shop: identity, job and work time, restock time,
        // linkage flag and materials, trades with requirements, buy trades, lunch break and
        // messages. Keys not written here, such as recipes or spawn data, are dropped.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("buildingId", building.getBuildingId());
        data.put("buildingName", building.getBuildingName());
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
            // Boxes are copied here again so the materials reflect the screen even when called
            // without a prior copy.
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
                // Rows with a blank item are dropped; if none remain, no materials key is written
                // at all.
                if (entry.item != null && !entry.item.isEmpty()) {
                    Map<String, Object> material = new LinkedHashMap<>();
                    material.put("item", entry.item); // 材料物品
                    try {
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
            // Requirement boxes are copied only when they are shown, which matches the rule used
            // below to save them.
            if (requireMaterialsForSale && entry.requireMaterial) {
                for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                    if (matReq.materialIdBox != null) matReq.materialId = matReq.materialIdBox.m_94155_().trim();
                    if (matReq.countBox != null) matReq.count = matReq.countBox.m_94155_().trim();
                }
            }
        }
        
        List<Map<String, Object>> trades = new ArrayList<>();
        for (TradeEntry entry : tradeEntries) {
            Map<String, Object> trade = new LinkedHashMap<>();
            trade.put("item", entry.item); // 商品物品
            try {
                trade.put("buyPrice", Double.parseDouble(entry.buyPrice)); // 商品收购价
            } catch (NumberFormatException e) {
                trade.put("buyPrice", 0.0);
            }
            try {
                trade.put("sellPrice", Double.parseDouble(entry.sellPrice)); // 商品售价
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
                // Only requirements with a material ID are kept, and a count that does not parse
                // saves as 1.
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
                // A display price of 8.50 becomes a base of 10, stored as 10.0; unparsable text
                // falls through to 0.0.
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
        data.put("messages", getCommercialMessages());

        building.setSpecificData(data);
        
        // 检查物品字段中的模组依赖
        checkAndAddModDependenciesFromItems();
    }

    /**
     * 商业建筑消息配置
     */
    private Map<String, Object> getCommercialMessages() {
        // Includes only boxes that exist, so a building never built as a shop yields an empty
        // messages map.
        Map<String, Object> messages = new LinkedHashMap<>();
        if (msgWelcomeBox != null) messages.put("welcome", msgWelcomeBox.m_94155_().trim());
        if (msgNoStockBox != null) messages.put("noStock", msgNoStockBox.m_94155_().trim());
        if (msgRestockedBox != null) messages.put("restocked", msgRestockedBox.m_94155_().trim());
        if (msgWorkStartBox != null) messages.put("workStart", msgWorkStartBox.m_94155_().trim());
        if (msgWorkEndBox != null) messages.put("workEnd", msgWorkEndBox.m_94155_().trim());
        if (msgNoMaterialsBox != null) messages.put("noMaterials", msgNoMaterialsBox.m_94155_().trim());
        return messages;
    }

    /**
     * 强化的整数解析：支持小数转整数，失败返回默认值
     */
    private int parseIntSafe(String value, int defaultValue) {
        // Truncates at the first point: 12.7 gives 12. An empty string uses the default, and so
        // does .5, since the empty part before the point does not parse.
        if (value == null || value.isEmpty()) return defaultValue;
        try {
            // 如果包含小数点，转换为整数
            if (value.contains(".")) {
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
            // Covers recipe materials and products and the trade and buy-trade items. Held items,
            // shop materials and requirement materials are left to recalculateModDependencies.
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
        // The text before the first colon is the mod ID: examplemod:gear gives examplemod, while
        // gear with no colon counts as minecraft and is skipped. Block palette names from
        // structure.nbt pass through here too.
        if (itemId == null || itemId.isEmpty()) return;            // 空值检查
        
        // 从物品ID中提取模组ID
        String modid;
        if (itemId.contains(":")) {
            modid = itemId.substring(0, itemId.indexOf(':'));
        } else {
            modid = "minecraft";  // 默认 minecraft
        }
        
        if (modid.equals("minecraft")) return;                     // 跳过 minecraft
        
        // 获取模组版本
        String version = getModVersion(modid);
        // getModVersion never returns null: a mod it cannot find is recorded at version 1.0.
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
        // The building's own held item, saved above for industry and commercial buildings.
        if ((showIndustryFields || showCommercialFields) && building.getHeldItem() != null && !building.getHeldItem().isEmpty()) {
            allItems.add(building.getHeldItem());
        }
        // Only the shown section's lists are scanned, and the Set removes duplicate IDs before the
        // lookups.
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
            addModDependencyFromItem(itemId);
        }
    }

    // 扫描结构方块中的模组依赖
    private void scanStructureBlocksForModDependencies() {
        // The world is scanned only with mc.f_91073_ and two corners; without a selection the
        // saved structure is read instead.
        Minecraft mc = Minecraft.m_91087_();
        // Without a selection, this reads structure.nbt from the building directory and feeds each
        // palette entry's Name through addModDependencyFromItem. Any failure, such as a missing
        // file, ends the scan with whatever was added so far.
        if (!building.hasSelection()) {
            // Saved again without a new area: the blocks are the saved structure's palette.
            try {
                ListTag palette = NbtIo.m_128937_(WorkspaceManager.getInstance().getBuildingDir(pack, building)
                        .resolve("structure.nbt").toFile()).m_128437_("palette", 10);
                for (int i = 0; i < palette.size(); i++) {
                    addModDependencyFromItem(palette.m_128728_(i).m_128461_("Name"));
                }
            } catch (Exception e) {
                // No structure saved yet.
            }
            return;
        }
        if (mc.f_91073_ == null) {
            return;
        }
        
        BlockPos pos1 = building.getPos1();
        BlockPos pos2 = building.getPos2();
        
        if (pos1 == null || pos2 == null) {
            return;
        }
        
        // Corners may be given in any order; the min and max per axis give the inclusive box.
        int minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
        int minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        int minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
        int maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
        int maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
        int maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
        
        // 遍历所有方块
        for (int x = minX; x <= maxX; x++) {
            // Visits every block in the box, so a 10 × 5 × 10 area means 500 lookups, and each
            // non-minecraft block calls addModDependency again for its mod.
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = mc.f_91073_.m_8055_(pos);
                    Block block = state.m_60734_();
                    
                    // 获取方块所属的模组ID
                    var blockKey = BuiltInRegistries.f_256975_.m_7981_(block);
                    String modId = blockKey.m_135827_();
                    
                    // 跳过 minecraft 默认模组
                    if (!modId.equals("minecraft")) {
                        // 获取模组版本
                        String version = getModVersion(modId);
                        if (version != null) {
                            WorkspaceBuilding.ModDependency dep = new WorkspaceBuilding.ModDependency(modId, version);
                            building.addModDependency(dep);
                        }
                    }
                }
            }
        }
    }

    // 获取模组版本
    private String getModVersion(String modid) {
        try {
            // ModList.get().getModContainerById() 返回 Optional<ModContainer>
            return ModList.get().getModContainerById(modid)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("1.0");
        } catch (Exception e) {
            return "1.0";
        }
    }

    /**
     * Captures the selected box from the client world into structure.nbt. It does nothing without
     * a world, a selection or both corners.
     */
    private void saveStructureNBT() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !building.hasSelection()) {
            return;
        }
        
        BlockPos pos1 = building.getPos1();
        BlockPos pos2 = building.getPos2();
        
        if (pos1 == null || pos2 == null) {
            return;
        }
        
        // Corners (0, 64, 0) and (9, 60, 4) give a minimum of (0, 60, 0) and a size of (10, 5, 5),
        // with both ends inclusive.
        BlockPos minPos = new BlockPos(
            Math.min(pos1.m_123341_(), pos2.m_123341_()),
            Math.min(pos1.m_123342_(), pos2.m_123342_()),
            Math.min(pos1.m_123343_(), pos2.m_123343_())
        );
        
        Vec3i size = new Vec3i(
            Math.abs(pos2.m_123341_() - pos1.m_123341_()) + 1,
            Math.abs(pos2.m_123342_() - pos1.m_123342_()) + 1,
            Math.abs(pos2.m_123343_() - pos1.m_123343_()) + 1
        );
        
        // 创建结构模板
        StructureTemplate template = new StructureTemplate();
        template.m_163802_(mc.f_91073_, minPos, size, true, null);
        
        // 保存NBT文件
        Path buildingDir = WorkspaceManager.getInstance().getBuildingDir(pack, building);
        Path nbtFile = buildingDir.resolve("structure.nbt");
        
        // Failures are only logged; saveAndClose still saves the building and closes.
        try {
            Files.createDirectories(buildingDir);
            CompoundTag nbt = template.m_74618_(new CompoundTag());
            NbtIo.m_128944_(nbt, nbtFile.toFile());
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to save structure NBT", e);
        }
    }

    /**
     * Draws the background, widgets, title and size line, then labels for each row using the same
     * row counting as createWidgets, so a row added or removed there must be mirrored here. The
     * panel, the dropdowns and finally the tooltips are drawn last.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 先渲染背景
        this.m_280273_(graphics);
        
        // 调用 super.render() 会自动处理 addRenderableWidget 的组件渲染
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        
        // 标题
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
        
        // 显示建筑尺寸提示（如果已选择范围）
        if (building.getSize() != null) {
            Component sizeComp = Component.m_237110_("simupack.gui.workspace.building_info.size", building.getSize());
            String sizeText = sizeComp.getString();
            // 使用黄色显示，比较醒目
            graphics.m_280137_(this.f_96547_, sizeText, this.f_96543_ / 2, 35, 0xFFFF55);
        }
        
        // Matches startX in m_7856_, so labels and fields share one column.
        int leftX = this.f_96543_ / 2 - 145; // 左侧标签对齐左边
        int startY = 50; // 基础起始Y位置
        
        // 使用渲染计数器来动态计算每个标签的行位置
        int renderIndex = 0;
        
        // 选择建筑标签
        drawLabel(graphics, "simupack.gui.workspace.building_info.select_building", leftX, startY, renderIndex++);
        
        // 基础信息字段标签
        String[] baseLabels = {
            "simupack.gui.workspace.building_info.category",
            "simupack.gui.workspace.building_info.building_id",
            "simupack.gui.workspace.building_info.building_name",
            "simupack.gui.workspace.building_info.price",
            "simupack.gui.workspace.building_info.description",
            "simupack.gui.workspace.building_info.author"
        };
        // Rows 1 to 6 cover the category and the five text fields, in the same order as the
        // widgets.
        for (String label : baseLabels) {
            drawLabel(graphics, label, leftX, startY, renderIndex++);
        }
        
        // 建筑标签按钮
        drawLabel(graphics, "simupack.gui.workspace.building_info.price_tag", leftX, startY, renderIndex++);
        drawLabel(graphics, "simupack.gui.workspace.building_info.material_tag", leftX, startY, renderIndex++);
        drawLabel(graphics, "simupack.gui.workspace.building_info.stage_tag", leftX, startY, renderIndex++);
        
        // 根据模式显示不同的字段标签
        if (showIndustryFields) {
            // 工业类字段标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_type", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_name", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.held_item", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_start", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_end", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.lunch_break", leftX, startY, renderIndex++);
            // Labels the recipe switch row, row 16.
            drawLabel(graphics, "simupack.gui.workspace.building_info.config_recipe", leftX, startY, renderIndex++);
            
            // 配方相关标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.recipe_id", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.recipe_name", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.recipe_held_item", leftX, startY, renderIndex++);
            
            RecipeEntry currentRecipe = (currentRecipeIndex < recipes.size()) ? recipes.get(currentRecipeIndex) : null;
            if (currentRecipe != null) {
                // Skips the add-material button's row.
                renderIndex++; // 标题或者间隔
                
                // 材料列表标签
                for (int i = 0; i < currentRecipe.materials.size(); i++) {
                    drawLabel(graphics, "simupack.gui.workspace.building_info.material_index", leftX, startY, renderIndex++, i + 1);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.material_requirement", leftX, startY, renderIndex++);
                }
                
                // Skips the add-product button's row.
                renderIndex++; // 标题或者间隔
                
                // 产品列表标签
                for (int i = 0; i < currentRecipe.products.size(); i++) {
                    drawLabel(graphics, "simupack.gui.workspace.building_info.product_index", leftX, startY, renderIndex++, i + 1);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.product_amount", leftX, startY, renderIndex++);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.product_probability", leftX, startY, renderIndex++);
                }
            }
            
            // 生成实体字段标签
            String[] spawnEntityLabels = {
                "simupack.gui.workspace.building_info.spawn_entity",
                "simupack.gui.workspace.building_info.entity_type",
                "simupack.gui.workspace.building_info.entity_count",
                "", // 空行
                "simupack.gui.workspace.building_info.msg_hired",
                "simupack.gui.workspace.building_info.msg_complete",
                "simupack.gui.workspace.building_info.msg_full",
                "simupack.gui.workspace.building_info.msg_xp"
            };
            // The empty entry keeps the spacer row that createWidgets leaves before the messages.
            for (String label : spawnEntityLabels) {
                if (!label.isEmpty()) {
                    drawLabel(graphics, label, leftX, startY, renderIndex++);
                } else {
                    renderIndex++; // 跳过空行
                }
            }
        }
        
        if (showCommercialFields) {
            // 商业类字段标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_type", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_name", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.held_item", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_start", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_end", leftX, startY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.lunch_break", leftX, startY, renderIndex++);
            
            // Shop mode, restock interval and the linkage toggle take rows 16 to 18, after the six
            // job rows.
            String[] commercialLabels = {
                "simupack.gui.workspace.building_info.shop_mode",
                "simupack.gui.workspace.building_info.restock_interval",
                "simupack.gui.workspace.building_info.require_materials"
            };
            for (String label : commercialLabels) {
                drawLabel(graphics, label, leftX, startY, renderIndex++);
            }
            
            // 商业库存材料标签
            if (requireMaterialsForSale) {
                drawLabel(graphics, "simupack.gui.workspace.building_info.section.commercial_materials", leftX, startY, renderIndex++);
                // The section label above sits on the empty row that createWidgets leaves; this
                // skip is the add-material button's row.
                renderIndex++; // 跳过空行
                
                for (int i = 0; i < commercialMaterialEntries.size(); i++) {
                    drawLabel(graphics, "simupack.gui.workspace.building_info.material_index", leftX, startY, renderIndex++, i + 1);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.min_stock_consume", leftX, startY, renderIndex++);
                }
            }
            
            // 出售交易配置标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.section.sell_trades", leftX, startY, renderIndex++);
            // Skips the add-trade button's row; the section label above sits on the spacer row.
            renderIndex++; // 跳过空行
            
            for (int i = 0; i < tradeEntries.size(); i++) {
                TradeEntry entry = tradeEntries.get(i);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_index", leftX, startY, renderIndex++, i + 1);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_prices", leftX, startY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_stock", leftX, startY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_options", leftX, startY, renderIndex++);
                
                // 材料需求列表（如果启用配方跟卖）
                if (requireMaterialsForSale && entry.requireMaterial) {
                    // Skips the add-requirement button's row.
                    renderIndex++; // 空行
                    for (int j = 0; j < entry.materialRequirements.size(); j++) {
                        drawLabel(graphics, "simupack.gui.workspace.building_info.required_material", leftX, startY, renderIndex++);
                        drawLabel(graphics, "simupack.gui.workspace.building_info.material_amount", leftX, startY, renderIndex++);
                    }
                }
            }
            
            // 收购交易配置标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.section.buy_trades", leftX, startY, renderIndex++);
            // Skips the add-buy-trade button's row.
            renderIndex++; // 跳过空行
            
            for (int i = 0; i < buyTradeEntries.size(); i++) {
                drawLabel(graphics, "simupack.gui.workspace.building_info.buy_trade_item", leftX, startY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.buy_trade_price", leftX, startY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.buy_trade_max", leftX, startY, renderIndex++);
            }
            
            // 消息编辑标签 (below the empty row createWidgets leaves before the message boxes)
            renderIndex++;
            String[] messageLabels = {
                "simupack.gui.workspace.building_info.msg_welcome",
                "simupack.gui.workspace.building_info.msg_no_stock",
                "simupack.gui.workspace.building_info.msg_restocked",
                "simupack.gui.workspace.building_info.msg_work_start",
                "simupack.gui.workspace.building_info.msg_work_end",
                "simupack.gui.workspace.building_info.msg_no_materials"
            };
            for (String label : messageLabels) {
                drawLabel(graphics, label, leftX, startY, renderIndex++);
            }
        }
        
        // 背景渲染时使用相同的 visibleRows 值
        int bgX = leftX - 5;
        int bgY = startY - 5;
        int bgWidth = 320;
        // The panel starts 5 pixels above startY and is visibleRows rows plus 10 tall. Being 320
        // wide from leftX − 5, it reaches the scroll buttons' right edge at leftX + 315.
        int bgHeight = visibleRows * ROW_HEIGHT + 10;
        graphics.m_280509_(bgX, bgY, (bgX + bgWidth), (bgY + bgHeight), 0x33000000);
        
        // 第一步：渲染所有物品搜索框的下拉列表（确保显示在所有控件之上）
        renderAllItemSearchDropdowns(graphics, mouseX, mouseY);
        
        // 第二步：渲染所有Tooltip（在所有组件和下拉列表之上，确保鼠标悬停时能显示）
        renderAllTooltips(graphics, mouseX, mouseY);
    }

    /**
     * 渲染所有组件的Tooltip（必须在最后调用，确保在所有组件和下拉列表之上）
     */
    private void renderAllTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // 基础信息字段
        renderTooltipForEditBox(graphics, mouseX, mouseY, buildingIdBox, "building_id");
        // Each helper shows a tooltip only for a widget whose f_93624_ is set and that is under
        // the mouse. Text fields also require that no tracked box has focus, and buttons require
        // no click within the last second.
        renderTooltipForEditBox(graphics, mouseX, mouseY, buildingNameBox, "building_name");
        renderTooltipForEditBox(graphics, mouseX, mouseY, priceBox, "price");
        renderTooltipForEditBox(graphics, mouseX, mouseY, descriptionBox, "description");
        renderTooltipForEditBox(graphics, mouseX, mouseY, authorBox, "author");
        
        // 建筑标签按钮
        renderTooltipForButton(graphics, mouseX, mouseY, priceTagButton, "price_tag");
        renderTooltipForButton(graphics, mouseX, mouseY, materialTagButton, "material_tag");
        renderTooltipForButton(graphics, mouseX, mouseY, stageTagButton, "stage_tag");
        
        // 工业类字段
        renderTooltipForEditBox(graphics, mouseX, mouseY, jobTypeBox, "job_type");
        renderTooltipForEditBox(graphics, mouseX, mouseY, jobNameBox, "job_name");
        renderTooltipForItemSearchField(graphics, mouseX, mouseY, heldItemBox, "held_item");
        renderTooltipForEditBox(graphics, mouseX, mouseY, workStartBox, "work_start");
        renderTooltipForEditBox(graphics, mouseX, mouseY, workEndBox, "work_end");
        renderTooltipForButton(graphics, mouseX, mouseY, hasLunchBreakButton, "lunch_break");
        
        // 商业类字段
        renderTooltipForButton(graphics, mouseX, mouseY, shopModeButton, "shop_mode");
        renderTooltipForEditBox(graphics, mouseX, mouseY, restockIntervalBox, "restock_interval");
        renderTooltipForButton(graphics, mouseX, mouseY, requireMaterialsForSaleButton, "require_materials");
        renderTooltipForButton(graphics, mouseX, mouseY, spawnEntityEnabledButton, "spawn_entity");
        
        // 配方管理按钮
        renderTooltipForButton(graphics, mouseX, mouseY, addRecipeButton, "add_recipe");
        renderTooltipForButton(graphics, mouseX, mouseY, deleteRecipeButton, "delete_recipe");
        
        // 配方相关字段
        if (currentRecipeIndex < recipes.size()) {
            RecipeEntry entry = recipes.get(currentRecipeIndex);
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.recipeIdBox, "recipe_id");
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.recipeNameBox, "recipe_name");
            renderTooltipForItemSearchField(graphics, mouseX, mouseY, entry.heldItemBox, "recipe_held_item");
            
            // 材料列表
            for (MaterialEntry matEntry : entry.materials) {
                renderTooltipForItemSearchField(graphics, mouseX, mouseY, matEntry.itemBox, "material_item");
                renderTooltipForEditBox(graphics, mouseX, mouseY, matEntry.amountBox, "material_amount");
                renderTooltipForButton(graphics, mouseX, mouseY, matEntry.consumeButton, "material_consume");
            }
            
            // 产物列表
            for (ProductEntry prodEntry : entry.products) {
                renderTooltipForItemSearchField(graphics, mouseX, mouseY, prodEntry.itemBox, "product_item");
                renderTooltipForEditBox(graphics, mouseX, mouseY, prodEntry.baseAmountBox, "product_base");
                renderTooltipForEditBox(graphics, mouseX, mouseY, prodEntry.randomRangeBox, "product_max");
                renderTooltipForEditBox(graphics, mouseX, mouseY, prodEntry.probabilityBox, "product_prob");
                renderTooltipForButton(graphics, mouseX, mouseY, prodEntry.ignoreMultiplierButton, "ignore_multiplier");
            }
        }
        
        // 商业材料需求列表
        for (CommercialMaterialEntry entry : commercialMaterialEntries) {
            renderTooltipForItemSearchField(graphics, mouseX, mouseY, entry.itemBox, "commercial_material");
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.minStockBox, "min_stock");
            renderTooltipForButton(graphics, mouseX, mouseY, entry.consumeButton, "material_consume_commercial");
        }
        
        // 出售交易列表
        for (TradeEntry entry : tradeEntries) {
            renderTooltipForItemSearchField(graphics, mouseX, mouseY, entry.itemBox, "trade_item");
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.sellPriceBox, "trade_sell_price");
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.maxStockBox, "trade_max_stock");
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.restockAmountBox, "trade_restock");
            renderTooltipForButton(graphics, mouseX, mouseY, entry.retailButton, "trade_retail_wholesale");
            renderTooltipForButton(graphics, mouseX, mouseY, entry.requireMaterialButton, "trade_require_mat");
            
            // 材料需求列表
            for (MaterialRequirementEntry reqEntry : entry.materialRequirements) {
                renderTooltipForItemSearchField(graphics, mouseX, mouseY, reqEntry.materialIdBox, "material_req_item");
                renderTooltipForEditBox(graphics, mouseX, mouseY, reqEntry.countBox, "material_req_count");
            }
        }
        
        // 收购交易列表
        for (BuyTradeEntry entry : buyTradeEntries) {
            renderTooltipForItemSearchField(graphics, mouseX, mouseY, entry.itemBox, "buy_trade_item");
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.buyPriceBox, "buy_trade_price");
            renderTooltipForEditBox(graphics, mouseX, mouseY, entry.maxBuyAmountBox, "buy_trade_max");
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While any item dropdown is open, the delta goes only to the dropdown under the mouse, if
        // any, and the form does not scroll. Otherwise a positive delta scrolls up one row and a
        // negative one down. The event is always reported as handled.
        if (isAnyDropdownVisible()) {
            handleItemSearchDropdownScroll(mouseX, mouseY, delta);
            return true;
        }

        if (delta > 0) {
            scroll(-1);
        } else if (delta < 0) {
            scroll(1);
        }
        return true;
    }

    /**
     * Reports whether the top-level held item field or any recipe, shop material, trade, trade
     * material or buy-trade item field has its dropdown open: the fields that
     * handleItemSearchDropdownScroll serves.
     */
    private boolean isAnyDropdownVisible() {
        for (RecipeEntry recipe : recipes) {
            if (recipe.heldItemBox != null && recipe.heldItemBox.isDropdownVisible()) return true;
            for (MaterialEntry entry : recipe.materials) {
                if (entry.itemBox != null && entry.itemBox.isDropdownVisible()) return true;
            }
            for (ProductEntry entry : recipe.products) {
                if (entry.itemBox != null && entry.itemBox.isDropdownVisible()) return true;
            }
        }
        for (CommercialMaterialEntry entry : commercialMaterialEntries) {
            if (entry.itemBox != null && entry.itemBox.isDropdownVisible()) return true;
        }
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null && entry.itemBox.isDropdownVisible()) return true;
            for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                if (matReq.materialIdBox != null && matReq.materialIdBox.isDropdownVisible()) return true;
            }
        }
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null && entry.itemBox.isDropdownVisible()) return true;
        }
        if (heldItemBox != null && heldItemBox.isDropdownVisible()) return true;
        return false;
    }

    private boolean handleItemSearchDropdownScroll(double mouseX, double mouseY, double delta) {
        // The first match wins, in this order: each recipe's held item, materials and products,
        // then shop materials, trades with their requirements, buy trades, and the building's held
        // item. Returns false when the mouse is over none of them.
        for (RecipeEntry recipe : recipes) {
            if (recipe.heldItemBox != null && recipe.heldItemBox.isMouseOverDropdown(mouseX, mouseY)) {
                return recipe.heldItemBox.handleDropdownScroll(delta);
            }
            for (MaterialEntry entry : recipe.materials) {
                if (entry.itemBox != null && entry.itemBox.isMouseOverDropdown(mouseX, mouseY)) {
                    return entry.itemBox.handleDropdownScroll(delta);
                }
            }
            for (ProductEntry entry : recipe.products) {
                if (entry.itemBox != null && entry.itemBox.isMouseOverDropdown(mouseX, mouseY)) {
                    return entry.itemBox.handleDropdownScroll(delta);
                }
            }
        }
        for (CommercialMaterialEntry entry : commercialMaterialEntries) {
            if (entry.itemBox != null && entry.itemBox.isMouseOverDropdown(mouseX, mouseY)) {
                return entry.itemBox.handleDropdownScroll(delta);
            }
        }
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null && entry.itemBox.isMouseOverDropdown(mouseX, mouseY)) {
                return entry.itemBox.handleDropdownScroll(delta);
            }
            for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                if (matReq.materialIdBox != null && matReq.materialIdBox.isMouseOverDropdown(mouseX, mouseY)) {
                    return matReq.materialIdBox.handleDropdownScroll(delta);
                }
            }
        }
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null && entry.itemBox.isMouseOverDropdown(mouseX, mouseY)) {
                return entry.itemBox.handleDropdownScroll(delta);
            }
        }
        if (heldItemBox != null && heldItemBox.isMouseOverDropdown(mouseX, mouseY)) {
            return heldItemBox.handleDropdownScroll(delta);
        }
        return false;
    }

    @Override
    public void m_86600_() {
        // Passes m_94120_ to every text box and item field the screen holds a reference to, then
        // re-runs validation, which also copies widget text into the entries.
        super.m_86600_();

        if (buildingIdBox != null) buildingIdBox.m_94120_();
        if (buildingNameBox != null) buildingNameBox.m_94120_();
        if (priceBox != null) priceBox.m_94120_();
        if (descriptionBox != null) descriptionBox.m_94120_();
        if (authorBox != null) authorBox.m_94120_();

        if (jobTypeBox != null) jobTypeBox.m_94120_();
        if (jobNameBox != null) jobNameBox.m_94120_();
        if (heldItemBox != null) heldItemBox.m_94120_();
        if (workStartBox != null) workStartBox.m_94120_();
        if (workEndBox != null) workEndBox.m_94120_();

        for (RecipeEntry recipe : recipes) {
            if (recipe.recipeIdBox != null) recipe.recipeIdBox.m_94120_();
            if (recipe.recipeNameBox != null) recipe.recipeNameBox.m_94120_();
            if (recipe.heldItemBox != null) recipe.heldItemBox.m_94120_();
            for (MaterialEntry entry : recipe.materials) {
                if (entry.itemBox != null) entry.itemBox.m_94120_();
                if (entry.amountBox != null) entry.amountBox.m_94120_();
            }
            for (ProductEntry entry : recipe.products) {
                if (entry.itemBox != null) entry.itemBox.m_94120_();
                if (entry.baseAmountBox != null) entry.baseAmountBox.m_94120_();
                if (entry.randomRangeBox != null) entry.randomRangeBox.m_94120_();
                if (entry.probabilityBox != null) entry.probabilityBox.m_94120_();
            }
        }

        if (spawnEntityTypeBox != null) spawnEntityTypeBox.m_94120_();
        if (spawnEntityCountBox != null) spawnEntityCountBox.m_94120_();

        if (msgHiredBox != null) msgHiredBox.m_94120_();
        if (msgWorkCompleteBox != null) msgWorkCompleteBox.m_94120_();
        if (msgChestFullBox != null) msgChestFullBox.m_94120_();
        if (msgXpGainedBox != null) msgXpGainedBox.m_94120_();

        if (restockIntervalBox != null) restockIntervalBox.m_94120_();
        for (CommercialMaterialEntry entry : commercialMaterialEntries) {
            if (entry.itemBox != null) entry.itemBox.m_94120_();
            if (entry.minStockBox != null) entry.minStockBox.m_94120_();
        }
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null) entry.itemBox.m_94120_();
            if (entry.buyPriceBox != null) entry.buyPriceBox.m_94120_();
            if (entry.sellPriceBox != null) entry.sellPriceBox.m_94120_();
            if (entry.maxStockBox != null) entry.maxStockBox.m_94120_();
            if (entry.restockAmountBox != null) entry.restockAmountBox.m_94120_();
            for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                if (matReq.materialIdBox != null) matReq.materialIdBox.m_94120_();
                if (matReq.countBox != null) matReq.countBox.m_94120_();
            }
        }
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null) entry.itemBox.m_94120_();
            if (entry.buyPriceBox != null) entry.buyPriceBox.m_94120_();
            if (entry.maxBuyAmountBox != null) entry.maxBuyAmountBox.m_94120_();
        }

        // Keeps confirm's flag in step with the current input between frames.
        updateButtonStates();
    }

    public void m_7379_() {
        // Goes back to the parent without saving, as the cancel button does.
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void renderTooltipForEditBox(GuiGraphics graphics, int mouseX, int mouseY, EditBox editBox, String tooltipKey) {
        // Text-field tooltips stay hidden while any tracked box has focus, so they do not cover
        // typing.
        if (editBox != null && editBox.f_93624_ && isMouseOverEditBox(mouseX, mouseY, editBox)) {
            if (!isAnyEditBoxFocused()) {
                renderTooltipLines(graphics, mouseX, mouseY, tooltipKey);
            }
        }
    }

    private void renderTooltipForButton(GuiGraphics graphics, int mouseX, int mouseY, Button button, String tooltipKey) {
        // Button tooltips use the hover test and the one-second pause after a click instead of the
        // focus test.
        if (button != null && button.f_93624_ && button.m_274382_()) {
            if (!isButtonTooltipHidden()) {
                renderTooltipLines(graphics, mouseX, mouseY, tooltipKey);
            }
        }
    }

    private void renderTooltipForItemSearchField(GuiGraphics graphics, int mouseX, int mouseY, ItemSearchField field, String tooltipKey) {
        if (field != null && field.f_93624_ && isMouseOverItemSearchField(mouseX, mouseY, field)) {
            if (!isAnyEditBoxFocused()) {
                renderTooltipLines(graphics, mouseX, mouseY, tooltipKey);
            }
        }
    }

    private boolean isButtonTooltipHidden() {
        // True for 1000 ms after the last click: a click at t = 5000 hides button tooltips until t
        // = 6000.
        return System.currentTimeMillis() - lastButtonClickTime < BUTTON_TOOLTIP_HIDE_DURATION;
    }

    private void onButtonClick() {
        lastButtonClickTime = System.currentTimeMillis();
    }

    private boolean isAnyEditBoxFocused() {
        // Checks every box the tooltip helpers serve, including widgets of recipes that are not on
        // screen.
        if (buildingIdBox != null && buildingIdBox.m_93696_()) return true;
        if (buildingNameBox != null && buildingNameBox.m_93696_()) return true;
        if (priceBox != null && priceBox.m_93696_()) return true;
        if (descriptionBox != null && descriptionBox.m_93696_()) return true;
        if (authorBox != null && authorBox.m_93696_()) return true;
        if (jobTypeBox != null && jobTypeBox.m_93696_()) return true;
        if (jobNameBox != null && jobNameBox.m_93696_()) return true;
        if (heldItemBox != null && heldItemBox.m_93696_()) return true;
        if (workStartBox != null && workStartBox.m_93696_()) return true;
        if (workEndBox != null && workEndBox.m_93696_()) return true;
        if (spawnEntityTypeBox != null && spawnEntityTypeBox.m_93696_()) return true;
        if (spawnEntityCountBox != null && spawnEntityCountBox.m_93696_()) return true;
        if (msgHiredBox != null && msgHiredBox.m_93696_()) return true;
        if (msgWorkCompleteBox != null && msgWorkCompleteBox.m_93696_()) return true;
        if (msgChestFullBox != null && msgChestFullBox.m_93696_()) return true;
        if (msgXpGainedBox != null && msgXpGainedBox.m_93696_()) return true;
        for (RecipeEntry recipe : recipes) {
            if (recipe.recipeIdBox != null && recipe.recipeIdBox.m_93696_()) return true;
            if (recipe.recipeNameBox != null && recipe.recipeNameBox.m_93696_()) return true;
            if (recipe.heldItemBox != null && recipe.heldItemBox.m_93696_()) return true;
            for (MaterialEntry entry : recipe.materials) {
                if (entry.itemBox != null && entry.itemBox.m_93696_()) return true;
                if (entry.amountBox != null && entry.amountBox.m_93696_()) return true;
            }
            for (ProductEntry entry : recipe.products) {
                if (entry.itemBox != null && entry.itemBox.m_93696_()) return true;
                if (entry.baseAmountBox != null && entry.baseAmountBox.m_93696_()) return true;
                if (entry.randomRangeBox != null && entry.randomRangeBox.m_93696_()) return true;
                if (entry.probabilityBox != null && entry.probabilityBox.m_93696_()) return true;
            }
        }
        if (restockIntervalBox != null && restockIntervalBox.m_93696_()) return true;
        for (CommercialMaterialEntry entry : commercialMaterialEntries) {
            if (entry.itemBox != null && entry.itemBox.m_93696_()) return true;
            if (entry.minStockBox != null && entry.minStockBox.m_93696_()) return true;
        }
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null && entry.itemBox.m_93696_()) return true;
            if (entry.sellPriceBox != null && entry.sellPriceBox.m_93696_()) return true;
            if (entry.maxStockBox != null && entry.maxStockBox.m_93696_()) return true;
            if (entry.restockAmountBox != null && entry.restockAmountBox.m_93696_()) return true;
            for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                if (matReq.materialIdBox != null && matReq.materialIdBox.m_93696_()) return true;
                if (matReq.countBox != null && matReq.countBox.m_93696_()) return true;
            }
        }
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null && entry.itemBox.m_93696_()) return true;
            if (entry.buyPriceBox != null && entry.buyPriceBox.m_93696_()) return true;
            if (entry.maxBuyAmountBox != null && entry.maxBuyAmountBox.m_93696_()) return true;
        }
        return false;
    }

    private boolean isMouseOverEditBox(int mouseX, int mouseY, EditBox editBox) {
        // Half-open bounds: a box at x = 100 with width 200 covers mouseX 100 to 299.
        return mouseX >= editBox.m_252754_() && mouseX < editBox.m_252754_() + editBox.m_5711_() &&
               mouseY >= editBox.m_252907_() && mouseY < editBox.m_252907_() + editBox.m_93694_();
    }

    private boolean isMouseOverItemSearchField(int mouseX, int mouseY, ItemSearchField field) {
        return mouseX >= field.m_252754_() && mouseX < field.m_252754_() + field.m_5711_() &&
               mouseY >= field.m_252907_() && mouseY < field.m_252907_() + field.m_93694_();
    }

    private void renderTooltipLines(GuiGraphics graphics, int mouseX, int mouseY, String tooltipKey) {
        List<Component> tooltipLines = new ArrayList<>();
        // Lines come from keys under simupack.gui.workspace.building_info.<key>.tooltip: an
        // optional .title, then .line1, .line2 and so on until the first missing one. A key
        // without a translation returns the key text itself, which the equality tests detect, so
        // title, line1 and line2 give three lines, and a gap at line2 stops after line1.
        String baseKey = "simupack.gui.workspace.building_info." + tooltipKey + ".tooltip";

        Component title = Component.m_237115_(baseKey + ".title");
        if (!title.getString().equals(baseKey + ".title")) {
            tooltipLines.add(title);
        }

        int lineNum = 1;
        while (true) {
            Component line = Component.m_237115_(baseKey + ".line" + lineNum);
            if (line.getString().equals(baseKey + ".line" + lineNum)) break;
            tooltipLines.add(line);
            lineNum++;
        }

        if (!tooltipLines.isEmpty()) {
            // Nothing is drawn when neither the title nor line1 exists.
            graphics.m_280677_(Minecraft.m_91087_().f_91062_, tooltipLines, Optional.empty(), mouseX, mouseY);
        }
    }

    private void renderAllItemSearchDropdowns(GuiGraphics graphics, int mouseX, int mouseY) {
        // Called after every widget has been drawn, so open lists appear over later rows;
        // renderDropdown decides for each field whether anything is drawn.
        for (RecipeEntry recipe : recipes) {
            if (recipe.heldItemBox != null) {
                recipe.heldItemBox.renderDropdown(graphics, mouseX, mouseY);
            }
            for (MaterialEntry entry : recipe.materials) {
                if (entry.itemBox != null) {
                    entry.itemBox.renderDropdown(graphics, mouseX, mouseY);
                }
            }
            for (ProductEntry entry : recipe.products) {
                if (entry.itemBox != null) {
                    entry.itemBox.renderDropdown(graphics, mouseX, mouseY);
                }
            }
        }
        for (CommercialMaterialEntry entry : commercialMaterialEntries) {
            if (entry.itemBox != null) {
                entry.itemBox.renderDropdown(graphics, mouseX, mouseY);
            }
        }
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null) {
                entry.itemBox.renderDropdown(graphics, mouseX, mouseY);
            }
            for (MaterialRequirementEntry matReq : entry.materialRequirements) {
                if (matReq.materialIdBox != null) {
                    matReq.materialIdBox.renderDropdown(graphics, mouseX, mouseY);
                }
            }
        }
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null) {
                entry.itemBox.renderDropdown(graphics, mouseX, mouseY);
            }
        }
        if (heldItemBox != null) {
            heldItemBox.renderDropdown(graphics, mouseX, mouseY);
        }
    }

    private void drawLabel(GuiGraphics graphics, String labelKey, int x, int startY, int row) {
        // Same row-to-y rule as updateWidgetRow. Text is drawn 6 pixels into the row in grey, and
        // rows outside the visible window draw nothing.
        int visibleIndex = row - scrollOffset;
        if (visibleIndex >= 0 && visibleIndex < visibleRows) {
            int y = startY + 10 + visibleIndex * ROW_HEIGHT;
            Component label = Component.m_237115_(labelKey);
            graphics.m_280430_(f_96547_, label, x, y + 6, 0xAAAAAA);
        }
    }

    private void drawLabel(GuiGraphics graphics, String labelKey, int x, int startY, int row, Object... args) {
        int visibleIndex = row - scrollOffset;
        // Used for numbered labels such as material 2: args fill the translation's placeholders.
        if (visibleIndex >= 0 && visibleIndex < visibleRows) {
            int y = startY + 10 + visibleIndex * ROW_HEIGHT;
            Component label = Component.m_237110_(labelKey, args);
            graphics.m_280430_(f_96547_, label, x, y + 6, 0xAAAAAA);
        }
    }

    private void drawString(GuiGraphics graphics, String text, int x, int startY, int row) {
        int visibleIndex = row - scrollOffset;
        if (visibleIndex >= 0 && visibleIndex < visibleRows) {
            int y = startY + 10 + visibleIndex * ROW_HEIGHT;
            graphics.m_280488_(f_96547_, text, x, y + 6, 0xAAAAAA);
        }
    }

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
        /**
         * A Button subclass so that its drawing method can also pick the tooltip.
         */
        public ConfirmButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
        }
        
        /**
         * Recomputes f_93623_ from the category check and validateInput each time it draws, then
         * picks one hover tooltip: coming soon for an unavailable category, the first validation
         * error, or a size warning once everything passes.
         */
        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            boolean categoryAvailable = this.isCategoryAvailable();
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
                if (!message.getString().isEmpty()) {
                    guiGraphics.m_280557_(Minecraft.m_91087_().f_91062_, message, mouseX, mouseY);
                }
            } else if (this.m_274382_() && this.f_93623_ && categoryAvailable) {
                // 验证通过且可用时，检查是否需要显示性能警告
                if (BuildingInfoScreen.this.building.hasSelection() && BuildingInfoScreen.this.building.getBlockCount() > 200000) {
                    // Shown only above 200000 blocks with an area selected; saving is still
                    // allowed.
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
            // Runs mostly the same checks as validateInput in the same order and returns the first
            // matching message, or an empty component when none matches, so the caller shows
            // nothing. Recipe entries are read from their fields and shop entries from their
            // boxes.
            if (BuildingInfoScreen.this.isNewBuilding && !BuildingInfoScreen.this.building.hasSelection()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.no_selection");
            }
            
            String buildingId = BuildingInfoScreen.this.buildingIdBox != null ? 
                    BuildingInfoScreen.this.buildingIdBox.m_94155_().trim() : "";
            String name = BuildingInfoScreen.this.buildingNameBox != null ? 
                    BuildingInfoScreen.this.buildingNameBox.m_94155_().trim() : "";
            String priceStr = BuildingInfoScreen.this.priceBox != null ?
                    BuildingInfoScreen.this.priceBox.m_94155_().trim() : "0";
            
            // Each check returns as soon as it fails, so only one error is shown at a time.
            if (buildingId.isEmpty()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_building_id");
            }
            if (name.isEmpty()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_building_name");
            }
            if (!BUILDING_ID_PATTERN.matcher(buildingId).matches()) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.invalid_building_id");
            }
            
            // 检查重复
            if (BuildingInfoScreen.this.building.getBuildingId() != null && 
                BuildingInfoScreen.this.building.getBuildingId().equals(buildingId)) {
                // 编辑模式：允许使用自己的ID
            } else if (WorkspaceManager.getInstance().isBuildingIdExists(BuildingInfoScreen.this.pack, buildingId)) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.duplicate_building_id");
            }
            
            // 验证价格
            try {
                double price = Double.parseDouble(priceStr);
                if (price < 0) {
                    return Component.m_237115_("simupack.gui.workspace.building_info.error.negative_price");
                }
            } catch (NumberFormatException e) {
                return Component.m_237115_("simupack.gui.workspace.building_info.error.invalid_price");
            }
            
            // 工业建筑和商业建筑特殊字段验证
            if (BuildingInfoScreen.this.showIndustryFields || BuildingInfoScreen.this.showCommercialFields) {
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
                for (RecipeEntry recipe : BuildingInfoScreen.this.recipes) {
                    // These fields were refreshed from the current recipe's boxes by the
                    // validateInput call made just before this in the same draw.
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
                    BuildingInfoScreen.this.spawnEntityEnabled) {
                    // Entity type and count are required only while spawning is enabled.
                    if (BuildingInfoScreen.this.spawnEntityTypeBox == null || BuildingInfoScreen.this.spawnEntityTypeBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_entity_type");
                    }
                    if (BuildingInfoScreen.this.spawnEntityCountBox == null || BuildingInfoScreen.this.spawnEntityCountBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_entity_count");
                    }
                }
                
                // 消息验证
                if (BuildingInfoScreen.this.msgHiredBox == null || BuildingInfoScreen.this.msgHiredBox.m_94155_().trim().isEmpty()) {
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
                for (TradeEntry trade : BuildingInfoScreen.this.tradeEntries) {
                    // A missing box counts as empty, so a trade whose widgets were not built
                    // reports an empty item.
                    if (trade.itemBox == null || trade.itemBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_trade_item");
                    }
                    if (trade.sellPriceBox == null || trade.sellPriceBox.m_94155_().trim().isEmpty()) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.empty_trade_sell_price");
                    }
                    try {
                        double sellPrice = Double.parseDouble(trade.sellPriceBox.m_94155_().trim());
                        if (sellPrice <= 0) {
                            // The message names the item typed in the failing row, or a fixed
                            // fallback word when the box is missing.
                            return Component.m_237110_("simupack.gui.workspace.building_info.error.zero_price",
                                trade.itemBox != null ? trade.itemBox.m_94155_().trim() : "物品");
                        }
                    } catch (NumberFormatException e) {
                        return Component.m_237115_("simupack.gui.workspace.building_info.error.invalid_trade_sell_price");
                    }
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
            
            // Empty text tells the caller to show no tooltip.
            return Component.m_237119_();
        }
        
        /**
         * 检查建筑类型是否可用
         */
        private boolean isCategoryAvailable() {
            // Lists the same five categories that getCategoryDisplayName's switch covers, so every
            // category currently passes.
            return BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.RESIDENTIAL || 
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.OTHER ||
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.INDUSTRY ||
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.COMMERCIAL ||
                   BuildingInfoScreen.this.selectedCategory == WorkspaceBuilding.BuildingCategory.PUBLIC;
        }
    }

}
