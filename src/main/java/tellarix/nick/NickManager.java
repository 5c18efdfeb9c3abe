package tellarix.nick;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2703;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3898;
import net.minecraft.class_7828;

import tellarix.fakeplayer.mixin.ChunkMapAccessor;
import tellarix.fakeplayer.mixin.PlayerAccessor;

/**
 * Nicking: rename a player (skin included) WITHOUT touching their UUID.
 *
 * Mechanically we swap the {@link GameProfile} (name + skin texture
 * properties) and re-broadcast so tab list / name tag / skin update live
 * for every viewer.
 */
public final class NickManager {

    /** UUID -> the profile they logged in as, so stop() can restore it. */
    private static final Map<UUID, GameProfile> ORIGINALS = new ConcurrentHashMap<>();

    private NickManager() {}

    public static boolean isNicked(class_3222 p) {
        return ORIGINALS.containsKey(p.method_5667());
    }

    /**
     * Apply a new (nick) name plus an optional skin. Same UUID throughout.
     * @param skinTex {@code null} to nick the name only; otherwise a pair of
     *                {@code {value, signature}} for the "textures" property.
     */
    public static void apply(class_3222 p, String newName, String[] skinTex) {
        // putIfAbsent keeps the first, real profile across repeated nicks. stop() therefore
        // restores the login identity, not an earlier nick.
        ORIGINALS.putIfAbsent(p.method_5667(), p.method_7334()); // remember first-applied base
        GameProfile cur = p.method_7334();

        // Rebuild the property multimap: drop every existing "textures" entry
        // and substitute the chosen skin (or keep them for name-only).
        Multimap<String, Property> backing = LinkedHashMultimap.create();
        cur.properties().forEach((k, v) -> {
            // On a name-only nick, existing textures are kept, including a skin set by an earlier
            // nick.
            if (!("textures".equals(k) && skinTex != null)) backing.put(k, v);
        });
        if (skinTex != null) {
            // skinTex needs at least two entries: value at index 0 and signature at index 1.
            backing.put("textures", new Property("textures", skinTex[0], skinTex[1]));
        }
        GameProfile nicked = new GameProfile(cur.id(), newName, new PropertyMap(backing));

        ((PlayerAccessor) p).setGameProfile(nicked);
        refresh(p);
    }

    /** Restore the player's real identity. */
    public static boolean stop(class_3222 p) {
        // Removing returns the stored profile, so a second stop() finds nothing and reports false.
        GameProfile original = ORIGINALS.remove(p.method_5667());
        if (original == null) return false;
        ((PlayerAccessor) p).setGameProfile(original);
        refresh(p);
        return true;
    }

    /** The name this account originally logged in as (even if nicked), or null. */
    public static String originalName(UUID id) {
        GameProfile original = ORIGINALS.get(id);
        return original == null ? null : original.name();
    }

    /** Drop the stored original profile for this UUID. */
    public static void forget(UUID id) {
        // Apart from stop(), this is the only removal. Until one of them runs, isNicked and
        // originalName still report this UUID.
        ORIGINALS.remove(id);
    }

    /**
     * Push the swapped profile out so name tag, tab list and skin all update
     * for every client: rebuild the tab entry, then re-send the entity to
     * every other viewer so they re-read the new GameProfile.
     */
    private static void refresh(class_3222 p) {
        class_3218 level = p.method_51469();
        class_3324 playerList = level.method_8503().method_3760();

        // The UUID-keyed packet goes first, so the entry built from the new profile is the one
        // clients keep.
        playerList.method_14581(new class_7828(List.of(p.method_5667())));
        playerList.method_14581(class_2703.method_43886(List.of(p)));

        // Remove and re-add the tracked entity for each other viewer.
        class_3898 map = level.method_14178().field_17254;
        class_3898.class_3208 tracked = (class_3898.class_3208) ((ChunkMapAccessor) map).getEntityMap().get(p.method_5628());
        // If the player isn't in the entity map, only the tab list is refreshed.
        if (tracked == null) return;
        for (class_3222 viewer : playerList.method_14571()) {
            // The player is not re-sent to their own client.
            if (viewer == p) continue;
            // Remove comes before re-add, so each viewer spawns the entity again and reads the new
            // profile.
            tracked.method_18733(viewer);
            tracked.method_18736(viewer);
        }
    }
}
