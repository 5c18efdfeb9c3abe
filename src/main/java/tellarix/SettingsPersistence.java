package tellarix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.loadout.RandomGearConfig;
import tellarix.team.TeamManager;

/**
 * Saves the global settings and every team to one JSON file in the loader's config dir, and loads
 * them back on server start.
 *
 * File shape: {"global": {BotSettings field name: value, ...}, "teams": [team, ...]}. A team is
 * its name, rosters, targeting, allies and per-team settings. Keys missing from the file keep their
 * current values, so a file from an older version still loads. Transient fields (movementFrozen,
 * botDifficulties, the balancer's pins) are never written.
 */
public final class SettingsPersistence {

    public static final String FILE_NAME = "tellarix-settings.json";

    /** RandomGearConfig goes through its own writeTo/readFrom. */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(RandomGearConfig.class, (JsonSerializer<RandomGearConfig>) (cfg, type, ctx) -> {
                JsonObject o = new JsonObject();
                cfg.writeTo(o);
                return o;
            })
            .registerTypeAdapter(RandomGearConfig.class, (JsonDeserializer<RandomGearConfig>) (json, type, ctx) -> {
                RandomGearConfig cfg = new RandomGearConfig();
                // A value that is not an object reaches readFrom as null instead of failing on
                // getAsJsonObject.
                cfg.readFrom(json.isJsonObject() ? json.getAsJsonObject() : null);
                return cfg;
            })
            .create();

    private SettingsPersistence() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /** Errors are logged, never thrown: a failed save must not break the command that changed a setting. */
    public static synchronized void save(MinecraftServer server) {
        try {
            JsonObject global = new JsonObject();
            for (Field f : savedFields()) {
                // The fields are static, so get takes no instance.
                global.add(f.getName(), GSON.toJsonTree(f.get(null), f.getGenericType()));
            }
            JsonArray teams = new JsonArray();
            for (TeamManager.BotTeam t : TeamManager.allTeams()) teams.add(GSON.toJsonTree(t));
            JsonObject root = new JsonObject();
            root.add("global", global);
            root.add("teams", teams);

            Path file = file();
            // Written to a sibling temp file and then moved over the real one, so a write that
            // fails leaves the previous file whole.
            Path tmp = file.resolveSibling(FILE_NAME + ".tmp");
            Files.writeString(tmp, GSON.toJson(root), StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            TellaRix.LOGGER.error("[TellaRix] Could not save settings", e);
        }
    }

    /**
     * Without a file nothing changes. A global value that does not read is logged and skipped; the
     * teams are replaced by the file's teams.
     */
    public static synchronized void load(MinecraftServer server) {
        try {
            Path file = file();
            // No file yet, as on a first start: the current values and teams stand.
            if (!Files.isRegularFile(file)) return;
            // A file that is not a JSON object throws here, before anything is changed.
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();

            JsonObject global = root.has("global") ? root.getAsJsonObject("global") : new JsonObject();
            for (Field f : savedFields()) {
                JsonElement v = global.get(f.getName());
                if (v == null || v.isJsonNull()) continue;
                try {
                    // getGenericType gives Gson the type arguments, so playStyles reads back with
                    // PlayStyle values.
                    Object value = GSON.fromJson(v, f.getGenericType());
                    // Each field is replaced whole: a key missing inside difficultyParams, for
                    // instance, reads as 0, not as the current knob.
                    if (value != null) f.set(null, value);
                } catch (RuntimeException e) {
                    TellaRix.LOGGER.warn("[TellaRix] Settings: skipped '{}': {}", f.getName(), e.getMessage());
                }
            }

            List<TeamManager.BotTeam> teams = new ArrayList<>();
            if (root.has("teams")) {
                for (JsonElement e : root.getAsJsonArray("teams")) {
                    // A team that throws here ends the whole load: globals already set stay set
                    // and the old teams are kept.
                    TeamManager.BotTeam t = GSON.fromJson(e, TeamManager.BotTeam.class);
                    // A team without a name is dropped.
                    if (t != null && t.getName() != null) teams.add(t);
                }
            }
            // Runs with an empty list when the file has no "teams" key.
            TeamManager.replaceAll(teams);
            TellaRix.LOGGER.info("[TellaRix] Loaded settings and {} team(s) from {}", teams.size(), file);
        } catch (Exception e) {
            TellaRix.LOGGER.error("[TellaRix] Could not load settings", e);
        }
    }

    /** The public static, non-final, non-transient fields of BotSettings. */
    private static List<Field> savedFields() {
        List<Field> out = new ArrayList<>();
        // getFields lists public fields only, so private state such as adaptiveResolved stays out.
        for (Field f : BotSettings.class.getFields()) {
            int m = f.getModifiers();
            // Final fields could not be set back by load, so they are not written either.
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !Modifier.isTransient(m)) out.add(f);
        }
        return out;
    }
}
