// Stand-in for brigadier's Message (host library, not rebuilt): only what SimuPack calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
