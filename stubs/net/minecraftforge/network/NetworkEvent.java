// Stand-in for Forge's NetworkEvent (host API, not rebuilt): the context a packet handler gets.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private boolean packetHandled;

        /** The work runs on the main (render) thread, as the game's executor does. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return CompletableFuture.runAsync(work, Minecraft.m_91087_());
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
