package tellarix.bot;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2535;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.bot.ai.FollowFormation;
import tellarix.bot.ai.SwordPvpController;
import tellarix.compat.LuckPermsCompat;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.kit.KitManager;
import tellarix.team.TeamTargetBalancer;
import tellarix.util.BotMath;

/**
 * The live bots and everything kept per bot name: spawning (at once or one queued spawn per server
 * tick), pending kits, practice bots, follow / look-at / attack orders, FFA loot mode and hurt
 * notifications. Bot names are unique ignoring case; every lookup by name ignores case, except that
 * {@link #getBotNames()} is a plain set of the live bots' own spellings. All of it runs on the server thread.
 */
public final class BotManager {

    private record Bot(BotPlayer player, SwordPvpController controller) {}
    private record Spawn(String name, double x, double y, double z, float yaw, float pitch, String dim) {}
    private record Follow(String target, FollowFormation.Type formation, int rowWidth, boolean fly) {}

    /** Live bots by their own spelling, in spawn order. */
    private static final Map<String, Bot> BOTS = new LinkedHashMap<>();
    /**
     * Names here count as taken (see isTrackedBotName) but have no entry in BOTS until started.
     */
    private static final ArrayDeque<Spawn> QUEUE = new ArrayDeque<>();
    /**
     * The per-name maps ignore case, so an entry made under any spelling reaches the bot, and
     * forget clears it whichever spelling it gets.
     */
    private static final Map<String, class_1799[]> PENDING_KITS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Set<String> PRACTICE = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, Follow> FOLLOW = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, String> LOOK_AT = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, String> ATTACK = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Set<String> FFA = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    private BotManager() {}

    // ---- ticking -------------------------------------------------------------------------------

    /** Starts at most one queued spawn, hands out pending kits, ticks every bot's AI and the team balancer. */
    public static void onServerTick(MinecraftServer server) {
        // A polled spawn that start refuses is dropped, not queued again; the loop moves on so the
        // tick can still start one.
        while (!QUEUE.isEmpty()) {
            Spawn s = QUEUE.poll();
            if (start(server, s)) break; // a spawn that can no longer start doesn't use up the tick
        }
        // Iterates a copy, since forget and kill remove from BOTS mid-loop.
        for (Bot b : new ArrayList<>(BOTS.values())) {
            String name = b.player.method_7334().name();
            if (b.player.method_31481()) { // taken out of the game by something else
                forget(name);
                continue;
            }
            // A dead bot stays in BOTS: its AI is not ticked and a pending kit waits until it is
            // alive.
            if (!b.player.method_5805()) { // a dead bot does nothing (it leaves if the setting says so)
                if (new EffectiveSettings(name).botLeaveOnDeath()) kill(server, name);
                continue;
            }
            // A kit set after the bot joined is handed out here, so this tick's AI already sees
            // it.
            class_1799[] kit = PENDING_KITS.remove(name);
            if (kit != null) KitManager.apply(b.player, kit);
            // A failing AI is logged per bot so the remaining bots still tick.
            try {
                b.controller.tick();
            } catch (RuntimeException e) {
                TellaRix.LOGGER.error("[TellaRix] AI tick of '{}' failed", name, e);
            }
        }
        // Runs once per tick, after every bot's AI.
        TeamTargetBalancer.tick(server);
    }

    // ---- spawning ------------------------------------------------------------------------------

    /** Null if a bot may be spawned under that name now, else why not. */
    public static String peekSpawnStaticBlockReason(MinecraftServer server, String name) {
        // Null is checked first because matches would throw on it; the pattern rejects empty names
        // and names over 16 characters.
        if (name == null || !name.matches("[A-Za-z0-9_]{1,16}")) {
            return "Bot names are 1-16 letters, digits or underscores.";
        }
        // Covers queued names too, ignoring case.
        if (isTrackedBotName(name)) return "A bot named '" + name + "' already exists.";
        if (server.method_3760().method_14566(name) != null) return "A player named '" + name + "' is online.";
        return null;
    }

    /** Spawns a bot now (it has joined when this returns true); false if the name can't be used. */
    public static boolean spawn(MinecraftServer server, String name, double x, double y, double z,
                                float yaw, float pitch, String dimId) {
        return peekSpawnStaticBlockReason(server, name) == null
                && start(server, new Spawn(name, x, y, z, yaw, pitch, dimId));
    }

    /** Queues a spawn; onServerTick starts one per tick. The name counts as taken from now on. */
    public static boolean queueSpawn(MinecraftServer server, String name, double x, double y, double z,
                                     float yaw, float pitch, String dimId) {
        if (peekSpawnStaticBlockReason(server, name) != null) return false;
        QUEUE.add(new Spawn(name, x, y, z, yaw, pitch, dimId));
        return true;
    }

    private static boolean start(MinecraftServer server, Spawn s) {
        // Checked again at start: while the spawn was queued, a player may have joined under the
        // name.
        if (find(s.name) != null || server.method_3760().method_14566(s.name) != null) return false;
        class_3218 world = server.method_30002();
        // Only these three keys are matched, by id; any other dim, or one whose world is missing,
        // keeps the world from method_30002.
        for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181)) {
            if (key.method_29177().toString().equals(s.dim) && server.method_3847(key) != null) world = server.method_3847(key);
        }
        GameProfile profile = BotPlayer.makeProfile(s.name);
        LuckPermsCompat.preloadUser(profile.id(), s.name);
        BotPlayer bot = BotPlayer.create(server, world, profile, s.x, s.y, s.z, s.yaw, s.pitch);
        bot.method_5752().add("tellarix");
        server.method_3760().method_14570(new class_2535(), bot, new class_8792());
        BOTS.put(s.name, new Bot(bot, new SwordPvpController(bot, server)));
        // A kit set before the spawn is applied once the bot has joined and is registered.
        class_1799[] kit = PENDING_KITS.remove(s.name);
        if (kit != null) KitManager.apply(bot, kit);
        return true;
    }

    /** The kit a bot gets when it joins (at the next tick if it already has). */
    public static void setPendingKit(String name, class_1799[] stacks) {
        // A later kit for the same name, in any case, replaces the earlier one; it waits until the
        // bot joins or is forgotten.
        PENDING_KITS.put(name, stacks);
    }

    /** Marks the stun-slam practice dummy (before it is spawned); @b leaves practice bots out. */
    public static void markPracticeBot(String name) { PRACTICE.add(name); }

    /**
     * Ignores case; the mark goes when the bot is killed.
     */
    public static boolean isPracticeBot(String name) { return PRACTICE.contains(name); }

    // ---- removing ------------------------------------------------------------------------------

    /** Takes the bot out of the game and forgets everything kept for it; false if there is no such bot. */
    public static boolean kill(MinecraftServer server, String name) {
        Bot b = find(name);
        if (b == null) return false;
        server.method_3760().standinRemove(b.player);
        // Forgets under the live spelling, because BOTS is keyed by exact case and name may differ
        // in case.
        forget(b.player.method_7334().name());
        return true;
    }

    /** Kills every bot and drops the spawn queue; returns how many bots there were. */
    public static int killAll(MinecraftServer server) {
        // The queue is cleared first so no queued bot starts afterwards; queued bots are not
        // counted.
        QUEUE.clear();
        int n = 0;
        // A copy of the keys, since kill removes from BOTS.
        for (String name : new ArrayList<>(BOTS.keySet())) if (kill(server, name)) n++;
        return n;
    }

    private static void forget(String name) {
        Bot b = BOTS.remove(name);
        // Only a live entry has a controller to shut down; the per-name maps are cleared either
        // way.
        if (b != null) b.controller.shutdown();
        PENDING_KITS.remove(name);
        PRACTICE.remove(name);
        FOLLOW.remove(name);
        LOOK_AT.remove(name);
        ATTACK.remove(name);
        FFA.remove(name);
    }

    // ---- names ---------------------------------------------------------------------------------

    /** The live bots' names as they were spawned (a copy; contains() is exact). */
    public static Set<String> getBotNames() {
        // A snapshot: later spawns and kills don't show in it.
        return Collections.unmodifiableSet(new LinkedHashSet<>(BOTS.keySet()));
    }

    /** A live bot's name or one queued to spawn, ignoring case. */
    public static boolean isTrackedBotName(String name) {
        if (find(name) != null) return true;
        for (Spawn s : QUEUE) if (s.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    /** The live bot's own spelling of a name given in any case, or null. */
    public static String resolveCanonicalBotName(String name) {
        Bot b = find(name);
        return b == null ? null : b.player.method_7334().name();
    }

    public static class_3222 resolveTrackedBotPlayer(MinecraftServer server, String name) {
        Bot b = find(name);
        return b == null ? null : b.player;
    }

    /** An online player who is not a bot, by name ignoring case. */
    public static class_3222 resolveNonBotPlayerByName(MinecraftServer server, String name) {
        for (class_3222 p : server.method_3760().method_14571()) {
            // Skips bots, so a bot never stands in for a human of the same name.
            if (!(p instanceof BotPlayer) && p.method_5477().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Any online player or bot by name ignoring case, other than self (which may be null). */
    public static class_3222 resolveOtherPlayerByName(MinecraftServer server, class_3222 self, String name) {
        for (class_3222 p : server.method_3760().method_14571()) {
            // Compared by identity; a null self excludes nobody.
            if (p != self && p.method_5477().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public static class_3222 resolvePlayerOrBotByName(MinecraftServer server, String name) {
        class_3222 human = resolveNonBotPlayerByName(server, name);
        // A human wins over a bot on the same name.
        return human != null ? human : resolveTrackedBotPlayer(server, name);
    }

    private static Bot find(String name) {
        if (name == null) return null;
        // The exact spelling hits the map directly; any other spelling falls back to a scan of
        // every live bot.
        Bot b = BOTS.get(name);
        if (b != null) return b;
        for (Map.Entry<String, Bot> e : BOTS.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    // ---- hurt notifications --------------------------------------------------------------------

    /** The bot takes revenge on its attacker (its controller remembers the name). */
    public static void notifyBotHurtBy(String bot, String attacker) {
        Bot b = find(bot);
        if (b != null) b.controller.notifyHurtBy(attacker);
    }

    /** Bots escorting the victim treat the attacker as a threat (their controller weighs it). */
    public static void notifyPlayerHurtBy(String victim, String attacker) {
        for (Map.Entry<String, Follow> e : FOLLOW.entrySet()) {
            // Skips an escort that is itself the attacker, so a bot is never told to take revenge
            // on itself.
            if (!e.getValue().target.equalsIgnoreCase(victim) || e.getKey().equalsIgnoreCase(attacker)) continue;
            Bot b = find(e.getKey());
            if (b != null) b.controller.notifyHurtBy(attacker);
        }
    }

    // ---- orders --------------------------------------------------------------------------------

    public static String getLookAtTarget(String bot) { return LOOK_AT.get(bot); }
    public static void setLookAtTarget(String bot, String target) { LOOK_AT.put(bot, target); }
    public static void clearLookAtTarget(String bot) { LOOK_AT.remove(bot); }

    /** Turns the bot's head and body to its look-at target's eyes; nothing if it has none online. */
    public static void tickLookAt(class_3222 bot, MinecraftServer server) {
        // Looked up by the bot's profile name; LOOK_AT ignores case.
        String target = LOOK_AT.get(bot.method_7334().name());
        class_3222 t = target == null ? null : resolveOtherPlayerByName(server, bot, target);
        // Also nothing when the target is in another world.
        if (t == null || t.method_51469() != bot.method_51469()) return;
        float[] a = BotMath.getAngles(bot.method_23317(), bot.method_23320(), bot.method_23321(),
                t.method_23317(), t.method_23320(), t.method_23321());
        bot.method_36456(a[0]);
        bot.method_36457(a[1]);
        bot.method_5847(a[0]);
        bot.method_5636(a[0]);
    }

    public static String getFollowTarget(String bot) {
        Follow f = FOLLOW.get(bot);
        return f == null ? null : f.target;
    }

    public static void setFollowTarget(String bot, String target) {
        setFollowTarget(bot, target, FollowFormation.Type.NONE, 0, false);
    }

    /** Follows a player, bot or team; null formation means none, rowWidth 0 the formation's default. */
    public static void setFollowTarget(String bot, String target, FollowFormation.Type formation, int rowWidth, boolean fly) {
        // A null formation is stored as NONE, so getFollowFormation never returns null.
        FOLLOW.put(bot, new Follow(target, formation == null ? FollowFormation.Type.NONE : formation, rowWidth, fly));
    }

    public static void clearFollowTarget(String bot) { FOLLOW.remove(bot); }

    public static boolean isFollowElytra(String bot) {
        Follow f = FOLLOW.get(bot);
        return f != null && f.fly;
    }

    public static FollowFormation.Type getFollowFormation(String bot) {
        Follow f = FOLLOW.get(bot);
        return f == null ? FollowFormation.Type.NONE : f.formation;
    }

    public static int getFollowRowWidth(String bot) {
        Follow f = FOLLOW.get(bot);
        return f == null ? 0 : f.rowWidth;
    }

    /** The bots following target with the same fly flag, sorted ignoring case: a bot's index is its formation slot. */
    public static List<String> followGroup(String target, boolean fly) {
        List<String> group = new ArrayList<>();
        FOLLOW.forEach((bot, f) -> { if (f.target.equalsIgnoreCase(target) && f.fly == fly) group.add(bot); });
        return group; // FOLLOW is a case-insensitive TreeMap, so this is already in that order
    }

    public static String getAttackTarget(String bot) { return ATTACK.get(bot); }
    public static void setAttackTarget(String bot, String player) { ATTACK.put(bot, player); }
    public static void clearAttackTarget(String bot) { ATTACK.remove(bot); }

    /** FFA loot mode: the bot loots chests until geared, then fights everyone. */
    public static void setFfaLootMode(String bot, boolean on) {
        // Ignores case, like the other per-name sets.
        if (on) FFA.add(bot); else FFA.remove(bot);
    }

    public static boolean isInFfaLootMode(String bot) { return FFA.contains(bot); }
}
