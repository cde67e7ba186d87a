// Stand-in for Minecraft's TooltipComponent (host API, not rebuilt): the image part of a tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
