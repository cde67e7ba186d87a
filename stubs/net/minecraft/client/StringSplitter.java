// Stand-in for Minecraft's StringSplitter (host API, not rebuilt): wraps text to a width, breaking
// at the last space that fits (or inside a word too long for a line) and at each line break.
package net.minecraft.client;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

public class StringSplitter {
    private record Line(String text) implements FormattedText {
        @Override
        public String getString() {
            return text;
        }
    }

    private final ToIntFunction<String> width;

    public StringSplitter(ToIntFunction<String> width) {
        this.width = width;
    }

    /** splitLines */
    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (width.applyAsInt(rest) > maxWidth && rest.length() > 1) {
                int end = 1;
                while (width.applyAsInt(rest.substring(0, end + 1)) <= maxWidth) {
                    end++;
                }
                int space = rest.lastIndexOf(' ', end);
                lines.add(new Line(rest.substring(0, space > 0 ? space : end)));
                rest = rest.substring(space > 0 ? space + 1 : end);
            }
            lines.add(new Line(rest));
        }
        return lines;
    }
}
