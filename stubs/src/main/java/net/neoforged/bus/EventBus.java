/* Stand-in for the host: the IEventBus implementation. Listeners run by priority, then in registration
   order; a cancelled event reaches no further listener. Untyped lambda listeners learn their event type
   from the cast that fails at this call site. */
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * A listener added without a type learns which events it takes only when its cast fails inside
 * post, unlike NeoForge, which resolves the type when the listener is added. Once an event is
 * cancelled, no later listener runs, and this stub offers no way to ask for cancelled events as
 * NeoForge does.
 */
public final class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, Consumer<Object> call, Set<Class<?>> mismatched) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) { addListener(EventPriority.NORMAL, listener); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) { add(null, priority, listener); }

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) { add(type, EventPriority.NORMAL, listener); }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method m : owner.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            add(m.getParameterTypes()[0], sub.priority(), event -> {
                try {
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error r) throw r;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void add(Class<?> type, EventPriority priority, Consumer<?> call) {
        int at = 0;
        while (at < listeners.size() && listeners.get(at).priority().ordinal() <= priority.ordinal()) at++;
        listeners.add(at, new Listener(type, priority, (Consumer<Object>) call, ConcurrentHashMap.newKeySet()));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (l.type() != null) {
                if (l.type().isInstance(event)) l.call().accept(event);
                continue;
            }
            if (l.mismatched().contains(event.getClass())) continue;
            try {
                l.call().accept(event);
            } catch (ClassCastException e) {
                if (!thrownHere(e)) throw e;
                l.mismatched().add(event.getClass());
            }
        }
        return event;
    }

    private static boolean thrownHere(ClassCastException e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().contains("$$Lambda")) continue;
            return frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("post");
        }
        return true;
    }
}
