// Stand-in for Minecraft's Style (host API, not rebuilt): colour and bold, kept but not drawn.
package net.minecraft.network.chat;

public record Style(Integer color, Boolean bold) {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null);

    /** withColor */
    public Style m_178520_(int rgb) {
        return new Style(rgb, bold);
    }

    /** withBold */
    public Style m_131136_(Boolean isBold) {
        return new Style(color, isBold);
    }
}
