// Stand-in for Minecraft's EditBox (host API, not rebuilt): a one-line text field with a maximum
// length, a filter every new value must pass, an editable flag and a responder told of each change.
// It takes typing while focused; the cursor only moves to the end on a click, and with the arrows.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean isEditable = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue: a value the filter refuses is ignored; a long one is cut to the maximum length. */
    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange(text);
        }
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange(value);
        }
    }

    /** setHint: shown while empty; the stand-in draws no hint. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        isEditable = editable;
    }

    /** setVisible */
    public void m_94194_(boolean visible) {
        f_93624_ = visible;
    }

    /** tick: the cursor blinks; nothing to draw here. */
    public void m_94120_() {
    }

    /** setTextColor: no pixels, so no colour. */
    public void m_94202_(int color) {
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** At the cursor, cut to the room left, kept only if the filter takes the result. */
    private void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.chars().filter(c -> isAllowed((char) c)).forEach(c -> allowed.append((char) c));
        String inserted = allowed.substring(0, Math.min(allowed.length(), maxLength - value.length()));
        String result = new StringBuilder(value).insert(cursorPos, inserted).toString();
        if (filter.test(result)) {
            value = result;
            cursorPos += inserted.length();
            onValueChange(value);
        }
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        String result = new StringBuilder(value).delete(from, to).toString();
        if (from != to && filter.test(result)) {
            value = result;
            cursorPos = from;
            onValueChange(value);
        }
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    private static boolean isAllowed(char c) {
        return c != '§' && c >= ' ' && c != 127;
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && isEditable;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        cursorPos = value.length();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowed(codePoint)) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> deleteChars(-1); // Backspace
            case 261 -> deleteChars(1); // Delete
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1); // Right
            case 263 -> cursorPos = Math.max(0, cursorPos - 1); // Left
            case 268 -> cursorPos = 0; // Home
            case 269 -> cursorPos = value.length(); // End
            default -> {
                return false;
            }
        }
        return true;
    }
}
