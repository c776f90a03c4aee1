/* Stand-in for the host: collects entries and, on RegisterEvent of the bus it is registered on, puts
   them into its registry and binds their holders. */
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Supplier<? extends I> factory) {
        void bind(Registry<T> registry) {
            I value = factory.get();
            Registry.register(registry, holder.getId(), value);
            holder.bind(value);
        }
    }

    private final Registry<T> registry;
    private final String namespace;
    private final List<Entry<T, ?>> entries = new ArrayList<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /**
     * No duplicate-name or late check here; NeoForge throws for a repeated name or an entry added
     * after RegisterEvent.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    public void register(IEventBus bus) {
        // Binds all entries on every RegisterEvent, whereas NeoForge only handles the event for
        // this register's own registry.
        bus.addListener(RegisterEvent.class, event -> entries.forEach(e -> e.bind(registry)));
    }
}
