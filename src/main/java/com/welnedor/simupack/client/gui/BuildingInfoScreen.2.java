package com.welnedor.simupack.client.gui;
import com.welnedor.simupack.data.WorkspaceBuilding;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 建筑物信息编辑界面
 */
public class BuildingInfoScreen extends Screen {

    private final WorkspaceBuilding building;
    private final boolean isNewBuilding;

    private EditBox buildingIdBox;
    private EditBox buildingNameBox;
    private EditBox priceBox;
    private EditBox descriptionBox;
    private EditBox authorBox;
    private Button categoryButton;
    private Button priceTagButton;
    private Button materialTagButton;
    private Button stageTagButton;
    private Button selectBuildingButton;

    private WorkspaceBuilding.BuildingCategory selectedCategory;
    
    // 行业建筑字段
    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    private ItemSearchField heldItemBox;
    private EditBox workStartBox;
    private EditBox workEndBox;
    private Button hasLunchBreakButton;
    /**
     * Starts as true and is overwritten from stored data, or from the building, whenever the
     * shared rows are built.
     */
    private boolean hasLunchBreak = true;
    private Button spawnEntityEnabledButton;
    private boolean spawnEntityEnabled = false;
    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;
    
    // 消息字段
    private EditBox msgHiredBox;
    private EditBox msgWorkCompleteBox;
    private EditBox msgChestFullBox;
    private EditBox msgXpGainedBox;
    // 商业建筑消息字段
    private EditBox msgWelcomeBox;
    private EditBox msgNoStockBox;
    private EditBox msgRestockedBox;
    private EditBox msgWorkStartBox;
    private EditBox msgWorkEndBox;
    private EditBox msgNoMaterialsBox;
    
    // 商业建筑字段
    private Button shopModeButton;
    private EditBox restockIntervalBox;
    private Button requireMaterialsForSaleButton;
    /**
     * Gates both the commercial material list and every trade's material button. It is read as it
     * stands when the widgets are built.
     */
    private boolean requireMaterialsForSale = false;
    private List<CommercialMaterialEntry> commercialMaterialEntries = new ArrayList<>();
    private Button addCommercialMaterialButton;
    private Button addMaterialButton;
    private Button addProductButton;
    private List<TradeEntry> tradeEntries = new ArrayList<>();
    private Button addTradeButton;
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>();
    private Button addBuyTradeButton;
    
    // 多配方支持
    private List<RecipeEntry> recipes = new ArrayList<>();
    /**
     * Index into recipes of the one recipe whose widgets are shown. It must stay below
     * recipes.size() whenever the widgets are built.
     */
    private int currentRecipeIndex = 0;
    private Button recipeSwitchButton;
    private Button addRecipeButton;
    private Button deleteRecipeButton;
    private boolean recipesLoaded = false;

    /**
     * These flags decide which sections createWidgets emits, and both may be true together.
     */
    private boolean showIndustryFields = false;
    private boolean showCommercialFields = false;

    // 商铺交易模式
    private enum ShopMode {
        /**
         * Each id equals its constant's name; this is the text stored under the shopMode key.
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
         * Null or unknown ids fall through to NPC_SELL, because equals against null is false.
         * Stored data therefore never makes this throw.
         */
        public static ShopMode fromId(String id) {
            for (ShopMode mode : values()) {
                if (mode.id.equals(id)) {
                    return mode;
                }
            }
            return NPC_SELL;
        }
    }

    private ShopMode currentShopMode = ShopMode.NPC_SELL;

    /**
     * 内部类：材料条目
     */
    private static class MaterialEntry {
        /**
         * Values are kept as the strings typed; the defaults are amount "1" with consumption on.
         * The widget fields point at the row most recently built for this entry.
         */
        String item = "";
        String amount = "1";
        boolean consume = true;
        ItemSearchField itemBox;
        EditBox amountBox;
        Button consumeButton;
        Button removeButton;
    }

    /**
     * 内部类：产品条目
     */
    private static class ProductEntry {
        /**
         * Defaults are base 1, random range 1, probability "1.0" and the multiplier applied.
         */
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

    /**
     * 内部类：配方条目
     * 代表一套完整的生产方案，包含材料和产品列表
     */
    private static class RecipeEntry {
        /**
         * Only the recipe at currentRecipeIndex gets widgets on a build. transient keeps the
         * widget references out of Java serialization of an entry.
         */
        String recipeId = "";
        String recipeName = "";
        String heldItem = "";
        List<MaterialEntry> materials = new ArrayList<>();
        List<ProductEntry> products = new ArrayList<>();
        
        // UI组件
        transient EditBox recipeIdBox;
        transient EditBox recipeNameBox;
        transient ItemSearchField heldItemBox;
        transient Button removeMaterialButton;
        transient Button removeProductButton;
    }

    /**
     * 内部类：贸易条目
     */
    private static class TradeEntry {
        String item = "";
        String buyPrice = "0";
        String sellPrice = "0";
        String maxStock = "64";
        String restockAmount = "16";
        boolean retail = false; // 是否为零售模式
        boolean requireMaterial = false; // 是否需要（消耗）商业材料
        /**
         * requiredMaterial and requiredMaterialCount hold a single requirement alongside
         * materialRequirements. The widgets built in this method edit only the list.
         */
        String requiredMaterial = ""; // 需要的商业材料物品ID
        String requiredMaterialCount = "1"; // 需要的商业材料数量
        List<MaterialRequirementEntry> materialRequirements = new ArrayList<>(); // 多材料需求列表
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox sellPriceBox;
        EditBox maxStockBox;
        EditBox restockAmountBox;
        Button retailButton;
        Button requireMaterialButton; // 是否需要材料按钮
        Button addMaterialReqButton; // 添加材料需求按钮
        Button removeButton;
    }

    /**
     * 内部类：回收交易条目
     */
    private static class BuyTradeEntry {
        /**
         * There is no sell price here; the sell box shown beside buyPrice is built fresh each time
         * and discarded.
         */
        String item = "";  // 回收物品ID
        String buyPrice = "0";  // 回收单价
        String maxBuyAmount = "64";  // 最大回收数量
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox;
        Button removeButton;
    }

    /**
     * 内部类：材料需求条目
     */
    private static class MaterialRequirementEntry {
        /**
         * The search box for materialId offers only the item strings of the commercial material
         * entries.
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
     * everything below it. Both section flags may be set at once, in which case the industry rows
     * come before the commercial ones.
     */
    private void createWidgets(int startX, int startY) {

        int labelWidth = 80;
        int fieldWidth = 200;
        int rowHeight = 35;
        int columnGap = 10;

        int fieldX = startX + labelWidth + columnGap;

        // 行索引计数器
        int currentRow = 0;

        // 选择建筑按钮
        boolean hasSelection = building.hasSelection();
        // The select label appears only for a new building without a selection; every other case
        // shows reselect.
        Component buttonText = isNewBuilding && !hasSelection
                ? Component.m_237115_("simupack.gui.workspace.building_info.select")
                : Component.m_237115_("simupack.gui.workspace.building_info.reselect");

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
        // Letters and digits only, with no underscore, unlike recipe IDs. The empty string also
        // passes, so emptiness is not stopped here.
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
            // The rows from here on are built when either flag is set, so commercial buildings
            // also get the job, held-item, work-time and lunch-break fields.
            jobTypeBox.m_94199_(64);
            // The second argument is used when nothing is stored, which the nested restockTime
            // lookup below relies on. Job type starts as the building ID and job name as the
            // building name. Both ID boxes admit only letters and digits, so a building ID fits
            // the job type unchanged.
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
            // The building's own held item is used only when the stored value is empty.
            String heldItem = getIndustryData("heldItem", "");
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
            // Defaults are "100" and "12000" when nothing is stored. Both boxes admit digits only,
            // so no negative times can be typed, but an empty box still passes.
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
            // An empty stored value defers to the building's flag. Any other text goes through
            // Boolean.parseBoolean, so "yes" or "1" reads as false.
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
                // The flag makes loadRecipes run at most once per screen instance. Later calls
                // rebuild the widgets from the recipes list as it stands.
                recipesLoaded = true;
            }
            
            // 确保至少有一个配方
            if (recipes.isEmpty()) {
                // The lookup by currentRecipeIndex further down needs a non-empty list, so an
                // empty load result is handled here before any recipe widget is built.
                createDefaultRecipe();
            }
            
            // 配方列表UI
            String recipeButtonText;
            if (recipes.isEmpty()) {
                recipeButtonText = "默认配方（1/1）";
            } else {
                String recipeName = currentRecipeIndex < recipes.size() ? recipes.get(currentRecipeIndex).recipeName : "默认配方";
                // Example: a recipe named Smelt at index 1 of 3 reads "Smelt（2/3）" with full-width
                // brackets. An index past the end shows the fallback name instead.
                recipeButtonText = recipeName + "（" + (currentRecipeIndex + 1) + "/" + recipes.size() + "）";
            }
            // Widths: the switch button is 125 (fieldWidth − 75). "+" sits at fieldX + 130 and "-"
            // at fieldX + 165, each 30 wide. The three end at fieldX + 195, with 5-pixel gaps
            // inside the 200-pixel column.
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
            // Set to true only with two or more recipes. This is the same flag the trade rows use
            // to disable a button, so the last remaining recipe cannot be deleted from here.
            deleteRecipeButton.f_93623_ = recipes.size() > 1;
            this.m_142416_(deleteRecipeButton);
            
            currentRow++;
            
            // The list is read without a range check, so currentRecipeIndex must be below
            // recipes.size() whenever this runs. The check just above is what keeps the list from
            // being empty at this point.
            RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);
            
            // 配方ID
            currentRecipe.recipeIdBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, fieldWidth, 20,
                    Component.m_237115_("simupack.gui.workspace.building_info.recipe_id"));
            currentRecipe.recipeIdBox.m_94199_(64);
            currentRecipe.recipeIdBox.m_94144_(currentRecipe.recipeId);
            // Recipe IDs also admit the underscore, which building and job type IDs reject.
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
                // The index is copied into an effectively final local for the lambda. It is fixed
                // when the row is built, so it matches the list only until entries are removed or
                // reordered and the rows are built again.
                int index = i;

                // The 140-wide item box and the 25-wide "X" at fieldX + 145 (fieldWidth − 55)
                // leave a 5-pixel gap. Every list row in this method uses the same pair.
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

                // The count box is 95 wide, and the consume toggle at fieldX + 105 is also 95
                // wide, so together they fill the 200-pixel column exactly. Only digits pass, so
                // negative or decimal counts cannot be typed, though an empty string still passes.
                entry.amountBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.material_count"));
                entry.amountBox.m_94199_(10);
                entry.amountBox.m_94144_(entry.amount);
                entry.amountBox.m_94153_(s -> s.matches("\\d*"));
                this.m_142416_(entry.amountBox);

                // The lambda captures the entry object, not its index, so toggling still reaches
                // the right material after other rows are removed.
                MaterialEntry finalEntry = entry;
                entry.consumeButton = Button.m_253074_(
                        Component.m_237115_(entry.consume ? "simupack.gui.workspace.building_info.material_consume" : "simupack.gui.workspace.building_info.material_no_consume"),
                        btn -> toggleMaterialConsume(finalEntry)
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

                // The base and random boxes are each 61 wide, at fieldX and fieldX + 71, ending at
                // fieldX + 132. Both admit digits only.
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
                // No predicate is attached here, unlike the neighbouring count boxes, so values
                // such as 0.25 can be typed.
                entry.probabilityBox.m_94199_(10);
                entry.probabilityBox.m_94144_(entry.probability);
                this.m_142416_(entry.probabilityBox);

                ProductEntry finalEntry = entry;
                // At fieldX + 45 the 110-wide button ends at fieldX + 155 and starts 5 pixels
                // after the 40-wide probability box.
                entry.ignoreMultiplierButton = Button.m_253074_(
                        Component.m_237115_(entry.ignoreMultiplier ? 
                                "simupack.gui.workspace.building_info.ignore_multiplier.disabled" : 
                                "simupack.gui.workspace.building_info.ignore_multiplier.enabled"),
                        btn -> toggleIgnoreMultiplier(finalEntry)
                )
                        .m_252794_(fieldX + 100 - 55, startY + 10 + rowHeight * currentRow)
                        .m_253046_(110, 20)
                        .m_253136_();
                this.m_142416_(entry.ignoreMultiplierButton);

                currentRow++;
            }

            // 生产实体配置（复用现有变量）
            spawnEntityEnabled = Boolean.parseBoolean(getIndustryData("spawnEntity.enabled", "false"));
            
            // The flag above is parsed from stored data on every build. Boolean.parseBoolean reads
            // anything other than "true" in any letter case as false, so a missing value gives
            // false.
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
            msgHiredBox.m_94199_(256);
            // These defaults contain § formatting codes and {npcName}/{jobName} placeholders as
            // literal text.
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
            // currentShopMode was just reassigned from stored data, so the mode shown is rebuilt
            // on every call; a missing key gives NPC_SELL.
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
            // restockTime is read first, then the restockInterval key, then "101", so data stored
            // under either key appears in this box.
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

            // The material section and its spacer row exist only while requireMaterialsForSale is
            // set. The flag is read as it stands at build time, and it moves every row below.
            if (requireMaterialsForSale) {
                // This is a one-row gap before the add button. The same gap comes before the
                // trades, the buy trades and each message block.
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

                    entry.minStockBox = new EditBox(this.f_96547_, fieldX, startY + 10 + rowHeight * currentRow, 95, 20,
                            Component.m_237115_("simupack.gui.workspace.building_info.min_stock"));
                    entry.minStockBox.m_94199_(10);
                    entry.minStockBox.m_94144_(entry.minStock);
                    entry.minStockBox.m_94153_(s -> s.matches("\\d*"));
                    this.m_142416_(entry.minStockBox);

                    // entry is declared inside the loop and never reassigned, so the lambda can
                    // capture it directly.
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
                // Admits digits with at most one decimal point, such as "12", "12.", ".5" and the
                // empty string. Signs and a second point are rejected.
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
                TradeEntry finalEntry = entry;
                // Two 97-wide buttons, at fieldX and fieldX + 102, end at fieldX + 199, one pixel
                // inside the column.
                int buttonWidth = 97;
                entry.retailButton = Button.m_253074_(
                        Component.m_237115_(entry.retail ? "simupack.gui.workspace.building_info.trade_retail" : "simupack.gui.workspace.building_info.trade_wholesale"),
                        btn -> toggleTradeRetail(finalEntry)
                )
                        .m_252794_(fieldX, startY + 10 + rowHeight * currentRow)
                        .m_253046_(buttonWidth, 20)
                        .m_253136_();
                this.m_142416_(entry.retailButton);

                entry.requireMaterialButton = Button.m_253074_(
                        Component.m_237115_(entry.requireMaterial ? "simupack.gui.workspace.building_info.trade_require_mat" : "simupack.gui.workspace.building_info.trade_no_mat"),
                        btn -> toggleTradeRequireMaterial(finalEntry)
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
                    // Requirement rows need both the building-wide switch and this trade's own
                    // flag. With either one off, materialRequirements keeps its entries but none
                    // are shown.
                    entry.addMaterialReqButton = Button.m_253074_(
                            Component.m_237115_("simupack.gui.workspace.building_info.add_material_req"),
                            btn -> addMaterialRequirement(finalEntry)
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
                        java.util.List<String> registeredMaterials = new java.util.ArrayList<>();
                        // Candidates are the item strings of the commercial material entries as
                        // they stand when the widgets are built, with blanks and duplicates
                        // included. The list is rebuilt for every requirement row.
                        for (CommercialMaterialEntry mat : commercialMaterialEntries) {
                            registeredMaterials.add(mat.item);
                        }
                        matReq.materialIdBox.setCustomSearchList(registeredMaterials);
                        
                        this.m_142416_(matReq.materialIdBox);

                        matReq.removeButton = Button.m_253074_(
                                Component.m_237113_("X"),
                                btn -> removeMaterialRequirement(finalEntry, reqIndex)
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
                        // The check uses the stored materialId, not the text currently in the
                        // search box above.
                        matReq.countBox.m_94186_(isConsume);
                        if (!isConsume) {
                            // This runs after the stored count has been put in the box, so a
                            // material that isMaterialConsumable rejects always shows 0.
                            // matReq.count itself is not changed here.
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
                entry.buyPriceBox.m_94144_(entry.buyPrice);
                entry.buyPriceBox.m_94153_(s -> s.matches("\\d*(\\.\\d*)?"));
                this.m_142416_(entry.buyPriceBox);

                // 出售价格显示（禁用并置灰）
                EditBox tempSellPriceBox = new EditBox(this.f_96547_, fieldX + 100 + 5, startY + 10 + rowHeight * currentRow, 95, 20,
                        Component.m_237115_("simupack.gui.workspace.building_info.trade_sell_price"));
                // This box exists only for display. It is kept in no field, so its "0" is never
                // read back, and BuyTradeEntry has no sell price to hold one.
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
            msgWelcomeBox.m_94199_(256);
            // The default is the translated text resolved in the client's current language. If it
            // is saved, it goes in as wording in that language rather than as a translation key.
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

}
