/* Stand-in for the host: a server's registries: the built-in ones plus the damage types, built on first use
 * from the vanilla ids and every data/<modid>/damage_type/<name>.json on the classpath of a loaded mod. */
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.neoforged.fml.ModList;

public class RegistryAccess {
    private Registry<DamageType> damageTypes;

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        if (key.equals(Registries.DAMAGE_TYPE)) {
            if (damageTypes == null) damageTypes = loadDamageTypes();
            return (Registry<E>) damageTypes;
        }
        // Keys other than the built-in registries and damage types throw here, while the game also
        // holds data-driven registries such as biomes.
        Registry<?> builtIn = BuiltInRegistries.REGISTRY.get(key.location());
        if (builtIn == null) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<E>) builtIn;
    }

    private static Registry<DamageType> loadDamageTypes() {
        Registry<DamageType> registry = new Registry<>(Registries.DAMAGE_TYPE);
        // Only five vanilla damage types exist here, where the game registers many more.
        String[][] vanilla = {{"generic", "generic"}, {"magic", "magic"}, {"indirect_magic", "indirectMagic"},
                {"player_attack", "player"}, {"mob_attack", "mob"}};
        for (String[] v : vanilla) Registry.register(registry, ResourceLocation.withDefaultNamespace(v[0]), new DamageType(v[1], 0.1F));
        ClassLoader loader = RegistryAccess.class.getClassLoader();
        TreeSet<String> files = new TreeSet<>();
        try {
            for (Enumeration<URL> roots = loader.getResources("data"); roots.hasMoreElements(); ) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) files.add(e.nextElement().getName());
                    }
                } else if (root.getProtocol().equals("file")) {
                    Path dir = Path.of(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(dir.resolve("data"))) {
                        walk.filter(Files::isRegularFile).forEach(p -> files.add(dir.relativize(p).toString().replace('\\', '/')));
                    }
                }
            }
            for (String file : files) {
                String[] parts = file.split("/");
                if (parts.length != 4 || !parts[0].equals("data") || !parts[2].equals("damage_type")
                        || !parts[3].endsWith(".json") || !ModList.get().isLoaded(parts[1])) continue;
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
                // An id that is already registered is skipped, so a mod file cannot replace a
                // vanilla entry here as a later data pack can in the game.
                if (registry.containsKey(id)) continue;
                try (InputStream in = loader.getResourceAsStream(file)) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    Registry.register(registry, id, new DamageType(json.get("message_id").getAsString(),
                            json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return registry;
    }
}
