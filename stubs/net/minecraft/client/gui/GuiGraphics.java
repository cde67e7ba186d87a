// Stand-in for Minecraft's GuiGraphics (host API, not rebuilt): draws no pixels. It records the
// text and images drawn inside the scissor area, and the widgets drawn, so the host can print the
// screen (look). Fills, lines and outlines leave nothing.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

public class GuiGraphics {
    /** A text or image drawn with its top left corner at x, y. */
    public record Text(int x, int y, String text) {}

    private final List<Text> texts = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int argb) {
    }

    /** hLine */
    public void m_280656_(int x1, int x2, int y, int argb) {
    }

    /** drawString: returns the x where the text ends. */
    public int m_280488_(Font font, String text, int x, int y, int rgb) {
        record(x, y, font.m_92895_(text), font.f_92710_, text);
        return x + font.m_92895_(text);
    }

    /** drawString(Component) */
    public int m_280430_(Font font, Component text, int x, int y, int rgb) {
        return m_280488_(font, text.getString(), x, y, rgb);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int centerX, int y, int rgb) {
        m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, rgb);
    }

    /** drawCenteredString(Component) */
    public void m_280653_(Font font, Component text, int centerX, int y, int rgb) {
        m_280137_(font, text.getString(), centerX, y, rgb);
    }

    /** blit: recorded as "[image id w×h]". */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        record(x, y, width, height, "[image " + texture + " " + width + "×" + height + "]");
    }

    /** renderItem: recorded as "[item id]". */
    public void m_280480_(ItemStack stack, int x, int y) {
        record(x, y, 16, 16, "[item " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + "]");
    }

    /** renderTooltip: the text beside the mouse. */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        m_280666_(font, List.of(text), mouseX, mouseY);
    }

    /** renderComponentTooltip: the lines beside the mouse, 10 pixels apart. */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            m_280430_(font, lines.get(i), mouseX + 12, mouseY - 12 + 10 * i, 0xFFFFFF);
        }
    }

    /** renderTooltip(lines, image): the lines as above; the image draws nothing. */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        m_280666_(font, lines, mouseX, mouseY);
    }

    /** enableScissor: drawing is limited to the box, within the box already set. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[]{x1, y1, x2, y2}
                : new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    /** disableScissor */
    public void m_280618_() {
        scissors.pop();
    }

    private void record(int x, int y, int width, int height, String text) {
        int[] box = scissors.peek();
        boolean shown = box == null || x < box[2] && x + width > box[0] && y < box[3] && y + height > box[1];
        if (shown && !text.isBlank()) {
            texts.add(new Text(x, y, text));
        }
    }

    /** Host: called by each widget drawn. */
    public void recordWidget(AbstractWidget widget) {
        widgets.add(widget);
    }

    /** Host: the widgets drawn, in order. */
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    /** Host: the texts and images drawn, in order. */
    public List<Text> texts() {
        return texts;
    }
}
