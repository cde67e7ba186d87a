// Stand-in for Minecraft's KeyMapping (host API, not rebuilt): counts presses of its key while its
// context is active, handed out by consumeClick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext keyConflictContext;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type inputType, int keyCode, String category) {
        this.name = name;
        this.keyConflictContext = keyConflictContext;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Called by the stand-in game for each key pressed in game. */
    public void press(int key) {
        if (key == keyCode && keyConflictContext.isActive()) {
            clickCount++;
        }
    }
}
