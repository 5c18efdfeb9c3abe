/*
 * Turns a saved kit into a prefixed text code and back. encode loads the kit and its icon through
 * KitManager, writes them as one NBT compound with a slot-numbered item list, deflates it and
 * Base64-encodes it behind VBK3:. decode chooses a reader by case-insensitive prefix; the NBT, v2
 * and v1 readers each fill a 41-slot array that defaults to empty stacks and return it in a
 * SharedKit with a name and a possibly empty icon. Failures surface from decode as
 * IllegalArgumentException with a player-facing message, while encode reports any failure as null.
 */
package tellarix.kit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_6903;
import net.minecraft.server.MinecraftServer;

/**
 * Text share code for kits: name + full ItemStack Codec (NBT) + optional icon.
 * Enchants, custom names, and other item data use Minecraft's real item serialization,
 * not string summaries.
 *
 * Format v3: VBK3 binary NBT (Codec ops) or compact codec data, DEFLATE, URL-safe Base64 — written by encode().
 * Format v2: VBK2 compact binary (same Codec entries), DEFLATE, URL-safe Base64.
 * Format v1: VBK1 legacy JSON, DEFLATE, standard Base64.
 */
public final class KitShareCodec {

    /** Saved in {@code tellarix_kits/&lt;name&gt;.json} — slots 0–35 + armor (indices 36–39) + offhand (40). */
    private static final int KIT_SIZE = 41;
    /** Size limit for reading a whole v3 NBT payload. */
    private static final long NBT_LIMIT = 16777216L;

    /**
     * decode compares these prefixes ignoring case, and the payload starts right after the colon.
     */
    public static final String PREFIX_V3 = "VBK3:";
    public static final String PREFIX_V2 = "VBK2:";
    public static final String PREFIX_V1 = "VBK1:";

    private KitShareCodec() {}

    /**
     * preferredName can come straight from the code; it is only sanitized and made unique when
     * KitManager.importShared saves the kit.
     */
    public record SharedKit(String preferredName, class_1799[] stacks, class_1799 icon) {}

    /** Encode a saved kit to a shareable code (stacks via Codec + optional icon). */
    public static String encode(MinecraftServer server, String kitName) {
        // A missing or unreadable kit returns null before anything is built, while a missing icon
        // just becomes the empty stack.
        class_1799[] stacks = KitManager.load(server, kitName);
        if (stacks == null) return null;
        class_1799 icon = KitManager.loadIcon(server, kitName);
        try {
            byte[] raw = encodeNbt(server, kitName, stacks, icon);
            return PREFIX_V3 + KitShareBase64.encode(compress(raw));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Written into every v3 compound under 'format'; decodeNbt never reads it and chooses its
     * branch by whether 'items' or 'slots' is present.
     */
    private static final int FORMAT_LIST = 4;
    /**
     * A v2 payload must start with this byte value, and any other value is rejected with the value
     * in the message.
     */
    private static final int BINARY_VERSION_V2 = 2;

    private static byte[] encodeNbt(MinecraftServer server, String name, class_1799[] stacks, class_1799 icon)
            throws IOException {
        // Registry-aware NBT ops make stacks encode into tags rather than JSON, and getOrThrow
        // lets one stack that cannot be encoded abort the whole code.
        class_6903<class_2520> ops = server.method_30611().method_57093(class_2509.field_11560);
        class_2487 root = new class_2487();
        root.method_10582("name", name);
        root.method_10569("format", FORMAT_LIST);
        class_2499 items = new class_2499();
        // Both bounds keep indices within 0-40 even for a longer array, and empty slots are
        // omitted, so a kit with two items yields a two-entry list.
        for (int i = 0; i < stacks.length && i < KIT_SIZE; i++) {
            if (stacks[i].method_7960()) continue;
            class_2487 entry = new class_2487();
            entry.method_10569("slot", i);
            entry.method_10566("item",
                    class_1799.field_24671.encodeStart(ops, stacks[i]).getOrThrow());
            items.add(entry);
        }
        root.method_10566("items", items);
        // The 'icon' key is written only when an icon exists; decodeNbt treats its absence as an
        // empty icon.
        if (!icon.method_7960()) {
            root.method_10566("icon",
                    class_1799.field_24671.encodeStart(ops, icon).getOrThrow());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(512);
        // The compound is written as the root tag, which is what decodeV3's first-byte check
        // relies on to route the payload to decodeNbt.
        class_2507.method_10631(root, new DataOutputStream(out));
        return out.toByteArray();
    }

    /** Decode a share code for saving on the recipient’s server (v3 NBT, v2 binary, or v1 legacy JSON). */
    public static SharedKit decode(MinecraftServer server, String rawId) {
        // Blank input fails first with its own message; only surrounding whitespace is stripped,
        // and the prefixes are tried newest first, so 'vbk3:' matches too.
        if (rawId == null || rawId.isBlank()) {
            throw new IllegalArgumentException("Kit ID is empty.");
        }
        String trimmed = rawId.strip();
        if (trimmed.regionMatches(true, 0, PREFIX_V3, 0, PREFIX_V3.length())) {
            return decodeV3(server, trimmed.substring(PREFIX_V3.length()));
        }
        if (trimmed.regionMatches(true, 0, PREFIX_V2, 0, PREFIX_V2.length())) {
            return decodeV2(server, trimmed.substring(PREFIX_V2.length()));
        }
        if (trimmed.regionMatches(true, 0, PREFIX_V1, 0, PREFIX_V1.length())) {
            return decodeLegacyV1(server, trimmed.substring(PREFIX_V1.length()));
        }
        throw new IllegalArgumentException("Not a TellaRix kit ID (expected VBK3:, VBK2:, or VBK1:).");
    }

    private static SharedKit decodeV3(MinecraftServer server, String payload) {
        byte[] raw;
        try {
            // Base64 errors already carry a player-facing message and pass through unchanged,
            // while inflate and size-limit failures get a generic one.
            raw = decompress(KitShareBase64.decode(payload));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read kit ID — it may be incomplete or corrupted.");
        }
        // Payloads starting with TAG_Compound (10) are NBT; anything else goes to the compact codec
        if (raw.length > 0 && (raw[0] & 0xFF) == 10) {
            try {
                return decodeNbt(server, raw);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException("Could not read kit ID — it may be corrupted.");
            }
        }
        // Non-compound payloads go to KitCompactCodec, and its failures other than
        // IllegalArgumentException are rewrapped the same way.
        try {
            return KitCompactCodec.decode(server, raw);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read kit ID — it may be incomplete or corrupted.");
        }
    }

    private static SharedKit decodeNbt(MinecraftServer server, byte[] raw) throws IOException {
        class_6903<class_2520> ops = server.method_30611().method_57093(class_2509.field_11560);
        // The read is bounded by a limit built from NBT_LIMIT, matching the cap decompress puts on
        // inflated output.
        class_2520 tag = class_2507.method_10626(new DataInputStream(new ByteArrayInputStream(raw)),
                class_2505.method_53899(NBT_LIMIT));
        if (!(tag instanceof class_2487 root)) {
            throw new IllegalArgumentException("Kit ID data is not a valid kit.");
        }
        // A missing name falls back to 'imported_kit', the same default the v1 reader uses.
        String name = root.method_68564("name", "imported_kit");
        class_1799[] stacks = new class_1799[KIT_SIZE];
        for (int i = 0; i < KIT_SIZE; i++) stacks[i] = class_1799.field_8037;
        // Current codes carry a list of {slot, item} compounds; a compound keyed by slot number
        // under 'slots' is accepted as well, and a root with neither is rejected.
        if (root.method_10545("items")) {
            class_2499 list = root.method_10554("items").orElse(new class_2499());
            for (class_2520 element : list) {
                if (!(element instanceof class_2487 entry)) continue;
                // A missing slot reads as -1 and is skipped like any out-of-range slot, as are
                // non-compound entries and entries without 'item'; if two entries name the same
                // slot, the later one wins.
                int slot = entry.method_68083("slot", -1);
                if (slot < 0 || slot >= KIT_SIZE) continue;
                class_2520 itemTag = entry.method_10580("item");
                if (itemTag == null) continue;
                stacks[slot] = class_1799.field_24671.parse(ops, itemTag)
                        .result().orElse(class_1799.field_8037);
            }
        } else if (root.method_10545("slots")) {
            class_2487 slots = root.method_68568("slots");
            // Non-numeric or out-of-range keys are skipped, the same rule KitManager.load applies
            // to kit files.
            for (String key : slots.method_10541()) {
                int slot;
                try {
                    slot = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (slot < 0 || slot >= KIT_SIZE) continue;
                class_2520 itemTag = slots.method_10580(key);
                if (itemTag == null) continue;
                stacks[slot] = class_1799.field_24671.parse(ops, itemTag)
                        .result().orElse(class_1799.field_8037);
            }
        } else {
            throw new IllegalArgumentException("Kit ID is missing inventory data.");
        }
        // An icon tag that fails to parse becomes empty rather than failing the import.
        class_1799 icon = class_1799.field_8037;
        if (root.method_10545("icon")) {
            class_2520 iconTag = root.method_10580("icon");
            if (iconTag != null) {
                icon = class_1799.field_24671.parse(ops, iconTag)
                        .result().orElse(class_1799.field_8037);
            }
        }
        return new SharedKit(name, stacks, icon);
    }

    private static SharedKit decodeV2(MinecraftServer server, String payload) {
        try {
            // Same wrapping as decodeV3: IllegalArgumentException from Base64 or the version check
            // is kept, and anything else, such as a stream that ends early, gets a generic
            // message.
            return parseBinaryPayloadV2(server, decompress(KitShareBase64.decode(payload)));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read kit ID — it may be incomplete or corrupted.");
        }
    }

    private static SharedKit decodeLegacyV1(MinecraftServer server, String payload) {
        // A v1 payload is deflated UTF-8 JSON in the standard Base64 alphabet rather than the
        // URL-safe one.
        String clean = payload.replaceAll("\\s+", "");
        try {
            JsonObject root = JsonParser.parseString(
                    new String(decompress(KitShareBase64.decodeLegacy(clean)), StandardCharsets.UTF_8)
            ).getAsJsonObject();
            // 'slots' must be an object keyed by slot number, while 'name' and 'icon' are
            // optional.
            if (!root.has("slots") || !root.get("slots").isJsonObject()) {
                throw new IllegalArgumentException("Kit ID is missing inventory data.");
            }
            String name = root.has("name") ? root.get("name").getAsString() : "imported_kit";
            JsonElement iconEl = root.has("icon") ? root.get("icon") : null;
            class_1799[] stacks = jsonSlotsToStacks(server, root.getAsJsonObject("slots"));
            class_1799 icon = jsonToStack(server, iconEl);
            return new SharedKit(name, stacks, icon);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read legacy kit ID.");
        }
    }

    // ---- v2 binary payload ----

    private static SharedKit parseBinaryPayloadV2(MinecraftServer server, byte[] raw) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
        // Layout: a version byte, a length-prefixed UTF-8 name, a one-byte entry count, then per
        // entry a slot byte, a four-byte length and that many NBT bytes, and finally a boolean
        // flag followed by an optional length-prefixed icon.
        int version = in.readUnsignedByte();
        if (version != BINARY_VERSION_V2) {
            throw new IllegalArgumentException("Unsupported kit binary version: " + version);
        }

        String name = readUtf(in);
        // The count is one unsigned byte, so at most 255 entries are read.
        int count = in.readUnsignedByte();
        class_1799[] stacks = new class_1799[KIT_SIZE];
        for (int i = 0; i < KIT_SIZE; i++) stacks[i] = class_1799.field_8037;

        for (int i = 0; i < count; i++) {
            int slot = in.readUnsignedByte();
            int len = in.readInt();
            byte[] nbt = in.readNBytes(len);
            // Slot bytes are unsigned, so only the upper bound is checked; an out-of-range entry
            // has already been consumed, which keeps the stream aligned, and a repeated slot keeps
            // the last stack.
            if (slot < KIT_SIZE) {
                stacks[slot] = nbtToStack(server, nbt);
            }
        }

        class_1799 icon = class_1799.field_8037;
        if (in.readBoolean()) {
            int len = in.readInt();
            icon = nbtToStack(server, in.readNBytes(len));
        }
        return new SharedKit(name, stacks, icon);
    }

    private static class_1799 nbtToStack(MinecraftServer server, byte[] data) throws IOException {
        // A zero-length entry means an empty stack; other bytes are read as one NBT tag under a
        // limit smaller than NBT_LIMIT and parsed with registry-aware ops, falling back to empty
        // on failure.
        if (data.length == 0) return class_1799.field_8037;
        class_2520 tag = class_2507.method_10626(new DataInputStream(new ByteArrayInputStream(data)),
                class_2505.method_53899(2097152L));
        class_6903<class_2520> ops = server.method_30611().method_57093(class_2509.field_11560);
        return class_1799.field_24671.parse(ops, tag).result().orElse(class_1799.field_8037);
    }

    // ---- JSON slots → 41-stack array ----
    private static class_1799[] jsonSlotsToStacks(MinecraftServer server, JsonObject slots) {
        class_1799[] stacks = new class_1799[KIT_SIZE];
        // Same rules as KitManager.load: empty defaults, non-numeric or out-of-range keys skipped,
        // unparsable stacks left empty.
        for (int i = 0; i < KIT_SIZE; i++) stacks[i] = class_1799.field_8037;
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        for (Map.Entry<String, JsonElement> entry : slots.entrySet()) {
            int slot;
            try {
                slot = Integer.parseInt(entry.getKey());
            } catch (NumberFormatException e) {
                continue;
            }
            if (slot < 0 || slot >= KIT_SIZE) continue;
            stacks[slot] = class_1799.field_24671.parse(ops, entry.getValue())
                    .result().orElse(class_1799.field_8037);
        }
        return stacks;
    }

    private static class_1799 jsonToStack(MinecraftServer server, JsonElement el) {
        // A v1 code without an 'icon' key arrives here as null and gives the empty stack.
        if (el == null) return class_1799.field_8037;
        class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
        return class_1799.field_24671.parse(ops, el).result().orElse(class_1799.field_8037);
    }

    // ---- Compression + tiny binary helpers ----

    private static byte[] compress(byte[] input) throws IOException {
        // The capacity is only a sizing hint; closing the stream flushes the final compressed
        // bytes, so toByteArray must run after the try.
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length / 2);
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try (DeflaterOutputStream def = new DeflaterOutputStream(out, deflater)) {
            def.write(input);
        } finally {
            // The Deflater is created here rather than by the stream, so closing the stream does
            // not release it and it has to be ended explicitly.
            deflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] decompress(byte[] input) throws IOException {
        try (InflaterInputStream inf = new InflaterInputStream(new ByteArrayInputStream(input))) {
            // Reading one byte past NBT_LIMIT separates output exactly at the limit from output
            // that exceeds it without inflating further; a payload inflating to NBT_LIMIT bytes
            // passes, and one byte more fails.
            byte[] data = inf.readNBytes((int) NBT_LIMIT + 1);
            if (data.length > NBT_LIMIT) {
                throw new IOException("Kit data exceeds size limit.");
            }
            return data;
        }
    }

    private static String readUtf(DataInputStream in) throws IOException {
        // The unsigned-short prefix allows names up to 65535 bytes; a zero length gives an empty
        // string, and a stream with fewer bytes than promised yields a shorter string instead of
        // an exception.
        int len = in.readUnsignedShort();
        if (len == 0) return "";
        return new String(in.readNBytes(len), StandardCharsets.UTF_8);
    }
}
