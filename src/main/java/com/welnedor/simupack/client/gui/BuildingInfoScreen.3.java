package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.data.WorkspaceBuilding;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 建筑信息展示界面
 */
public class BuildingInfoScreen extends Screen {
    private final WorkspaceBuilding building;

    // ========== 通用字段 ==========
    private Button hasLunchBreakButton;
    private boolean hasLunchBreak = true;

    private Button spawnEntityEnabledButton;
    private boolean spawnEntityEnabled = false;
    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;  // 生成数量输入框

    // ========== 生产字段 ==========
    private List<MaterialEntry> materialEntries = new ArrayList<>();
    private List<ProductEntry> productEntries = new ArrayList<>();

    // ========== 配方管理 ==========
    private List<RecipeEntry> recipes = new ArrayList<>();
    /**
     * While recipes is non-empty, this must stay between 0 and recipes.size() - 1. The recipe
     * methods compare it against the size before use.
     */
    private int currentRecipeIndex = 0;
    private Button recipeSwitchButton;
    private Button deleteRecipeButton;

    /**
     * 原材料条目
     */
    private static class MaterialEntry {
        /**
         * These hold text as typed or loaded. The widgets below stay null until rows are built,
         * and the save methods skip them while null.
         */
        String item = "";
        String amount = "1";
        boolean consume = true;  // ⭐ 是否消耗（默认消耗）

        ItemSearchField itemBox;
        EditBox amountBox;
        Button consumeButton;  // ⭐ 消耗切换按钮
        Button removeButton;
    }

    /**
     * 产物条目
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
     * 配方条目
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

    /**
     * 从 specificData 中读取工业建筑字段
     */
    private String getIndustryData(String key, String defaultValue) {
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
        if (value instanceof Number num) {
            // The long is widened to double for the comparison, so whole values drop the fraction:
            // 5.0 gives "5" and 2.5 stays "2.5". A double beyond the long range fails the test and
            // keeps its own text, such as "1.0E20".
            if (num.doubleValue() == num.longValue()) {
                return String.valueOf(num.longValue());
            }
            return num.toString();
        }
        // Anything that is not a Number goes through toString, so callers must pass a non-null
        // value.
        return value.toString();
    }

    /**
     * ⭐ 加载配方列表
     */
    private void loadRecipes() {
        recipes.clear();
        if (!(building.getSpecificData() instanceof Map)) {
            // Non-map data gives one default recipe with no materials or products.
            createDefaultRecipe();
            return;
        }

        Map<String, Object> data = (Map<String, Object>) building.getSpecificData();
        Object recipesObj = data.get("recipes");

        // If recipes is not a list, or an element is not a map, it is skipped without notice. Only
        // map elements become recipes.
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
                                // "count" wins over "amount", and "1" is used only when both are
                                // absent. For example, {"count":3,"amount":5} gives "3".
                                entry.amount = convertNumberToString(mat.getOrDefault("count", mat.getOrDefault("amount", "1")));
                                // ⭐ 读取消耗状态，默认为true
                                Object consumeObj = mat.get("consume");
                                // Only a real Boolean can turn consumption off. A missing key or a
                                // string such as "false" leaves the material consumed.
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
                                // A loaded product without randomRange gets "0", while an entry
                                // created in the screen keeps its field default of "1".
                                entry.randomRange = convertNumberToString(prod.getOrDefault("randomRange", "0"));
                                entry.probability = prod.getOrDefault("probability", "1.0").toString();
                                // ⭐ 读取不受倍数影响状态，默认为false
                                Object ignoreMultiplierObj = prod.get("ignoreMultiplier");
                                // Only a real Boolean true sets this. Any other value leaves the
                                // product affected by the multiplier.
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
            // Only null falls back to "building" here. The id becomes "<buildingId>_default".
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
            // The flag follows whether more than one recipe remains, matching the size guard in
            // deleteCurrentRecipe. It is skipped while the button does not exist yet.
            deleteRecipeButton.f_93623_ = recipes.size() > 1;
        }
    }

    /**
     * 创建默认配方
     */
    private void createDefaultRecipe() {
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
        // This must run before the index moves. It copies the widgets of the recipe at
        // currentRecipeIndex back into that recipe's fields, so the edits are kept before the rows
        // are rebuilt for the next recipe.
        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据
        // Cycles forward and wraps around: with 3 recipes, index 2 goes to 0. This needs a
        // non-empty list.
        currentRecipeIndex = (currentRecipeIndex + 1) % recipes.size();

        // 更新按钮文本
        if (recipeSwitchButton != null && !recipes.isEmpty()) {
            String recipeName = currentRecipeIndex < recipes.size() ? recipes.get(currentRecipeIndex).recipeName : "默认配方";
            // Button text is the name followed by a 1-based position, for example "配方2（2/3）" for
            // the second of three recipes.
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
        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        RecipeEntry newRecipe = new RecipeEntry();
        String buildingId = building.getBuildingId();
        // ⭐ buildingId 为空时使用默认值
        if (buildingId == null || buildingId.isEmpty()) {
            buildingId = "building";
        }
        // The number comes from the count before adding, so with 2 recipes the new one gets
        // "<id>_recipe3" and "配方3".
        newRecipe.recipeId = buildingId + "_recipe" + (recipes.size() + 1);
        newRecipe.recipeName = "配方" + (recipes.size() + 1);
        newRecipe.heldItem = "";

        recipes.add(newRecipe);
        // The new recipe becomes the current one, so the rebuild shows it straight away.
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
        // At least one recipe always remains, so the index arithmetic below never works on an
        // empty list.
        if (recipes.size() <= 1) return;  // 至少保留一个配方

        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        recipes.remove(currentRecipeIndex);
        // Removing the last recipe wraps to the first. Removing any other recipe leaves the index
        // on the next recipe, which has moved into that slot.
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
        // Guards against an index past the end. In that case nothing is read.
        if (currentRecipeIndex >= recipes.size()) return;

        RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);

        // 保存基本信息
        if (currentRecipe.recipeIdBox != null) {
            // Values are trimmed. While a box is null the field keeps its previous value.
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
        if (currentRecipeIndex >= recipes.size()) return;

        saveCurrentRecipeData();  // ⭐ 自动保存当前配方数据

        RecipeEntry currentRecipe = recipes.get(currentRecipeIndex);
        // An out-of-range index changes nothing and skips the rebuild, though the current recipe
        // has already been saved.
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
        spawnEntityEnabled = !spawnEntityEnabled;
        spawnEntityEnabledButton.m_93666_(Component.m_237115_(
                spawnEntityEnabled ? "simupack.gui.workspace.building_info.yes" : "simupack.gui.workspace.building_info.no"
        ));
        // Unlike the other toggles there is no null check here, so this may only run after the
        // button and both boxes exist.
        spawnEntityTypeBox.m_94186_(spawnEntityEnabled);
        spawnEntityCountBox.m_94186_(spawnEntityEnabled);
    }

    /**
     * 切换是否有午休状态
     */
    private void toggleLunchBreak() {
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
            // The label is inverted against the flag: ignoreMultiplier true shows the ".disabled"
            // key and false shows ".enabled".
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
        // This works on the flat materialEntries list, not on the current recipe. Recipe edits go
        // through addMaterialToCurrentRecipe.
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
        // Basic fields and entries are written to the building first, so the values typed so far
        // are stored before m_7856_ runs.
        saveBasicFieldsToBuilding();
        saveEntriesToBuilding();
        this.m_7856_();
    }
}
