// Stand-in for Minecraft's FormattedText (host API, not rebuilt).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
