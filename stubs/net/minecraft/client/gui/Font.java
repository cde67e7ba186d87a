// Stand-in for Minecraft's Font (host API, not rebuilt): every character is 6 pixels wide and a
// line is 9 high.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;
    private final StringSplitter splitter = new StringSplitter(this::m_92895_);

    /** width */
    public int m_92895_(String text) {
        return 6 * text.codePointCount(0, text.length());
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** getSplitter */
    public StringSplitter m_92865_() {
        return splitter;
    }
}
