package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

public class BuildingInfoScreen extends Screen {

    private final WorkspacePack pack;
    private final WorkspaceBuilding building;

    // 表单控件
    private EditBox buildingIdBox;
    private EditBox buildingNameBox;
    private EditBox priceBox;
    private EditBox descriptionBox;
    private EditBox authorBox;
    private Button categoryButton;

    // 建筑类型选择
    private WorkspaceBuilding.BuildingCategory selectedCategory;

    // 产业字段
    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    private ItemSearchField heldItemBox;
    private EditBox workStartBox;
    private EditBox workEndBox;
    private Button hasLunchBreakButton;
    /**
     * Starts true, and is copied into specificData by saveBasicFieldsToBuilding.
     */
    private boolean hasLunchBreak = true;
    private Button spawnEntityEnabledButton;
    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;
    private EditBox msgHiredBox;
    private EditBox msgWorkCompleteBox;
    private EditBox msgChestFullBox;
    private EditBox msgXpGainedBox;
    
    // 商业建筑相关控件
    private Button shopModeButton;
    private EditBox restockIntervalBox;
    private Button addMaterialButton;
    private Button addProductButton;
    private Button addTradeButton;
    private Button addBuyTradeButton;

    // 滚动相关字段
    private int scrollOffset = 0;
    /**
     * Only rows whose index minus scrollOffset falls in 0..visibleRows-1 are shown.
     */
    private int visibleRows = 4;
    private boolean showIndustryFields = false;
    private boolean showCommercialFields = false;

    private ShopMode currentShopMode = ShopMode.NPC_SELL;

    private void updateWidgetRow(Object widget, int row, Consumer<Boolean> visibilitySetter) {
        if (widget == null) return;
        
        // Rows are laid out from here: visible index 0..3 map to y 60, 95, 130 and 165, with 35
        // pixels per row. For example, scrollOffset 2 and row 3 give index 1 and y 95, while row 1
        // gives index -1 and stays hidden.
        int startY = 50;
        
        // 计算实际显示位置
        int visibleIndex = row - scrollOffset;
        boolean visible = visibleIndex >= 0 && visibleIndex < visibleRows;
        
        // 行从顶部留出 10 像素内边距开始
        int yPos = startY + 10 + visibleIndex * 35;
        
        // 设置可见性
        visibilitySetter.accept(visible);
        
        // 设置位置（如果可见）
        if (visible && widget instanceof AbstractWidget) {
            AbstractWidget abstractWidget = (AbstractWidget) widget;
            abstractWidget.m_253211_(yPos);
        }
    }

    /**
     * Every case checks for null, so this may run before the controls are built. Buttons get both
     * fields set, while edit boxes get both calls. yPos is only applied when visible.
     */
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
                    // The second flag depends on the toggle's label matching "是" exactly, so
                    // changing that button's text keeps this box permanently off even when shown.
                    boolean enabled = spawnEntityEnabledButton != null &&
                            spawnEntityEnabledButton.m_6035_().getString().equals("是");
                    spawnEntityTypeBox.m_94186_(visible && enabled);
                    if (visible) spawnEntityTypeBox.m_253211_(yPos);
                }
                break;
            case SPAWN_ENTITY_COUNT:
                if (spawnEntityCountBox != null) {
                    spawnEntityCountBox.m_94194_(visible);
                    // This uses the same label test as the entity type row, and the two must stay
                    // in step with the toggle's text.
                    boolean enabled = spawnEntityEnabledButton != null &&
                            spawnEntityEnabledButton.m_6035_().getString().equals("是");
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
            // Row types without a case here are silently ignored.
            default:
                break;
        }
    }

    private void openBuildingSelector() {
        // 立即保存当前输入
        saveCurrentInputToBuilding();

        // 使用 BuildingSelectorScreen 的静态方法
        BuildingSelectorScreen.startSelection(this, pack, building);
    }

    /**
     * Text fields are trimmed before storing. Industry data is only saved while industry fields
     * are shown; commercial fields alone do not trigger saveIndustryData.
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
                // An empty price box leaves the stored price unchanged rather than zeroing it.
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

    /**
     * selectedCategory must be non-null here, because ordinal() is called on it.
     */
    private void cycleCategory() {
        onButtonClick();

        // 先保存当前表单数据
        saveBasicFieldsToBuilding();

        WorkspaceBuilding.BuildingCategory[] categories = WorkspaceBuilding.BuildingCategory.values();
        // This wraps around: with N categories, the one at ordinal N-1 moves back to ordinal 0.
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
            // An existing Map is reused and changed in place, so keys not written below are kept.
            // Any other value, including null, is replaced by a fresh map. The cast assumes String
            // keys.
            Map<String, Object> data = building.getSpecificData() instanceof Map ?
                    (Map<String, Object>) building.getSpecificData() : new HashMap<>();

            // Job fields are stored even when empty, overwriting earlier values with "".
            if (jobTypeBox != null) data.put("jobType", jobTypeBox.m_94155_().trim());
            if (jobNameBox != null) data.put("jobName", jobNameBox.m_94155_().trim());
            if (heldItemBox != null) data.put("heldItem", heldItemBox.m_94155_().trim());

            // workTime is only replaced when both boxes exist. The values 100 and 12000 are passed
            // to parseIntSafe alongside the text.
            if (workStartBox != null && workEndBox != null) {
                Map<String, Object> workTime = new HashMap<>();
                workTime.put("start", parseIntSafe(workStartBox.m_94155_().trim(), 100));
                workTime.put("end", parseIntSafe(workEndBox.m_94155_().trim(), 12000));
                data.put("workTime", workTime);
            }

            // shopMode is only written for commercial fields. An industry-only save leaves any
            // earlier shopMode entry in a reused map.
            if (showCommercialFields && currentShopMode != null) {
                data.put("shopMode", currentShopMode.getId());
            }

            // hasLunchBreak is written whenever either field group is shown, including commercial.
            data.put("hasLunchBreak", hasLunchBreak);
            building.setSpecificData(data);
        }
    }

}
