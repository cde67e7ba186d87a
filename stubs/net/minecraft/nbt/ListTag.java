// Stand-in for Minecraft's ListTag (host API, not rebuilt): values of one tag type in order.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    final List<Object> items = new ArrayList<>();
    byte type;

    @Override
    public byte m_7060_() {
        return 9;
    }

    public int size() {
        return items.size();
    }

    /** Adds the tag; false when the list holds another type. */
    public boolean add(Tag tag) {
        if (!items.isEmpty() && tag.m_7060_() != type) {
            return false;
        }
        type = tag.m_7060_();
        return items.add(IntTag.unwrap(tag));
    }

    /** getCompound: a new empty compound when out of range or not a compound. */
    public CompoundTag m_128728_(int index) {
        return get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getInt: 0 when out of range or not an int. */
    public int m_128763_(int index) {
        return get(index) instanceof Integer i ? i : 0;
    }

    /** getList: a new empty list when out of range or not a list. */
    public ListTag m_128744_(int index) {
        return get(index) instanceof ListTag l ? l : new ListTag();
    }

    private Object get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
