// Stand-in for Minecraft's ChatComponent (host API, not rebuilt): chat lines print as "[chat] text".
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** addMessage */
    public void m_93785_(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
