/* Stand-in for the host: a named-tag map (strings, numbers, booleans, nested compounds); missing keys read as
 * "" / 0 / false / an empty compound, as in vanilla. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return out;
    }

    public void putString(String key, String value) { tags.put(key, value); }
    public void putBoolean(String key, boolean value) { tags.put(key, value); }
    public void putInt(String key, int value) { tags.put(key, value); }
    public void putFloat(String key, float value) { tags.put(key, value); }
    public void putDouble(String key, double value) { tags.put(key, value); }
    public void put(String key, CompoundTag value) { tags.put(key, value); }

    public String getString(String key) { return tags.get(key) instanceof String s ? s : ""; }
    /**
     * putBoolean stores a Boolean here rather than a byte tag, so getInt on such a key gives 0
     * here, while the host gives 1 for true.
     */
    public boolean getBoolean(String key) { return tags.get(key) instanceof Boolean b ? b : number(key).byteValue() != 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    private Number number(String key) { return tags.get(key) instanceof Number n ? n : 0; }

    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * This prints the Java map form here rather than the host's SNBT text.
     */
    @Override
    public String toString() { return tags.toString(); }
}
