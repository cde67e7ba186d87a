// Stand-in for Minecraft's CompoundTag (host API, not rebuilt): named values in order. Plain
// values (byte … long[], String) are kept as Java objects, lists and compounds as tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    final Map<String, Object> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    /** put: returns the tag it replaced, if any. */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, IntTag.unwrap(tag)) instanceof Tag old ? old : null;
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, value);
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type); type 99 is any number. */
    public boolean m_128425_(String key, int type) {
        Object value = tags.get(key);
        int id = value == null ? 0 : NbtIo.typeOf(value);
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    /** getInt: 0 when absent or not a number. */
    public int m_128451_(String key) {
        return tags.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** getString: "" when absent. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    /** getCompound: a new empty compound when absent. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: a new empty list when absent or holding another element type. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.size() == 0 || l.type == type) ? l : new ListTag();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
