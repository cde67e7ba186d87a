// Stand-in for Minecraft's AbstractContainerEventHandler (host API, not rebuilt): the default
// dispatch of ContainerEventHandler. A click goes to the first child that takes it, which gets the
// focus; keys and characters go to the focused child; release and wheel to the child under the mouse.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

/**
 * Drags reach only the focused child, and only after a left click has set the dragging flag; any
 * release clears that flag before the child under the mouse is asked. Setting the focus unfocuses
 * the old child before focusing the new one.
 */
public abstract class AbstractContainerEventHandler implements GuiEventListener {
    private GuiEventListener focused;
    private boolean dragging;

    /** children */
    public abstract List<? extends GuiEventListener> m_6702_();

    /** getFocused */
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null) {
            focused.m_93692_(false);
        }
        if (listener != null) {
            listener.m_93692_(true);
        }
        focused = listener;
    }

    /** isDragging */
    public boolean m_7282_() {
        return dragging;
    }

    /** setDragging */
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    /** getChildAt */
    public Optional<GuiEventListener> m_94729_(double mouseX, double mouseY) {
        for (GuiEventListener child : m_6702_()) {
            if (child.m_5953_(mouseX, mouseY)) {
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : m_6702_()) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) {
                    m_7897_(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        m_7897_(false);
        return m_94729_(mouseX, mouseY).filter(child -> child.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return m_94729_(mouseX, mouseY).filter(child -> child.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_93696_() {
        return focused != null;
    }
}
