/* Stand-in for the host: the kind of a synced value (name only; the stand-in keeps values in memory). */
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
