/* Stand-in for the host: a registry entry bound when its DeferredRegister sees RegisterEvent. */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    /**
     * Takes a bare id here, while NeoForge's holder takes a ResourceKey that also names the
     * registry.
     */
    public DeferredHolder(ResourceLocation id) { this.id = id; }

    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    @Override
    public String toString() { return "DeferredHolder{" + id + "}"; }
}
