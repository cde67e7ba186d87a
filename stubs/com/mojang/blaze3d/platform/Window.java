// Stand-in for Mojang's Window (host API, not rebuilt): 854 × 480 pixels at GUI scale 2, so the
// screens are 427 × 240.
package com.mojang.blaze3d.platform;

public class Window {
    private static final int GUI_SCALE = 2;

    /** getGuiScaledWidth */
    public int m_85445_() {
        return 427;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return 240;
    }

    /** getScreenWidth */
    public int m_85443_() {
        return 427 * GUI_SCALE;
    }

    /** getScreenHeight */
    public int m_85444_() {
        return 240 * GUI_SCALE;
    }
}
