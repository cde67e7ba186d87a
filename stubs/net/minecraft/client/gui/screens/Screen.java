// Stand-in for Minecraft's Screen (host API, not rebuilt): only what SimuPack calls. The host's
// Minecraft.m_91152_ sizes and inits it and posts ScreenEvent.Init.Post; it draws its renderables
// and hands mouse, keys and characters to its children (AbstractContainerEventHandler).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    /** title */
    public final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private boolean initialized;
    private static boolean shiftDown;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(Minecraft, width, height): init the first time, rebuildWidgets when shown again. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        if (!initialized) {
            m_7856_();
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
        } else {
            m_232761_();
        }
        initialized = true;
    }

    /** init */
    protected void m_7856_() {
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        m_7522_(null);
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        return m_7787_(widget);
    }

    /** addWidget */
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    /** Forge: a widget added by a ScreenEvent.Init listener. */
    private void addEventWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(widget);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground: no pixels. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return shiftDown;
    }

    /** Host: the console holds Shift for one command. */
    public static void holdShift(boolean down) {
        shiftDown = down;
    }

    /** tick */
    public void m_86600_() {
    }

    /** onClose: back to no screen (the title screen while no world is loaded). */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** onFilesDrop */
    public void m_7400_(List<Path> files) {
    }

    /** Escape closes the screen; other keys go to the focused child; Tab moves the focus to the next widget. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (keyCode == 258) {
            List<GuiEventListener> focusable = children.stream()
                    .filter(child -> child instanceof AbstractWidget widget && widget.f_93623_ && widget.f_93624_).toList();
            if (!focusable.isEmpty()) {
                m_7522_(focusable.get((focusable.indexOf(m_7222_()) + 1) % focusable.size()));
                return true;
            }
        }
        return false;
    }
}
