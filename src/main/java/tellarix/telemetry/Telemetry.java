package tellarix.telemetry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * Usage counters, kept in memory and written now and then to config/tellarix/telemetry.json. Nothing leaves the
 * machine.
 *
 * File shape: {"commands_run": 12, "command": {"spawn": 3, "(bare)": 1, ...}}: plain counters as numbers, the
 * counters of a dimension as one object. The counts of an earlier file are added in before the first write, so the
 * file keeps totals across restarts.
 */
public final class Telemetry {

    /** Ticks between writes (one minute); nothing is written while no counter changed. */
    public static final int WRITE_EVERY_TICKS = 1200;

    /**
     * Pretty printing keeps the file readable by hand, and the TreeMaps write keys in sorted
     * order, so the order in the file stays the same from one write to the next.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, Long> COUNTERS = new TreeMap<>();
    private static final Map<String, Map<String, Long>> DIMENSIONS = new TreeMap<>();
    /**
     * Every method that touches the maps is synchronized on the class, so these flags and both
     * maps share one lock.
     */
    private static boolean dirty, loaded;

    private Telemetry() {}

    public static synchronized void record(String key) {
        COUNTERS.merge(key, 1L, Long::sum);
        dirty = true;
    }

    public static synchronized void recordDim(String dimension, String value, int n) {
        DIMENSIONS.computeIfAbsent(dimension, k -> new TreeMap<>()).merge(value, (long) n, Long::sum);
        dirty = true;
    }

    public static synchronized void tick(MinecraftServer server) {
        // Writes happen only on ticks that divide by 1200 (1200, 2400, ...); every change made in
        // between goes out in one write.
        if (!dirty || server.method_3780() % WRITE_EVERY_TICKS != 0) return;
        // Cleared before the write, so a write that fails is tried again only after the next
        // change.
        dirty = false;
        Path file = FabricLoader.getInstance().getConfigDir().resolve("tellarix").resolve("telemetry.json");
        try {
            // The earlier file is read once, on the first write rather than at start-up.
            if (!loaded) {
                loaded = true;
                if (Files.isRegularFile(file)) mergeFrom(file);
            }
            JsonObject root = new JsonObject();
            COUNTERS.forEach(root::addProperty);
            DIMENSIONS.forEach((dim, values) -> {
                JsonObject o = new JsonObject();
                values.forEach(o::addProperty);
                root.add(dim, o);
            });
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Counting must never disturb the server.
            TellaRix.LOGGER.warn("[TellaRix] Could not write telemetry: {}", e.toString());
        }
    }

    /**
     * Called only from tick, which holds the class lock. The file's totals are added onto the live
     * counts, so counts recorded before the first write are kept. A top-level object becomes a
     * dimension; any other value becomes a plain counter.
     */
    private static void mergeFrom(Path file) throws IOException {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonObject()) {
                COUNTERS.merge(e.getKey(), e.getValue().getAsLong(), Long::sum);
                continue;
            }
            Map<String, Long> values = DIMENSIONS.computeIfAbsent(e.getKey(), k -> new TreeMap<>());
            for (Map.Entry<String, JsonElement> v : e.getValue().getAsJsonObject().entrySet()) {
                values.merge(v.getKey(), v.getValue().getAsLong(), Long::sum);
            }
        }
    }
}
