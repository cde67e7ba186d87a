// Stand-in for Minecraft's Util (host API, not rebuilt): only what SimuPack calls. Opening a file
// prints "[open] path" instead of starting the system's file browser.
package net.minecraft;

import java.io.File;

public class Util {
    /** getPlatform */
    public static OS m_137581_() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        /** openFile */
        public void m_137644_(File file) {
            System.out.println("[open] " + file.getPath());
        }
    }
}
