// Stand-in for Minecraft's ItemRenderer (host API, not rebuilt): a type SimuPack passes on; it
// draws nothing (GuiGraphics.m_280480_ draws the items).
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
