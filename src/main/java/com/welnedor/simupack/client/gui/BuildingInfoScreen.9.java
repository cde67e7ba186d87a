package com.welnedor.simupack.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Building information editing screen with full field editing support.
 */
public class BuildingInfoScreen extends Screen {

    private final Screen parent;
    /**
     * Time of the last button click in milliseconds. A value of 0 leaves button tooltips enabled.
     */
    private long lastButtonClickTime = 0L;


    private EditBox buildingIdBox;
    private EditBox buildingNameBox;
    private EditBox priceBox;
    private EditBox descriptionBox;
    private EditBox authorBox;


    private EditBox jobTypeBox;
    private EditBox jobNameBox;
    private ItemSearchField heldItemBox;
    private EditBox workStartBox;
    private EditBox workEndBox;


    private EditBox spawnEntityTypeBox;
    private EditBox spawnEntityCountBox;


    private EditBox msgHiredBox, msgWorkCompleteBox, msgChestFullBox, msgXpGainedBox;


    private EditBox restockIntervalBox;
    private List<CommercialMaterialEntry> commercialMaterialEntries = new ArrayList<>();
    private List<TradeEntry> tradeEntries = new ArrayList<>();
    private List<BuyTradeEntry> buyTradeEntries = new ArrayList<>();


    private List<RecipeEntry> recipes = new ArrayList<>();

    /**
     * Number of 35-pixel form rows drawn at once. scrollOffset is the index of the first row
     * shown.
     */
    private int visibleRows = 4;
    private int scrollOffset = 0;


    /**
     * One input of a recipe. Values are kept as the text typed; amount starts at "1" and consume
     * starts true. The widget fields hold the controls for this entry.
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

    /**
     * 产出物条目
     */
    private static class ProductEntry {
        /**
         * One output of a recipe. All numbers are kept as text; probability starts at "1.0" and
         * ignoreMultiplier starts false.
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
     * 配方条目
     */
    private static class RecipeEntry {
        /**
         * Holds the recipe's id, name and held item as text, plus its material and product lists.
         */
        String recipeId = "";
        String recipeName = "";
        String heldItem = "";
        List<MaterialEntry> materials = new ArrayList<>();
        List<ProductEntry> products = new ArrayList<>();


        /**
         * These widget references are transient, so serializers that honour the modifier skip
         * them.
         */
        transient EditBox recipeIdBox;
        transient EditBox recipeNameBox;
        transient ItemSearchField heldItemBox;
        transient Button removeMaterialButton;
        transient Button removeProductButton;
    }


    /**
     * 交易条目
     */
    private static class TradeEntry {
        /**
         * Prices start at "0", maxStock at "64" and restockAmount at "16", all kept as text.
         * materialRequirements holds one entry per required material, each with its own search
         * field.
         */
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

    /**
     * 回购交易条目
     */
    private static class BuyTradeEntry {
        /**
         * buyPrice starts at "0" and maxBuyAmount at "64", both kept as text.
         */
        String item = "";
        String buyPrice = "0";
        String maxBuyAmount = "64";

        ItemSearchField itemBox;
        EditBox buyPriceBox;
        EditBox maxBuyAmountBox;
        Button removeButton;
    }


    /**
     * 商业配料条目
     */
    private static class CommercialMaterialEntry {
        /**
         * minStock starts at "0" and consume starts true, kept as typed.
         */
        String item = "";
        String minStock = "0";
        boolean consume = true;

        ItemSearchField itemBox;
        EditBox minStockBox;
        Button consumeButton;
        Button removeButton;
    }

    /**
     * 材料需求条目
     */
    private static class MaterialRequirementEntry {
        /**
         * count starts at "1" and is kept as text.
         */
        String materialId = "";
        String count = "1";

        ItemSearchField materialIdBox;
        EditBox countBox;
        Button removeButton;
    }

    /**
     * Wheel handler. While any dropdown checked by isAnyDropdownVisible is open, the wheel never
     * scrolls the form, even when the pointer is outside every dropdown; a dropdown under the
     * pointer gets the scroll first. A zero delta scrolls nothing but is still reported as
     * handled.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isAnyDropdownVisible()) {
            if (handleItemSearchDropdownScroll(mouseX, mouseY, delta)) {
                return true;
            }
            return true;
        }

        // A positive delta (wheel up) calls scroll(-1); a negative delta calls scroll(1). The step
        // is one row per notch, whatever the size of the delta.
        if (delta > 0) {
            scroll(-1);
        } else if (delta < 0) {
            scroll(1);
        }
        return true;
    }

    /**
     * Reports whether the top-level held item field or any recipe, trade or buy-trade item field
     * has its dropdown open.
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
        for (TradeEntry entry : tradeEntries) {
            if (entry.itemBox != null && entry.itemBox.isDropdownVisible()) return true;
        }
        for (BuyTradeEntry entry : buyTradeEntries) {
            if (entry.itemBox != null && entry.itemBox.isDropdownVisible()) return true;
        }
        if (heldItemBox != null && heldItemBox.isDropdownVisible()) return true;
        return false;
    }

    /**
     * Gives the wheel to the first field, in this search order, whose dropdown is under the
     * pointer. If two dropdowns overlap, the one found earlier wins. Returns false when no
     * dropdown is under the pointer.
     */
    private boolean handleItemSearchDropdownScroll(double mouseX, double mouseY, double delta) {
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

    /**
     * Per-tick update. Every box null-checks first, so this can run before the widgets exist.
     * updateButtonStates runs last, after all boxes have ticked.
     */
    @Override
    public void m_86600_() {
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

        updateButtonStates();
    }

    /**
     * Closing returns to the parent screen.
     */
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    private record FormRow(String labelKey, FormRowType type) {}

    /**
     * Shown only for a visible box under the pointer, and only while no edit box has focus, so the
     * tooltip never covers text being typed.
     */
    private void renderTooltipForEditBox(GuiGraphics graphics, int mouseX, int mouseY, EditBox editBox, String tooltipKey) {
        if (editBox != null && editBox.f_93624_ && isMouseOverEditBox(mouseX, mouseY, editBox)) {
            if (!isAnyEditBoxFocused()) {
                renderTooltipLines(graphics, mouseX, mouseY, tooltipKey);
            }
        }
    }

    /**
     * A button tooltip is shown only when the button is visible and hovered, and not in the second
     * after a click (see isButtonTooltipHidden).
     */
    private void renderTooltipForButton(GuiGraphics graphics, int mouseX, int mouseY, Button button, String tooltipKey) {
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

    /**
     * Button tooltips stay hidden for 1000 ms after the last click. For a click at 5000 ms they
     * are hidden at 5999 and shown again at 6000. A start value of 0 means they show from the
     * first frame.
     */
    private boolean isButtonTooltipHidden() {
        return System.currentTimeMillis() - lastButtonClickTime < 1000;
    }

    private void onButtonClick() {
        lastButtonClickTime = System.currentTimeMillis();
    }

    /**
     * Returns true as soon as one box in the lists checked here has focus. The tooltip helpers use
     * it to stay silent while typing.
     */
    private boolean isAnyEditBoxFocused() {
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

    /**
     * Hit test with half-open bounds. A box at x=10 with width 100 covers mouseX 10 to 109; 110 is
     * outside.
     */
    private boolean isMouseOverEditBox(int mouseX, int mouseY, EditBox editBox) {
        return mouseX >= editBox.m_252754_() && mouseX < editBox.m_252754_() + editBox.m_5711_() &&
               mouseY >= editBox.m_252907_() && mouseY < editBox.m_252907_() + editBox.m_93694_();
    }

    private boolean isMouseOverItemSearchField(int mouseX, int mouseY, ItemSearchField field) {
        return mouseX >= field.m_252754_() && mouseX < field.m_252754_() + field.m_5711_() &&
               mouseY >= field.m_252907_() && mouseY < field.m_252907_() + field.m_93694_();
    }

    /**
     * Builds the tooltip from translation keys. For tooltipKey "price" the keys are
     * "simupack.gui.workspace.building_info.price.tooltip.title", then ".line1", ".line2" and so
     * on. A missing translation comes back as the key itself, and that is how a key counts as
     * absent.
     */
    private void renderTooltipLines(GuiGraphics graphics, int mouseX, int mouseY, String tooltipKey) {
        List<Component> tooltipLines = new ArrayList<>();
        String baseKey = "simupack.gui.workspace.building_info." + tooltipKey + ".tooltip";

        Component title = Component.m_237115_(baseKey + ".title");
        if (!title.getString().equals(baseKey + ".title")) {
            tooltipLines.add(title);
        }

        // Lines must be numbered in a row from 1. With line1, line2 and line4 defined, only line1
        // and line2 are shown, and without line1 no lines are shown at all.
        int lineNum = 1;
        while (true) {
            Component line = Component.m_237115_(baseKey + ".line" + lineNum);
            if (line.getString().equals(baseKey + ".line" + lineNum)) break;
            tooltipLines.add(line);
            lineNum++;
        }

        // With no title and no lines, nothing is drawn.
        if (!tooltipLines.isEmpty()) {
            graphics.m_280677_(Minecraft.m_91087_().f_91062_, tooltipLines, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Draws each field's dropdown. Later draws paint over earlier ones, so the top-level held item
     * dropdown is drawn last.
     */
    private void renderAllItemSearchDropdowns(GuiGraphics graphics, int mouseX, int mouseY) {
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

    /**
     * Maps a form row to the screen. The row index minus scrollOffset gives its visible slot, and
     * only slots 0 to visibleRows-1 are drawn. With startY 40, row 5 and scrollOffset 3 the slot
     * is 2, so y = 40+10+2*35 = 120 and the text sits at 126. Row 7 at the same offset lands in
     * slot 4 and is skipped when visibleRows is 4.
     */
    private void drawLabel(GuiGraphics graphics, String labelKey, int x, int startY, int row) {
        int visibleIndex = row - scrollOffset;
        if (visibleIndex >= 0 && visibleIndex < visibleRows) {
            int y = startY + 10 + visibleIndex * 35;
            Component label = Component.m_237115_(labelKey);
            graphics.m_280430_(f_96547_, label, x, y + 6, 0xAAAAAA);
        }
    }

    /**
     * Same layout as the overload above, but the key is filled with args. A call with no args goes
     * to the plain overload.
     */
    private void drawLabel(GuiGraphics graphics, String labelKey, int x, int startY, int row, Object... args) {
        int visibleIndex = row - scrollOffset;
        if (visibleIndex >= 0 && visibleIndex < visibleRows) {
            int y = startY + 10 + visibleIndex * 35;
            Component label = Component.m_237110_(labelKey, args);
            graphics.m_280430_(f_96547_, label, x, y + 6, 0xAAAAAA);
        }
    }

    /**
     * Same layout, but the text is drawn as given and is not translated.
     */
    private void drawString(GuiGraphics graphics, String text, int x, int startY, int row) {
        int visibleIndex = row - scrollOffset;
        if (visibleIndex >= 0 && visibleIndex < visibleRows) {
            int y = startY + 10 + visibleIndex * 35;
            graphics.m_280488_(f_96547_, text, x, y + 6, 0xAAAAAA);
        }
    }
}
