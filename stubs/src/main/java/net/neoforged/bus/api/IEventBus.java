/* Stand-in for the host: an event bus (implemented by net.neoforged.bus.EventBus). */
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** A Class registers its static @SubscribeEvent methods, an instance its instance methods. */
    void register(Object target);

    <T extends Event> T post(T event);
}
