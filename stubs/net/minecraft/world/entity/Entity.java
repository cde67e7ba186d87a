// Stand-in for Minecraft's Entity (host API, not rebuilt): only what SimuPack calls.
package net.minecraft.world.entity;

public class Entity {
}
