// Stand-in for Minecraft's MutableComponent (host API, not rebuilt): resolves a translation key
// through Language when its text is read, with %s / %1$s arguments.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** withStyle */
    public MutableComponent m_130938_(UnaryOperator<Style> styleUpdater) {
        this.style = styleUpdater.apply(style);
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal != null ? literal : translate());
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    private String translate() {
        String pattern = Language.m_128107_().m_6834_(key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(pattern, values);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        // The game's MutableComponent.toString gives a debug description of the contents, style
        // and siblings; this stub returns the plain text instead.
        return getString();
    }
}
