/*
 * Tests kit storage and share codes against an in-process MinecraftServer that is built fresh in
 * dir for each test, with command feedback collected in said. A kit is built from a built-in share
 * code plus a kit potion and saved. It is then reloaded, given, encoded and decoded, and compared
 * slot by slot through KitManager.encodeStack. Further cases cover compact JSON payloads packed by
 * v3 and the single message each malformed code produces. The last case checks that imports pick a
 * new kit name instead of replacing the saved file.
 */
package tellarix.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_8792;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class KitTest {
    @TempDir Path dir;
    MinecraftServer server;
    final List<String> said = new ArrayList<>();
    class_2168 src;

    @BeforeEach
    void server() {
        server = new MinecraftServer(dir);
        server.method_3735();
        // Feedback sent to src is appended as a plain string to said; tests clear it or read its
        // last entry to get the latest message.
        src = new class_2168(t -> said.add(t.getString()), null, null, server.method_30002(), 4, server, null);
    }

    public static class_3222 join(MinecraftServer server, String name) {
        // nameUUIDFromBytes derives the UUID from the name bytes, so a given name gets the same
        // UUID on every join.
        class_3222 p = new class_3222(server, server.method_30002(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        server.method_3760().method_14570(new class_2535(), p, new class_8792());
        return p;
    }

    /** The share codes built into the command tree (null-portal default kit and the vantorP kit). */
    static List<String> builtInCodes() throws Exception {
        // Matches a double-quoted VBK3: prefix followed by word characters or hyphens, and returns
        // each distinct code in order of first appearance in the command source file.
        return Pattern.compile("\"(VBK3:[\\w-]+)\"")
                .matcher(Files.readString(Path.of("src/main/java/tellarix/command/TellaRixCommand.java")))
                .results().map(r -> r.group(1)).distinct().toList();
    }

    /** Alex holding a rich kit (enchantments, trims, potions from a built-in code) plus a kit potion; saved as "pvp". */
    class_3222 alexWithKit() throws Exception {
        class_3222 alex = join(server, "Alex");
        class_1799[] stacks = KitShareCodec.decode(server, builtInCodes().get(0)).stacks();
        // The first slot for which method_7960 holds receives the pvp kit potion; the break stops
        // the loop so exactly one potion is added.
        for (int i = 0; i < stacks.length; i++) if (stacks[i].method_7960()) { stacks[i] = KitPotion.create("pvp"); break; }
        KitManager.apply(alex, stacks);
        KitManager.save(server, alex, "pvp");
        return alex;
    }

    /** Same stacks slot by slot, compared in the kit file's JSON form (NBT number types don't survive JSON). */
    void assertSameKit(class_1799[] a, class_1799[] b) {
        // Both arrays must hold 41 entries, slots 0 to 40, and each pair must encode to equal
        // JSON.
        assertEquals(41, b.length);
        for (int i = 0; i < 41; i++) assertEquals(KitManager.encodeStack(server, a[i]), KitManager.encodeStack(server, b[i]), "slot " + i);
    }

    static class_1799[] inventory(class_3222 p) {
        class_1799[] s = new class_1799[41];
        for (int i = 0; i < 41; i++) s[i] = p.method_31548().method_5438(i);
        return s;
    }

    @Test
    void saveThenLoadKeepsEverySlotAndItemData() throws Exception {
        class_3222 alex = alexWithKit();
        class_1799[] loaded = KitManager.load(server, "pvp");
        assertSameKit(inventory(alex), loaded);
        int filled = 0, potion = 0;
        for (class_1799 s : loaded) { if (!s.method_7960()) filled++; if ("pvp".equals(KitPotion.getKitName(s))) potion++; }
        // A filled count between 21 and 40 shows the kit is neither near-empty nor all 41 slots,
        // and exactly one stack must carry the pvp kit name.
        assertTrue(filled > 20 && filled < 41 && potion == 1, filled + " filled");
        class_3222 bob = join(server, "Bob");
        assertTrue(KitManager.give(server, bob, "pvp"));
        assertSameKit(loaded, inventory(bob));
    }

    @Test
    void shareCodesDecodeToTheSameKit() throws Exception {
        alexWithKit();
        KitManager.saveIcon(server, "pvp", new class_1799(class_1802.field_8106));
        // getKitId returns 1 on success and sends the code as its last feedback line, which the
        // next line reads.
        assertEquals(1, KitCli.getKitId(src, server, "pvp"));
        String code = said.get(said.size() - 1);
        assertTrue(code.startsWith("VBK3:"), code);
        KitShareCodec.SharedKit shared = KitShareCodec.decode(server, code);
        assertEquals("pvp", shared.preferredName());
        assertSameKit(KitManager.load(server, "pvp"), shared.stacks());
        assertTrue(shared.icon().method_31574(class_1802.field_8106));

        List<String> builtIn = builtInCodes();
        // Two distinct codes are expected in the command source. Each must decode with a netherite
        // sword in slot 0 and a non-null field_49633 component on slot 39.
        assertEquals(2, builtIn.size());
        for (String c : builtIn) {
            KitShareCodec.SharedKit k = KitShareCodec.decode(server, c);
            assertEquals("minecraft:netherite_sword", k.stacks()[0].method_7909().toString(), k.preferredName());
            assertTrue(k.stacks()[39].method_58694(class_9334.field_49633) != null, k.preferredName());
        }

        // The compact (non-NBT) v3 payload: the same kit as JSON text, "items" list or older "slots" object.
        class_1799 sword = KitManager.load(server, "pvp")[0];
        JsonObject entry = new JsonObject();
        entry.addProperty("slot", 3);
        entry.add("item", KitManager.encodeStack(server, sword));
        JsonObject listForm = new JsonObject(), slotsForm = new JsonObject(), slots = new JsonObject();
        listForm.addProperty("name", "compact");
        listForm.add("items", new com.google.gson.JsonArray());
        listForm.getAsJsonArray("items").add(entry);
        slots.add("3", KitManager.encodeStack(server, sword));
        slotsForm.add("slots", slots);
        for (JsonObject form : List.of(listForm, slotsForm)) {
            KitShareCodec.SharedKit k = KitShareCodec.decode(server, v3(form.toString().getBytes(StandardCharsets.UTF_8)));
            // Both the items-list form and the slots-object form must put the sword in slot 3 and
            // leave slot 0 satisfying method_7960.
            assertTrue(class_1799.method_7973(sword, k.stacks()[3]) && k.stacks()[0].method_7960());
        }
    }

    /**
     * Deflates raw at best compression and appends it, as unpadded URL-safe Base64, to the VBK3:
     * prefix, producing payloads the decoder must accept or reject.
     */
    static String v3(byte[] raw) throws Exception {
        var out = new java.io.ByteArrayOutputStream();
        try (var def = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION))) { def.write(raw); }
        return "VBK3:" + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    @Test
    void badOrTruncatedCodesGiveTheUserFacingMessage() throws Exception {
        alexWithKit();
        String code = KitShareCodec.encode(server, "pvp");
        // The four cases are: no known prefix, the first half of a real code, characters outside
        // the Base64 alphabet, and a correctly packed payload whose text is not kit data.
        String[][] cases = {
                {"hello", "[TellaRix] Not a TellaRix kit ID (expected VBK3:, VBK2:, or VBK1:)."},
                {code.substring(0, code.length() / 2), "[TellaRix] Could not read kit ID"},
                {"VBK3:#!", "[TellaRix] Could not read kit ID — bad base64 (truncated in chat?)."},
                {v3("not a kit".getBytes(StandardCharsets.UTF_8)), "[TellaRix] Kit ID data is not a valid kit."},
        };
        for (String[] c : cases) {
            said.clear();
            assertNull(KitCli.importKitId(src, server, c[0]));
            // Each bad code must return null and produce exactly one message beginning with the
            // expected text.
            assertTrue(said.size() == 1 && said.get(0).startsWith(c[1]), said::toString);
        }
        // Only pvp remains afterwards, so none of the failed imports created a kit.
        assertEquals(List.of("pvp"), KitManager.list(server));
    }

    @Test
    void importNeverOverwrites() throws Exception {
        alexWithKit();
        Path file = dir.resolve("tellarix_kits/pvp.json");
        String before = Files.readString(file);
        String code = KitShareCodec.encode(server, "pvp");
        join(server, "Bob").method_31548().method_5448();
        assertEquals("pvp_2", KitCli.importKitId(src, server, code));
        // With Alex and Bob online, giveAllKitId is expected to return 2; it imports yet another
        // copy, which takes the next free name, pvp_3.
        assertEquals(2, KitCli.giveAllKitId(src, server, code));
        assertEquals(List.of("pvp", "pvp_2", "pvp_3"), KitManager.list(server));
        // The original pvp.json text must be unchanged after both imports.
        assertEquals(before, Files.readString(file));
        assertSameKit(KitManager.load(server, "pvp"), inventory(server.method_3760().method_14566("Bob")));
    }
}
