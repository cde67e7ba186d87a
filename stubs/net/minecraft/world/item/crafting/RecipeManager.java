// Stand-in for Minecraft's RecipeManager (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
