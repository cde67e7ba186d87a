package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.fml.ModList;

/**
 * This is the edit screen for one building of a workspace pack. It holds the form state as text,
 * can scan the selected area for non-vanilla blocks, and can save that area as a structure file.
 */
public class BuildingInfoScreen extends Screen {
    private final WorkspacePack pack;
    private final WorkspaceBuilding building;
    
    // 基础信息字段
    private EditBox buildingIdBox;
    private EditBox buildingNameBox;
    private EditBox priceBox;
    private EditBox descriptionBox;
    private EditBox authorBox;
    private Button priceTagButton;
    private Button materialTagButton;
    private Button stageTagButton;
    
    // 工业类字段
    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    private ItemSearchField heldItemBox;
    private EditBox workStartBox;
    private EditBox workEndBox;
    private Button hasLunchBreakButton;
    private Button spawnEntityEnabledButton;
    
    // 配方字段（支持多配方）
    private static class MaterialEntry {
        /**
         * Amounts are kept as the raw text typed into the box, with a default of "1" and consume
         * on.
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
     * The product fields are raw text. The defaults are a base amount of "1", a random range of
     * "1" and a probability of "1.0", with the multiplier applied.
     */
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
    
    /**
     * One entry per recipe. The widget fields are transient, so serializers that honour the
     * modifier write only the text values and lists.
     */
    private static class RecipeEntry {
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
    
    // 配方列表
    private List<RecipeEntry> recipes = new ArrayList<>();
    /**
     * This indexes into recipes. Rendering treats any value at or past the list size as "no recipe
     * selected".
     */
    private int currentRecipeIndex = 0; // 当前编辑的配方索引
    
    // 添加/删除配方按钮
    private Button addRecipeButton;
    private Button deleteRecipeButton;
    
    // 商业类字段
    private Button shopModeButton;
    private EditBox restockIntervalBox;
    private Button requireMaterialsForSaleButton;
    /**
     * This flag controls the commercial material rows and each trade's requirement rows, both in
     * the label layout.
     */
    private boolean requireMaterialsForSale = false;
    
    // 商业库存材料
    private static class CommercialMaterialEntry {
        String item = "";
        String minStock = "0";
        boolean consume = true;
        ItemSearchField itemBox;
        EditBox minStockBox;
        Button consumeButton;
        Button removeButton;
    }
    /**
     * The rows in this list are only shown while requireMaterialsForSale is true, but the list
     * itself is kept either way.
     */
    private List<CommercialMaterialEntry> commercialMaterialEntries = new ArrayList<>();
    private List<TradeEntry> tradeEntries = new ArrayList<>();
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>();
    
    // 背景面板显示的行数（每行约35像素高度）
    private int visibleRows = 4;
    
    // 根据模式显示不同的字段组
    private boolean showIndustryFields = false;
    /**
     * The two flags are checked separately in rendering, so nothing here keeps them mutually
     * exclusive.
     */
    private boolean showCommercialFields = false;
    
    /**
     * Prices, stock and restock amounts are raw text, with defaults of "0", "0", "64" and "16".
     */
    private static class TradeEntry {
        String item = "";
        String buyPrice = "0";
        String sellPrice = "0";
        String maxStock = "64";
        String restockAmount = "16";
        boolean retail = false;
        // 配方跟卖模式
        boolean requireMaterial = false;
        String requiredMaterial = ""; // 需要消耗的材料
        String requiredMaterialCount = "1"; // 消耗数量
        List<MaterialRequirementEntry> materialRequirements = new ArrayList<>(); // 多材料需求
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox sellPriceBox;
        EditBox maxStockBox;
        EditBox restockAmountBox;
        Button retailButton;
        Button requireMaterialButton;
        Button addMaterialReqButton; // 添加材料需求按钮
        Button removeButton;
    }
    
    /**
     * A buy entry is just an item, a price and a maximum amount, all stored as text.
     */
    private static class BuyTradeEntry {
        String item = "";
        String buyPrice = "0";
        String maxBuyAmount = "64";
        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox;
        Button removeButton;
    }
    
    /**
     * A single material requirement belongs to one TradeEntry, and its count is text with a
     * default of "1".
     */
    private static class MaterialRequirementEntry {
        String materialId = "";
        String count = "1";
        ItemSearchField materialIdBox;
        EditBox countBox;
        Button removeButton;
    }
    
    // 扫描结构方块中的模组依赖
    private void scanStructureBlocksForModDependencies() {
        // Nothing is scanned unless mc.f_91073_ exists and the building has two corners. Any
        // missing piece returns without changes.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !building.hasSelection()) {
            return;
        }
        
        BlockPos pos1 = building.getPos1();
        BlockPos pos2 = building.getPos2();
        
        if (pos1 == null || pos2 == null) {
            return;
        }
        
        // Both corners are inclusive. pos1 (0,64,0) and pos2 (2,65,1) scan 3 * 2 * 2 = 12
        // positions.
        int minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
        int minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        int minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
        int maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
        int maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
        int maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
        
        // 遍历所有方块
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Each position is one block lookup on the client thread, so a 32 * 32 * 32
                    // selection costs 32768 lookups.
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = mc.f_91073_.m_8055_(pos);
                    Block block = state.m_60734_();
                    
                    // 获取方块所属的模组ID
                    var blockKey = BuiltInRegistries.f_256975_.m_7981_(block);
                    // Only the namespace of the block's registry key is used. Every block under
                    // the "minecraft" namespace is skipped below.
                    String modId = blockKey.m_135827_();
                    
                    // 跳过 minecraft 默认模组
                    if (!modId.equals("minecraft")) {
                        // 获取模组版本
                        String version = getModVersion(modId);
                        // A dependency is added for every matching block, not once per mod. Any
                        // merging of repeats is left to addModDependency.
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
        // Both a missing mod container and any exception give "1.0". A caller cannot tell a real
        // version 1.0 from a failed lookup.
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
     * This captures the selected box into a StructureTemplate and writes it to structure.nbt in
     * the building's workspace directory. It does nothing without mc.f_91073_ or both corners.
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
        
        // minPos is the lowest corner on every axis, so the corners can be picked in any order.
        BlockPos minPos = new BlockPos(
            Math.min(pos1.m_123341_(), pos2.m_123341_()),
            Math.min(pos1.m_123342_(), pos2.m_123342_()),
            Math.min(pos1.m_123343_(), pos2.m_123343_())
        );
        
        // The size counts both corners. pos1 (5,70,3) and pos2 (2,70,8) give minPos (2,70,3) and
        // size 4 * 1 * 6.
        Vec3i size = new Vec3i(
            Math.abs(pos2.m_123341_() - pos1.m_123341_()) + 1,
            Math.abs(pos2.m_123342_() - pos1.m_123342_()) + 1,
            Math.abs(pos2.m_123343_() - pos1.m_123343_()) + 1
        );
        
        // 创建结构模板
        StructureTemplate template = new StructureTemplate();
        // The template is captured from mc.f_91073_, so it holds exactly what this client
        // currently sees in that box.
        template.m_163802_(mc.f_91073_, minPos, size, true, null);
        
        // 保存NBT文件
        Path buildingDir = WorkspaceManager.getInstance().getBuildingDir(pack, building);
        // The file name is fixed, so every save of this building targets the same structure.nbt
        // path.
        Path nbtFile = buildingDir.resolve("structure.nbt");
        
        try {
            // The building directory may not exist yet, so it must be created before the file is
            // written.
            Files.createDirectories(buildingDir);
            CompoundTag nbt = template.m_74618_(new CompoundTag());
            NbtIo.m_128944_(nbt, nbtFile.toFile());
        } catch (Exception e) {
            // Failures are only logged. The caller gets no signal, and the screen carries on as if
            // the save worked.
            SimuPackMod.LOGGER.error("Failed to save structure NBT", e);
        }
    }
    
    /**
     * The drawing order matters: background first, then widgets, labels and panel, then dropdowns,
     * and tooltips last. Each later step paints over the earlier ones.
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
            // The size hint only appears once the building reports a size.
            Component sizeComp = Component.m_237110_("simupack.gui.workspace.building_info.size", building.getSize());
            String sizeText = sizeComp.getString();
            // 使用黄色显示，比较醒目
            graphics.m_280137_(this.f_96547_, sizeText, this.f_96543_ / 2, 35, 0xFFFF55);
        }
        
        // Labels start 145 pixels left of the centre. On a 400-pixel-wide screen that is x = 55,
        // and the panel begins at x = 50.
        int leftX = this.f_96543_ / 2 - 145; // 左侧标签对齐左边
        // All label rows are measured from y = 50, below the title at 15 and the size hint at 35.
        int rightY = 50; // 基础起始Y位置
        
        // 使用渲染计数器来动态计算每个标签的行位置
        int renderIndex = 0;
        
        // 选择建筑标签
        drawLabel(graphics, "simupack.gui.workspace.building_info.select_building", leftX, rightY, renderIndex++);
        
        // 基础信息字段标签
        String[] baseLabels = {
            "simupack.gui.workspace.building_info.category",
            "simupack.gui.workspace.building_info.building_id",
            "simupack.gui.workspace.building_info.building_name",
            "simupack.gui.workspace.building_info.price",
            "simupack.gui.workspace.building_info.description",
            "simupack.gui.workspace.building_info.author"
        };
        // The base labels take one row each, in this order, right after the select-building row.
        for (String label : baseLabels) {
            drawLabel(graphics, label, leftX, rightY, renderIndex++);
        }
        
        // 建筑标签按钮
        drawLabel(graphics, "simupack.gui.workspace.building_info.price_tag", leftX, rightY, renderIndex++);
        drawLabel(graphics, "simupack.gui.workspace.building_info.material_tag", leftX, rightY, renderIndex++);
        drawLabel(graphics, "simupack.gui.workspace.building_info.stage_tag", leftX, rightY, renderIndex++);
        
        // 根据模式显示不同的字段标签
        if (showIndustryFields) {
            // 工业类字段标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_type", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_name", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.held_item", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_start", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_end", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.lunch_break", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.config_recipe", leftX, rightY, renderIndex++);
            
            // 配方相关标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.recipe_id", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.recipe_name", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.recipe_held_item", leftX, rightY, renderIndex++);
            
            // Only the upper bound is checked. With an empty recipe list the recipe rows are
            // skipped, but currentRecipeIndex must never go negative or get() throws.
            RecipeEntry currentRecipe = (currentRecipeIndex < recipes.size()) ? recipes.get(currentRecipeIndex) : null;
            if (currentRecipe != null) {
                // Every increment of renderIndex moves all later labels down one row. Adding or
                // removing a drawLabel call or a spacer shifts everything below it.
                renderIndex++; // 标题或者间隔
                
                // 材料列表标签
                for (int i = 0; i < currentRecipe.materials.size(); i++) {
                    drawLabel(graphics, "simupack.gui.workspace.building_info.material_index", leftX, rightY, renderIndex++, i + 1);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.material_requirement", leftX, rightY, renderIndex++);
                }
                
                renderIndex++; // 标题或者间隔
                
                // 产品列表标签
                for (int i = 0; i < currentRecipe.products.size(); i++) {
                    drawLabel(graphics, "simupack.gui.workspace.building_info.product_index", leftX, rightY, renderIndex++, i + 1);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.product_amount", leftX, rightY, renderIndex++);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.product_probability", leftX, rightY, renderIndex++);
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
            // An empty string stands for a spacer row. It still uses one renderIndex slot, so the
            // message labels stay one row lower.
            for (String label : spawnEntityLabels) {
                if (!label.isEmpty()) {
                    drawLabel(graphics, label, leftX, rightY, renderIndex++);
                } else {
                    renderIndex++; // 跳过空行
                }
            }
        }
        
        // The industry and commercial blocks are independent. If both flags are set, both sets of
        // labels are stacked, and the job labels appear twice.
        if (showCommercialFields) {
            // 商业类字段标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_type", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.job_name", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.held_item", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_start", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.work_end", leftX, rightY, renderIndex++);
            drawLabel(graphics, "simupack.gui.workspace.building_info.lunch_break", leftX, rightY, renderIndex++);
            
            String[] commercialLabels = {
                "simupack.gui.workspace.building_info.shop_mode",
                "simupack.gui.workspace.building_info.restock_interval",
                "simupack.gui.workspace.building_info.require_materials"
            };
            for (String label : commercialLabels) {
                drawLabel(graphics, label, leftX, rightY, renderIndex++);
            }
            
            // 商业库存材料标签
            if (requireMaterialsForSale) {
                // The commercial material section and its spacer row only count toward the layout
                // while requireMaterialsForSale is true.
                drawLabel(graphics, "simupack.gui.workspace.building_info.section.commercial_materials", leftX, rightY, renderIndex++);
                renderIndex++; // 跳过空行
                
                for (int i = 0; i < commercialMaterialEntries.size(); i++) {
                    drawLabel(graphics, "simupack.gui.workspace.building_info.material_index", leftX, rightY, renderIndex++, i + 1);
                    drawLabel(graphics, "simupack.gui.workspace.building_info.min_stock_consume", leftX, rightY, renderIndex++);
                }
            }
            
            // 出售交易配置标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.section.sell_trades", leftX, rightY, renderIndex++);
            renderIndex++; // 跳过空行
            
            for (int i = 0; i < tradeEntries.size(); i++) {
                TradeEntry entry = tradeEntries.get(i);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_index", leftX, rightY, renderIndex++, i + 1);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_prices", leftX, rightY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_stock", leftX, rightY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.trade_options", leftX, rightY, renderIndex++);
                
                // 材料需求列表（如果启用配方跟卖）
                if (requireMaterialsForSale && entry.requireMaterial) {
                    // Requirement rows exist only when the screen-wide flag and this trade's own
                    // requireMaterial are both true. If either is off, the trade's rows collapse.
                    renderIndex++; // 空行
                    for (int j = 0; j < entry.materialRequirements.size(); j++) {
                        drawLabel(graphics, "simupack.gui.workspace.building_info.required_material", leftX, rightY, renderIndex++);
                        drawLabel(graphics, "simupack.gui.workspace.building_info.material_amount", leftX, rightY, renderIndex++);
                    }
                }
            }
            
            // 收购交易配置标签
            drawLabel(graphics, "simupack.gui.workspace.building_info.section.buy_trades", leftX, rightY, renderIndex++);
            renderIndex++; // 跳过空行
            
            // Each buy trade takes exactly three rows, with no spacer between entries.
            for (int i = 0; i < buyTradeEntries.size(); i++) {
                drawLabel(graphics, "simupack.gui.workspace.building_info.buy_trade_item", leftX, rightY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.buy_trade_price", leftX, rightY, renderIndex++);
                drawLabel(graphics, "simupack.gui.workspace.building_info.buy_trade_max", leftX, rightY, renderIndex++);
            }
            
            // 消息编辑标签
            String[] messageLabels = {
                "simupack.gui.workspace.building_info.msg_welcome",
                "simupack.gui.workspace.building_info.msg_no_stock",
                "simupack.gui.workspace.building_info.msg_restocked",
                "simupack.gui.workspace.building_info.msg_work_start",
                "simupack.gui.workspace.building_info.msg_work_end"
            };
            for (String label : messageLabels) {
                drawLabel(graphics, label, leftX, rightY, renderIndex++);
            }
        }
        
        // 背景渲染时使用相同的 visibleRows 值
        int bgX = leftX - 5;
        int bgY = rightY - 5;
        int bgWidth = 320;
        // With the default visibleRows of 4 the panel is 4 * 35 + 10 = 150 pixels tall. It does
        // not grow with renderIndex, so labels past that height fall outside the panel.
        int bgHeight = visibleRows * 35 + 10;
        // This panel is filled after the widgets and labels at alpha 0x33, so it tints whatever it
        // covers instead of sitting underneath it.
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
            // The commercial material tooltips are checked for every entry, whether or not
            // requireMaterialsForSale is currently showing them.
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
}
