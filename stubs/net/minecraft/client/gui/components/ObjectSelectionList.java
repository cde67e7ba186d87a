// Stand-in for Minecraft's ObjectSelectionList (host API, not rebuilt; in the game most of it is
// AbstractSelectionList): rows of one height between y0 and y1, one selected, scrolled by the
// wheel and moved by the up and down keys. A click on a row goes to that row.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractContainerEventHandler
        implements Renderable, NarratableEntry {
    /** width */
    protected int f_93388_;
    /** y0 */
    protected int f_93390_;
    /** y1 */
    protected int f_93391_;
    /** x1 */
    protected int f_93392_;
    /** x0 */
    protected int f_93393_;
    /** itemHeight */
    protected final int f_93387_;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    /** setLeftPos */
    public void m_93507_(int x) {
        f_93393_ = x;
        f_93392_ = x + f_93388_;
    }

    /** setRenderBackground */
    public void m_93488_(boolean renderBackground) {
    }

    /** setRenderTopAndBottom */
    public void m_93496_(boolean renderTopAndBottom) {
    }

    /** getSelected */
    public E m_93511_() {
        return selected;
    }

    /** setSelected */
    public void m_6987_(E entry) {
        selected = entry;
    }

    /** clearEntries: the selection goes too, without a call to setSelected. */
    protected void m_93516_() {
        children.clear();
        selected = null;
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        children.add(entry);
        entry.f_93521_ = this;
        return children.size() - 1;
    }

    @Override
    public List<E> m_6702_() {
        return children;
    }

    /** getScrollbarPosition */
    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    /** getRowWidth */
    public int m_5759_() {
        return 220;
    }

    /** renderBackground */
    protected void m_7733_(GuiGraphics graphics) {
    }

    private int rowLeft() {
        return f_93393_ + f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    private int rowTop(int index) {
        return f_93390_ + 4 - (int) scrollAmount + index * f_93387_;
    }

    private int maxScroll() {
        return Math.max(0, children.size() * f_93387_ - (f_93391_ - f_93390_ - 4));
    }

    private E entryAt(double mouseX, double mouseY) {
        int left = f_93393_ + f_93388_ / 2 - m_5759_() / 2;
        int right = f_93393_ + f_93388_ / 2 + m_5759_() / 2;
        int offset = (int) Math.floor(mouseY - f_93390_) + (int) scrollAmount - 4;
        int index = offset / f_93387_;
        return mouseX < m_5756_() && mouseX >= left && mouseX <= right && offset >= 0 && index < children.size()
                ? children.get(index) : null;
    }

    /** The rows that show between y0 and y1, each told whether the mouse is over it. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7733_(graphics);
        E hovered = m_5953_(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
        graphics.m_280588_(f_93393_, f_93390_, f_93392_, f_93391_);
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + f_93387_ >= f_93390_ && top <= f_93391_) {
                E entry = children.get(i);
                entry.m_6311_(graphics, i, top, rowLeft(), m_5759_(), f_93387_ - 4, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        graphics.m_280618_();
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= f_93390_ && mouseY <= f_93391_ && mouseX >= f_93393_ && mouseX <= f_93392_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) {
            return false;
        }
        E entry = entryAt(mouseX, mouseY);
        if (entry != null) {
            if (entry.m_6375_(mouseX, mouseY, button)) {
                m_7522_(entry);
                m_7897_(true);
                return true;
            }
            return false;
        }
        return button == 0;
    }

    /** Focusing a row selects it. */
    @Override
    public void m_7522_(GuiEventListener listener) {
        super.m_7522_(listener);
        int index = children.indexOf(listener);
        if (index >= 0) {
            m_6987_(children.get(index));
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount - delta * f_93387_ / 2.0));
        return true;
    }

    /** Up and down move the selection to the row above or below and scroll it into view. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        int step = keyCode == 264 ? 1 : keyCode == 265 ? -1 : 0;
        int index = children.indexOf(selected) + step;
        if (step == 0 || children.isEmpty() || index < 0 || index >= children.size()) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        m_7522_(children.get(index));
        int top = rowTop(index);
        if (top < f_93390_) {
            scrollAmount = Math.max(0, scrollAmount - (f_93390_ - top));
        } else if (top + f_93387_ > f_93391_) {
            scrollAmount = Math.min(maxScroll(), scrollAmount + (top + f_93387_ - f_93391_));
        }
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** list */
        ObjectSelectionList<E> f_93521_;

        /** render: the row's index, top, left, width, height, the mouse and whether it is over the row. */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        /** getNarration */
        public abstract Component m_142172_();

        @Override
        public boolean m_5953_(double mouseX, double mouseY) {
            return f_93521_.entryAt(mouseX, mouseY) == this;
        }

        @Override
        public boolean m_93696_() {
            return f_93521_.m_7222_() == this;
        }
    }
}
