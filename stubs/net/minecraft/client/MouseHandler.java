// Stand-in for Minecraft's MouseHandler (host API, not rebuilt): where the mouse is, in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    /** xpos */
    public double m_91589_() {
        return xpos;
    }

    /** ypos */
    public double m_91594_() {
        return ypos;
    }

    /** Host: the console moves the mouse here. */
    public void moveTo(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
