package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.fabricmc.api.EnvType;

/**
 * Stand-in for the mod loader: the mods are the fabric.mod.json files on the class path; the game dir is the
 * run directory and the config dir its config/ folder.
 */
public final class FabricLoader {
    private static FabricLoader instance;
    private final List<ModContainer> mods;
    private final EnvType env;
    private final Path gameDir;

    private FabricLoader(List<ModContainer> mods, EnvType env, Path gameDir) {
        this.mods = mods;
        this.env = env;
        this.gameDir = gameDir;
    }

    /**
     * Null until standinInit has run.
     */
    public static FabricLoader getInstance() { return instance; }

    /** Reads every fabric.mod.json on the class path; called once by the stand-in host at start. */
    public static FabricLoader standinInit(EnvType env, Path gameDir) throws IOException {
        List<ModContainer> mods = new ArrayList<>();
        for (String json : standin.launch.Launcher.modJsons()) mods.add(new ModContainer(JsonParser.parseString(json).getAsJsonObject()));
        return instance = new FabricLoader(mods, env, gameDir);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }

    public boolean isModLoaded(String id) { return getModContainer(id).isPresent(); }

    public EnvType getEnvironmentType() { return env; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return dir;
    }

    /** Instances of the classes every mod lists under that entrypoint key, in mod order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModContainer mod : mods) {
            JsonObject eps = mod.getMetadata().json.getAsJsonObject("entrypoints");
            if (eps == null || !eps.has(key)) continue;
            for (JsonElement e : eps.getAsJsonArray(key)) {
                try {
                    // Only plain class names work here; the loader also accepts adapter objects
                    // and Class::member references.
                    out.add(type.cast(Class.forName(e.getAsString(), true, type.getClassLoader())
                            .getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Cannot create entrypoint " + e, ex);
                }
            }
        }
        return out;
    }
}
