package tellarix.kit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.team.TeamManager;

/**
 * Text side of the kit commands (console, command blocks, players): list, update, delete, give to a
 * player / everyone / a team, and share codes (export, import and give).
 */
public final class KitCli {

    private KitCli() {}

    public static int listKits(class_2168 src, MinecraftServer server) {
        List<String> kits = KitManager.list(server);
        if (kits.isEmpty()) {
            src.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("[TellaRix] Kits (" + kits.size() + "): §e"
                + String.join("§r, §e", kits)), false);
        return kits.size();
    }

    public static int updateKit(class_2168 src, MinecraftServer server, String kit) {
        class_3222 player = src.method_44023();
        if (player == null) {
            src.method_9213(class_2561.method_43470("Must be run as a player."));
            return 0;
        }
        // update only re-saves an existing kit; new kits go through createkit.
        if (!KitManager.update(server, player, kit)) return notFound(src, kit);
        src.method_9226(() -> class_2561.method_43470("[TellaRix] Updated kit '§e" + kit + "§r' from your inventory."), false);
        return 1;
    }

    public static int deleteKit(class_2168 src, MinecraftServer server, String kit) {
        if (!KitManager.exists(server, kit)) return notFound(src, kit);
        if (!KitManager.delete(server, kit)) {
            src.method_9213(class_2561.method_43470("[TellaRix] Could not delete kit '§e" + kit + "§r'."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("[TellaRix] Deleted kit '§e" + kit + "§r'."), false);
        return 1;
    }

    public static int giveToPlayer(class_2168 src, MinecraftServer server, String kit, String playerName) {
        if (!KitManager.exists(server, kit)) return notFound(src, kit);
        class_3222 target = server.method_3760().method_14566(playerName);
        if (target == null) {
            src.method_9213(class_2561.method_43470("[TellaRix] No player or bot named '§e" + playerName + "§r' is online."));
            return 0;
        }
        if (!KitManager.give(server, target, kit)) return notFound(src, kit);
        String name = target.method_5477().getString();
        src.method_9226(() -> class_2561.method_43470("[TellaRix] Gave kit '§e" + kit + "§r' to §f" + name + "§r."), false);
        if (target != src.method_44023()) {
            target.method_64398(class_2561.method_43470("§6[TellaRix] §fYou have been given kit §e" + kit + "§f."));
        }
        return 1;
    }

    /** Everyone online and alive (players and bots alike), spectators excluded. */
    public static int giveToAll(class_2168 src, MinecraftServer server, String kit) {
        if (!KitManager.exists(server, kit)) return notFound(src, kit);
        List<class_3222> targets = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5805() && !p.method_7325()) targets.add(p);
        }
        return giveMany(src, server, kit, targets, "everyone online", 0);
    }

    /** Every online roster member of the team: its bots and its players. */
    public static int giveToTeam(class_2168 src, MinecraftServer server, String team, String kit) {
        TeamManager.BotTeam t = team == null ? null : TeamManager.get(team);
        if (t == null) {
            src.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + team + "§r' exists."));
            return 0;
        }
        if (!KitManager.exists(server, kit)) return notFound(src, kit);
        Set<String> names = new LinkedHashSet<>(t.getBotNames());
        names.addAll(t.getPlayerNames());
        List<class_3222> targets = new ArrayList<>();
        for (String n : names) {
            class_3222 p = server.method_3760().method_14566(n);
            if (p != null && p.method_5805()) targets.add(p);
        }
        return giveMany(src, server, kit, targets, "team §e" + t.getName() + "§r", names.size() - targets.size());
    }

    private static int giveMany(class_2168 src, MinecraftServer server, String kit, List<class_3222> targets,
                                String who, int missing) {
        if (targets.isEmpty()) {
            src.method_9213(class_2561.method_43470("[TellaRix] Nobody to give kit '§e" + kit + "§r' to (" + who + ")."));
            return 0;
        }
        int n = 0;
        for (class_3222 p : targets) {
            if (!KitManager.give(server, p, kit)) continue;
            n++;
            if (p != src.method_44023()) {
                p.method_64398(class_2561.method_43470("§6[TellaRix] §fYou have been given kit §e" + kit + "§f."));
            }
        }
        int given = n;
        String rest = missing > 0 ? " §7(" + missing + " not online)" : "";
        src.method_9226(() -> class_2561.method_43470("[TellaRix] Gave kit '§e" + kit + "§r' to " + given
                + " player(s) and bot(s) — " + who + "." + rest), false);
        return given;
    }

    public static int getKitId(class_2168 src, MinecraftServer server, String kit) {
        if (!KitManager.exists(server, kit)) return notFound(src, kit);
        String id = KitShareCodec.encode(server, kit);
        if (id == null) {
            src.method_9213(class_2561.method_43470("[TellaRix] Could not encode kit '§e" + kit + "§r'."));
            return 0;
        }
        sendKitIdMessage(src, kit, id);
        return 1;
    }

    /** The share code goes on a line of its own, so it can be copied whole. */
    public static void sendKitIdMessage(class_2168 src, String kit, String id) {
        src.method_9226(() -> class_2561.method_43470("[TellaRix] Kit ID for '§e" + kit + "§r' (" + id.length()
                + " chars) — import it with §e/tellarix givekitid <kitId>§r:"), false);
        src.method_9226(() -> class_2561.method_43470(id), false);
    }

    /** Decodes and saves a share code under a new name; null (after telling the user why) on failure. */
    public static String importKitId(class_2168 src, MinecraftServer server, String code) {
        KitShareCodec.SharedKit shared;
        try {
            shared = KitShareCodec.decode(server, code);
        } catch (IllegalArgumentException e) {
            src.method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
            return null;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] Kit ID decode crashed", t);
            src.method_9213(class_2561.method_43470("[TellaRix] Could not read kit ID — it may be incomplete or corrupted."));
            return null;
        }
        String saved = KitManager.importShared(server, shared);
        if (saved == null) {
            src.method_9213(class_2561.method_43470("[TellaRix] Could not save the imported kit."));
            return null;
        }
        src.method_9226(() -> class_2561.method_43470("[TellaRix] Imported kit '§e" + saved + "§r'."), false);
        return saved;
    }

    /** Imports the code, then gives it to the sender when the sender is a player. */
    public static int giveKitId(class_2168 src, MinecraftServer server, String code) {
        String saved = importKitId(src, server, code);
        if (saved == null) return 0;
        class_3222 player = src.method_44023();
        return player == null ? 1 : giveToPlayer(src, server, saved, player.method_5477().getString());
    }

    public static int giveTeamKitId(class_2168 src, MinecraftServer server, String team, String code) {
        // The team is checked first so a typo doesn't leave an imported kit behind.
        if (TeamManager.get(team) == null) {
            src.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + team + "§r' exists."));
            return 0;
        }
        String saved = importKitId(src, server, code);
        return saved == null ? 0 : giveToTeam(src, server, team, saved);
    }

    public static int giveAllKitId(class_2168 src, MinecraftServer server, String code) {
        String saved = importKitId(src, server, code);
        return saved == null ? 0 : giveToAll(src, server, saved);
    }

    private static int notFound(class_2168 src, String kit) {
        src.method_9213(class_2561.method_43470("[TellaRix] Kit '§e" + kit + "§r' not found. Run §e/tellarix givekit list§r."));
        return 0;
    }
}
