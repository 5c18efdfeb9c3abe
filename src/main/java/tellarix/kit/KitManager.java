/*
 * Stores kits as pretty-printed JSON files in a tellarix_kits folder under the server's resolved
 * path. Each kit is one object keyed by slot index, and each non-empty stack in it is encoded
 * through the item Codec with the server's registry-aware JSON ops. save, update and importShared
 * write these files, load rebuilds a 41-slot array from them, and give runs load and then apply to
 * overwrite a player's inventory. Each kit's icon lives beside it in a separate .icon.json file,
 * which delete removes and list filters out.
 */
package tellarix.kit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_6903;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * JSON-file kit persistence. Every inventory slot (0-40: main, armor and offhand) is stored
 * as a full ItemStack via the item Codec, not as a string summary.
 */
public final class KitManager {
    /**
     * One shared pretty-printing instance, so kit and icon files stay readable when opened by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Covers slot indices 0 through 40, and save, load and apply all loop over exactly this range,
     * so changing it changes which inventory slots a kit captures or restores.
     */
    private static final int KIT_SIZE = 41;

    private KitManager() {}

    /**
     * Every character outside ASCII letters, digits, underscore and hyphen becomes an underscore,
     * so 'My Kit!' maps to 'My_Kit_' and the result never contains path separators or dots.
     */
    public static String sanitize(String name) {
        return name.replaceAll("[^a-zA-Z0-9_\\-]", "_");
    }

    private static Path kitDir(MinecraftServer server) {
        // The folder is resolved and created on every call, so each path helper works before any
        // kit was saved; a creation failure is ignored here and shows up later as a read or write
        // error.
        Path dir = server.method_3831().resolve("tellarix_kits");
        try { Files.createDirectories(dir); } catch (IOException ignored) {}
        return dir;
    }

    private static Path kitFile(MinecraftServer server, String name) {
        return kitDir(server).resolve(sanitize(name) + ".json");
    }

    private static Path iconFile(MinecraftServer server, String name) {
        // Icon and kit share the sanitized stem, and the icon suffix also ends in '.json', which
        // is why list has to exclude it explicitly.
        return kitDir(server).resolve(sanitize(name) + ".icon.json");
    }

    public static void save(MinecraftServer server, class_3222 player, String name) {
        class_1661 inv = player.method_31548();
        // Registry-aware ops let the Codec write item data that refers to registries; the same
        // construction is repeated wherever stacks are encoded or parsed.
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        JsonObject root = new JsonObject();
        // Empty slots are left out and a stack that fails to encode is silently dropped, so a kit
        // holding items only in slots 0 and 39 writes just the keys '0' and '39'.
        for (int i = 0; i < KIT_SIZE; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) continue;
            JsonElement el = class_1799.field_24671.encodeStart(ops, stack).result().orElse(null);
            if (el != null) root.add(String.valueOf(i), el);
        }
        // The write replaces any file with the same sanitized name; an IO failure is only logged,
        // so update still returns true after it.
        try { Files.writeString(kitFile(server, name), GSON.toJson(root)); }
        catch (IOException e) { TellaRix.LOGGER.error("[TellaRix] Failed to save kit '{}'", name, e); }
    }

    /** @return non-null array of KIT_SIZE stacks, or null on error/missing */
    public static class_1799[] load(MinecraftServer server, String name) {
        Path file = kitFile(server, name);
        // A missing file gives null rather than an empty kit, which give and countItems treat as
        // failure.
        if (!Files.exists(file)) return null;
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        class_1799[] stacks = new class_1799[KIT_SIZE];
        // Pre-filling with the empty stack keeps every slot absent from the file non-null, so
        // apply and countItems can call methods on each element.
        Arrays.fill(stacks, class_1799.field_8037);
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                int slot;
                // Keys that are not integers or fall outside 0-40 are skipped instead of failing
                // the whole kit, and a stack that fails to parse becomes empty.
                try { slot = Integer.parseInt(entry.getKey()); }
                catch (NumberFormatException e) { continue; }
                if (slot < 0 || slot >= KIT_SIZE) continue;
                stacks[slot] = class_1799.field_24671.parse(ops, entry.getValue())
                        .result().orElse(class_1799.field_8037);
            }
            return stacks;
        } catch (IOException | IllegalStateException | JsonParseException e) {
            TellaRix.LOGGER.error("[TellaRix] Failed to load kit '{}'", name, e);
            return null;
        }
    }

    public static void apply(class_3222 player, class_1799[] stacks) {
        class_1661 inv = player.method_31548();
        // The inventory is cleared before slots 0-40 are written one by one.
        inv.method_5448();
        for (int i = 0; i < KIT_SIZE; i++) {
            // An array shorter than 41 is padded with empty stacks, so every slot in range is set
            // even for a short kit.
            class_1799 stack = i < stacks.length ? stacks[i] : class_1799.field_8037;
            inv.method_5447(i, stack.method_7960() ? class_1799.field_8037 : stack.method_7972());
        }
    }

    /** Load kit and apply to target player with full item data (enchants, custom names, durability). */
    public static boolean give(MinecraftServer server, class_3222 target, String name) {
        // Only a failed load returns false; a kit whose slots are all empty still applies and
        // leaves slots 0-40 empty.
        class_1799[] stacks = load(server, name);
        if (stacks == null) return false;
        apply(target, stacks);
        return true;
    }

    /** Re-save an existing kit from the player's current inventory. */
    public static boolean update(MinecraftServer server, class_3222 player, String name) {
        // The existence check keeps update from creating new kits.
        if (!exists(server, name)) return false;
        save(server, player, name);
        return true;
    }

    public static boolean delete(MinecraftServer server, String name) {
        try {
            // The icon goes first and its errors are swallowed, so the result reports only whether
            // the kit file itself existed and was deleted.
            deleteIcon(server, name);
            return Files.deleteIfExists(kitFile(server, name));
        } catch (IOException e) {
            TellaRix.LOGGER.error("[TellaRix] Failed to delete kit '{}'", name, e);
            return false;
        }
    }

    public static void saveIcon(MinecraftServer server, String kitName, class_1799 icon) {
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        // If the icon cannot be encoded nothing is written, and any earlier icon file stays in
        // place.
        JsonElement el = class_1799.field_24671.encodeStart(ops, icon).result().orElse(null);
        if (el == null) return;
        try {
            Files.writeString(iconFile(server, kitName), GSON.toJson(el));
        } catch (IOException e) {
            TellaRix.LOGGER.error("[TellaRix] Failed to save icon for kit '{}'", kitName, e);
        }
    }

    public static class_1799 loadIcon(MinecraftServer server, String kitName) {
        Path file = iconFile(server, kitName);
        // Missing, unreadable or unparsable icon files all fall back to the empty stack without
        // logging, so callers handle 'no icon' and 'bad icon' the same way.
        if (!Files.exists(file)) return class_1799.field_8037;
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        try {
            JsonElement el = JsonParser.parseString(Files.readString(file));
            return class_1799.field_24671.parse(ops, el).result().orElse(class_1799.field_8037);
        } catch (IOException | IllegalStateException | JsonParseException e) {
            return class_1799.field_8037;
        }
    }

    public static void deleteIcon(MinecraftServer server, String kitName) {
        try {
            Files.deleteIfExists(iconFile(server, kitName));
        } catch (IOException ignored) {}
    }

    public static List<String> list(MinecraftServer server) {
        Path dir = kitDir(server);
        try (Stream<Path> s = Files.list(dir)) {
            // Icon files are excluded by suffix before the last five characters are cut, so
            // 'pvp.json' yields 'pvp'; names come back sorted as sanitized stems, and an
            // unreadable folder gives an empty list.
            return s.filter(p -> p.toString().endsWith(".json") && !p.toString().endsWith(".icon.json"))
                    .map(p -> { String f = p.getFileName().toString(); return f.substring(0, f.length() - 5); })
                    .sorted().toList();
        } catch (IOException e) { return List.of(); }
    }

    public static boolean exists(MinecraftServer server, String name) {
        return Files.exists(kitFile(server, name));
    }

    /** @return count of non-empty slots */
    public static int countItems(MinecraftServer server, String name) {
        // A missing or unreadable kit counts as zero, the same result as an existing kit with no
        // items.
        class_1799[] stacks = load(server, name);
        if (stacks == null) return 0;
        int n = 0;
        for (class_1799 s : stacks) if (!s.method_7960()) n++;
        return n;
    }

    // ---- Share-code helpers (KitShareCodec) — compact text form of kits ----

    /** Full ItemStack encode via Codec (same path as save()). Null if empty or encode fails. */
    public static JsonElement encodeStack(MinecraftServer server, class_1799 stack) {
        // Uses the same registry-aware JSON ops as save, so its output matches what kit files
        // hold.
        if (stack == null || stack.method_7960()) return null;
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        return class_1799.field_24671.encodeStart(ops, stack).result().orElse(null);
    }

    /**
     * Persist a shared kit under a non-conflicting name (never overwrites existing kits).
     * Writes slots and optional icon — does not clear the recipient's inventory.
     *
     * @return saved kit name, or null if save failed
     */
    public static String importShared(MinecraftServer server, KitShareCodec.SharedKit shared) {
        // The name is made unique before writing, so an import never replaces an existing kit
        // file.
        String savedName = uniqueKitName(server, shared.preferredName());
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        JsonObject root = new JsonObject();
        class_1799[] stacks = shared.stacks();
        // The loop runs to the shared array's own length and, like save, skips empty stacks and
        // drops ones that fail to encode.
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].method_7960()) continue;
            JsonElement el = class_1799.field_24671.encodeStart(ops, stacks[i]).result().orElse(null);
            if (el != null) root.add(String.valueOf(i), el);
        }
        try {
            Files.writeString(kitFile(server, savedName), GSON.toJson(root));
        } catch (IOException e) {
            TellaRix.LOGGER.error("[TellaRix] Failed to import shared kit '{}'", savedName, e);
            // A failed write returns null before the icon step, so no icon file is created for a
            // kit that was not saved.
            return null;
        }
        // The icon is written only after the kit file succeeded; saveIcon's own errors are only
        // logged and do not change the returned name.
        if (!shared.icon().method_7960()) {
            saveIcon(server, savedName, shared.icon());
        }
        return savedName;
    }

    public static String uniqueKitName(MinecraftServer server, String preferred) {
        // Null or blank names fall back to 'imported_kit'; any other name is stripped and then
        // sanitized.
        String base = sanitize(preferred == null || preferred.isBlank() ? "imported_kit" : preferred.strip());
        if (base.isEmpty()) base = "imported_kit";
        if (!exists(server, base)) return base;
        // Suffixes start at 2, so with 'pvp' and 'pvp_2' already saved the result is 'pvp_3'; once
        // all 998 suffixes from 2 to 999 are taken, the current time in milliseconds is appended
        // instead.
        for (int i = 2; i < 1000; i++) {
            String candidate = base + "_" + i;
            if (!exists(server, candidate)) return candidate;
        }
        return base + "_" + System.currentTimeMillis();
    }
}
