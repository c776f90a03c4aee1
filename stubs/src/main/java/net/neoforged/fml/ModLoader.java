/* Stand-in for the host: loads one mod as the host would (stand-in internal API, see design.md).
   load makes the mod bus, constructs the @Mod class, registers @EventBusSubscriber classes of its package
   tree on NeoForge.EVENT_BUS or the mod bus and posts the registration, setup and client renderer events. Loading a class again is a no-op. */
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.registry.entries.EpicFightSounds;

public final class ModLoader {
    private ModLoader() {}

    private static final Map<Class<?>, IEventBus> LOADED = new ConcurrentHashMap<>();

    /** Returns the mod bus. */
    public static synchronized IEventBus load(Class<?> modClass) {
        IEventBus bus = LOADED.get(modClass);
        if (bus != null) return bus;
        bus = new EventBus();
        EpicFightSounds.WHOOSH_SMALL.getId(); // Epic Fight, a dependency, is loaded before the mod
        LOADED.put(modClass, bus);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod != null) ModList.get().ids.add(mod.value());
        try {
            // Only a constructor taking just the mod bus is accepted here, while NeoForge can also
            // pass the ModContainer and the Dist to a mod constructor.
            var ctor = modClass.getDeclaredConstructor(IEventBus.class);
            ctor.setAccessible(true);
            ctor.newInstance(bus);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c : classesUnder(modClass)) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            // Every annotated class is registered whatever its modid and Dist values say, while
            // NeoForge skips subscribers for another mod or another physical side.
            if (subscriber != null) (subscriber.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(c);
        }
        // Posted once for all registries here, while NeoForge posts RegisterEvent once per
        // registry.
        bus.post(new RegisterEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new AnimationManager.AnimationRegistryEvent());
        bus.post(new FMLCommonSetupEvent());
        bus.post(new EntityRenderersEvent.RegisterRenderers()); // the loopback client's renderer setup
        return bus;
    }

    private static List<Class<?>> classesUnder(Class<?> modClass) {
        String pkg = modClass.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root.resolve(pkg))) {
                    files.map(p -> root.relativize(p).toString().replace('\\', '/')).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(pkg + "/")).forEach(names::add);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names.stream().filter(n -> n.endsWith(".class")).sorted().toList()) {
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, modClass.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }
}
