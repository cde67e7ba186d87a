// Stand-in for Mojang's InputConstants (host API, not rebuilt).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
