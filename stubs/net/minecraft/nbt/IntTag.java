// Stand-in for Minecraft's IntTag (host API, not rebuilt): an int to put into a list or compound.
package net.minecraft.nbt;

public class IntTag implements Tag {
    final int value;

    private IntTag(int value) {
        this.value = value;
    }

    /** valueOf */
    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    /** Compounds and lists keep ints, like every plain value, unwrapped. */
    static Object unwrap(Tag tag) {
        return tag instanceof IntTag i ? (Object) i.value : tag;
    }
}
