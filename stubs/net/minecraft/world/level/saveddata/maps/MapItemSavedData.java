// Stand-in for Minecraft's MapItemSavedData (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.saveddata.maps;

public class MapItemSavedData {
}
