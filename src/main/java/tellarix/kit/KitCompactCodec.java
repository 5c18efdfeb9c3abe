package tellarix.kit;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.class_1799;
import net.minecraft.class_6903;
import net.minecraft.server.MinecraftServer;

/**
 * The v3 payload that is not NBT: the same kit root as the NBT form, written as UTF-8 JSON text with
 * each stack in the item Codec's JSON form ({@link KitManager#encodeStack}):
 * {@code {"name": ..., "items": [{"slot": i, "item": {...}}], "icon": {...}}}, or the older
 * {@code "slots": {"<i>": {...}}} layout.
 */
final class KitCompactCodec {
    private static final int KIT_SIZE = 41;

    private KitCompactCodec() {}

    static KitShareCodec.SharedKit decode(MinecraftServer server, byte[] raw) {
        JsonObject root;
        try {
            root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Kit ID data is not a valid kit.");
        }
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        class_1799[] stacks = new class_1799[KIT_SIZE];
        Arrays.fill(stacks, class_1799.field_8037);
        if (root.get("items") != null && root.get("items").isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray("items")) {
                if (!el.isJsonObject()) continue;
                JsonObject entry = el.getAsJsonObject();
                int slot = entry.has("slot") && entry.get("slot").isJsonPrimitive() ? entry.get("slot").getAsInt() : -1;
                if (slot >= 0 && slot < KIT_SIZE) stacks[slot] = parse(ops, entry.get("item"));
            }
        } else if (root.get("slots") != null && root.get("slots").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("slots").entrySet()) {
                int slot;
                try { slot = Integer.parseInt(e.getKey()); } catch (NumberFormatException ex) { continue; }
                if (slot >= 0 && slot < KIT_SIZE) stacks[slot] = parse(ops, e.getValue());
            }
        } else {
            throw new IllegalArgumentException("Kit ID is missing inventory data.");
        }
        String name = root.get("name") != null && root.get("name").isJsonPrimitive()
                ? root.get("name").getAsString() : "imported_kit";
        return new KitShareCodec.SharedKit(name, stacks, parse(ops, root.get("icon")));
    }

    private static class_1799 parse(class_6903<JsonElement> ops, JsonElement el) {
        if (el == null || el.isJsonNull()) return class_1799.field_8037;
        return class_1799.field_24671.parse(ops, el).result().orElse(class_1799.field_8037);
    }
}
