package tellarix.command;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.client.BotPovOffscreen;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.gui.InventoryViewMenu;
import tellarix.gui.KitListMenu;
import tellarix.kit.KitCli;
import tellarix.kit.KitManager;
import tellarix.team.TeamManager;

public class TellaRixCommand {

    /** One bot's active POV recording session. */
    private record PovSession(String bot, long startMillis) {}

    /**
     * Maps one key to one bot's recording start time. A ConcurrentHashMap, so list and stop can
     * read and clear it while it is being filled.
     */
    private static final Map<String, PovSession> povSessions = new ConcurrentHashMap<>();

    /* ── POV recording ───────── */

    private static int recordPovStop(class_2168 source) {
        // POV capture runs on the client: stop every capture there.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT)
            BotPovOffscreen.stopAll();
        // Read the count before clearing so the message reports how many sessions this call ended.
        // Zero selects the "none active" text.
        int n = povSessions.size();
        povSessions.clear();
        String msg = n == 0 ? "[TellaRix] No POV recordings were active."
                : "[TellaRix] §a⏹ Stopped §e" + n + "§r POV recording(s) — saved to §evexbot-pov/§r.";
        source.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    private static int recordPovList(class_2168 source) {
        if (povSessions.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] No POV recordings active."), false);
            return 1;
        }
        // Take one timestamp for all entries so every listed duration is measured against the same
        // moment.
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("[TellaRix] §c● §rRecording POV (" + povSessions.size() + "):");
        for (PovSession s : povSessions.values()) {
            sb.append("\n  §e").append(s.bot()).append(" §7(").append(formatDuration(now - s.startMillis())).append(")");
        }
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    /* ── FFA loot mode ────────────────────────────────────────────── */

    /** Flag every online bot for FFA loot mode (gear up from chests first). */
    private static int ffaSet(class_2168 source, boolean on) {
        net.minecraft.server.MinecraftServer server = source.method_9211();
        java.util.concurrent.ThreadLocalRandom rng = java.util.concurrent.ThreadLocalRandom.current();
        BotSettings.Difficulty[] presets = BotSettings.Difficulty.values();
        int n = 0;
        // Only BotPlayer instances are counted and flagged. Real players in the list are skipped
        // and never get a difficulty.
        for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
            if (!(p instanceof BotPlayer)) continue;
            String name = p.method_5477().getString();
            BotManager.setFfaLootMode(name, on);
            // When enabled, deal every bot a random difficulty preset for this round.
            if (on && BotSettings.ffaRandomDifficulties) {
                // Presets are drawn uniformly with replacement, so several bots can get the same
                // preset in one round.
                BotSettings.Difficulty deal = presets[rng.nextInt(presets.length)];
                BotSettings.botDifficulties.put(name, DifficultyParams.forPreset(deal));
            }
            n++;
        }
        // Turning FFA off clears every per-bot difficulty entry, including ones that were not
        // dealt by FFA.
        if (!on) BotSettings.botDifficulties.clear();
        int count = n;
        // Captured as final locals so the lambda below can use them. The lambda builds the message
        // lazily.
        boolean dealt = on && BotSettings.ffaRandomDifficulties;
        source.method_9226(() -> class_2561.method_43470(on
                ? "[TellaRix] §aFFA loot mode ON§r for §e" + count + "§r bot(s) — they'll gear up from chests, then fight."
                        + (dealt ? " §7Random difficulty presets dealt.§r" : "")
                : "[TellaRix] §eFFA loot mode OFF§r — §e" + count + "§r bot(s) back to normal combat."), false);
        return 1;
    }

    private static int ffaConfigList(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("[TellaRix] FFA config:\n"
                + " §erandomdifficulties§r (alias §erandompresets§r): " + onOffStr(BotSettings.ffaRandomDifficulties)
                + " §7— each bot gets a random difficulty preset (EASY..PERFECT) at ffa start§r"), false);
        return 1;
    }

    private static int ffaRandomDiffSet(class_2168 source, boolean on) {
        BotSettings.ffaRandomDifficulties = on;
        // Save right away so the flag survives a restart. It only takes effect at the next FFA
        // start, not for bots already flagged.
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] FFA §erandomdifficulties§r = " + onOffStr(on)
                + (on ? " §7— presets are dealt at the next /tellarix ffa start§r" : "")), false);
        return 1;
    }

    /** Elapsed time as m:ss, or h:mm:ss from one hour up. */
    private static String formatDuration(long millis) {
        // Negative elapsed time (for example a clock set back) is clamped to 0:00. For example,
        // 3725000 ms becomes 3725 s, which prints as 1:02:05, and 65000 ms prints as 1:05.
        long s = Math.max(0L, millis / 1000L);
        long h = s / 3600L;
        long m = s % 3600L / 60L;
        long sec = s % 60L;
        return h > 0L ? String.format("%d:%02d:%02d", Long.valueOf(h), Long.valueOf(m), Long.valueOf(sec))
                : String.format("%d:%02d", Long.valueOf(m), Long.valueOf(sec));
    }

    // ── Kit commands ─────────────────────────────────────────────

    /** /tellarix givekit — GUI if you're a player, otherwise a name list. */
    private static int givekitRoot(class_2168 source) {
        // Console or command-block sources have no player and cannot open a GUI, so they get the
        // text list instead.
        if (source.method_44023() != null) return openGiveKitGui(source);
        return KitCli.listKits(source, source.method_9211());
    }

    /** /tellarix getkitid — GUI if you're a player, otherwise a usage tip. */
    private static int getkitidRoot(class_2168 source) {
        if (source.method_44023() != null) return openGetKitIdGui(source);
        source.method_9213(class_2561.method_43470(
                "[TellaRix] Usage: §e/tellarix getkitid <kit>§r — run §e/tellarix givekit list§r for kit names."));
        // Returns 0 so the missing-argument case counts as a failed command.
        return 0;
    }

    /** givekit <kit> with no player — the missing-argument hint. */
    private static int givekitNeedPlayer(class_2168 source, String kit) {
        // Check the kit name first so a misspelt kit reports "not found" rather than the usage
        // hint.
        if (!KitManager.exists(source.method_9211(), kit)) {
            source.method_9213(class_2561.method_43470("[TellaRix] Kit '§e" + kit + "§r' not found. Run §e/tellarix givekit list§r."));
            return 0;
        }
        source.method_9213(class_2561.method_43470("[TellaRix] Usage: §e/tellarix givekit " + kit + " <player>§r"));
        return 0;
    }

    /** /tellarix givekitall — GUI if you're a player, otherwise a usage hint. */
    private static int givekitallRoot(class_2168 source) {
        if (source.method_44023() != null) return openGiveKitAllGui(source);
        source.method_9213(class_2561.method_43470(
                "[TellaRix] Usage: §e/tellarix givekitall <kit>§r — run §e/tellarix givekit list§r for kit names."));
        return 0;
    }

    /** /tellarix teamgivekit — GUI if you're a player, otherwise a usage hint. */
    private static int teamgivekitRoot(class_2168 source, String teamName) {
        if (source.method_44023() != null) return openGiveKitToTeamGui(source, teamName);
        source.method_9213(class_2561.method_43470(
                "[TellaRix] Usage: §e/tellarix teamgivekit " + teamName + " <kit>§r"));
        return 0;
    }

    /**
     * Names of all online players (bots and real players alike),
     * de-duplicated and sorted alphabetically.
     */
    private static java.util.List<String> onlineRecipientNames(MinecraftServer server) {
        // distinct() guards against the same name showing up twice. The sort makes suggestions
        // come out in a stable order.
        return server.method_3760().method_14571().stream()
                .map(p -> p.method_5477().getString())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * /tellarix viewinv &lt;player&gt; — open a window into another online
     * player's or bot's inventory.
     */
    private static int viewInventory(class_2168 source, String name) {
        try {
            net.minecraft.class_3222 viewer = source.method_44023();
            if (viewer == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] viewinv requires a player. Use §e/tellarix viewinv <name>§r in-game."));
                return 0;
            }
            net.minecraft.server.MinecraftServer server = source.method_9211();
            net.minecraft.class_3222 target = findOnlinePlayer(server, name);
            if (target == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] No online player or bot named '§e" + name + "§r'."));
                return 0;
            }
            // Viewing yourself is refused, so the menu never mirrors the viewer's own inventory
            // onto itself.
            if (target.equals(viewer)) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Use your normal inventory screen to view your own items."));
                return 0;
            }
            String title = "Inventory: " + target.method_5477().getString();
            // The menu factory captures the server and the target, and the menu is built once the
            // screen opens.
            viewer.method_17355(new net.minecraft.class_747((syncId, playerInv, p) ->
                    new InventoryViewMenu(syncId, playerInv, server, target),
                    class_2561.method_43470(title)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] viewInventory crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Online player (real or bot), exact name first, then case-insensitive. */
    private static net.minecraft.class_3222 findOnlinePlayer(net.minecraft.server.MinecraftServer server, String name) {
        // An exact lookup first. The case-insensitive scan returns the first match in list order,
        // so it is only a fallback.
        net.minecraft.class_3222 exact = server.method_3760().method_14566(name);
        if (exact != null) return exact;
        for (net.minecraft.class_3222 p : server.method_3760().method_14571())
            if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Kit list in GIVE mode. */
    private static int openGiveKitGui(class_2168 source) {
        try {
            net.minecraft.class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Give-kit GUI requires a player. Use §e/tellarix givekit <kit> <player>§r."));
                return 0;
            }
            // With no kits the menu would open empty, so refuse early instead.
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            net.minecraft.server.MinecraftServer server = source.method_9211();
            player.method_17355(new net.minecraft.class_747((syncId, playerInv, p) ->
                    new KitListMenu(syncId, playerInv, server, KitListMenu.Mode.GIVE),
                    class_2561.method_43470("Give a Kit")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGiveKitGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list in GIVE_ALL mode — give to everyone. */
    private static int openGiveKitAllGui(class_2168 source) {
        try {
            net.minecraft.class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Give-kit GUI requires a player. Use §e/tellarix givekitall <kit>§r."));
                return 0;
            }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            net.minecraft.server.MinecraftServer server = source.method_9211();
            player.method_17355(new net.minecraft.class_747((syncId, playerInv, p) ->
                    new KitListMenu(syncId, playerInv, server, KitListMenu.Mode.GIVE_ALL),
                    class_2561.method_43470("§aGive Kit to Everyone")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGiveKitAllGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list in ICON mode — the kit icon editor. */
    private static int openKitIconMenu(class_2168 source) {
        try {
            net.minecraft.class_3222 player = source.method_44023();
            if (player == null) { source.method_9213(class_2561.method_43470("Must be run as a player.")); return 0; }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            net.minecraft.server.MinecraftServer server = source.method_9211();
            player.method_17355(new net.minecraft.class_747(
                    (syncId, playerInv, p) -> new KitListMenu(syncId, playerInv, server,
                            KitListMenu.Mode.ICON),
                    class_2561.method_43470("§6Kit Icons")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openKitIconMenu crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list in GET_ID mode. */
    private static int openGetKitIdGui(class_2168 source) {
        try {
            net.minecraft.class_3222 player = source.method_44023();
            if (player == null) { source.method_9213(class_2561.method_43470("Must be run as a player.")); return 0; }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            net.minecraft.server.MinecraftServer server = source.method_9211();
            player.method_17355(new net.minecraft.class_747(
                    (syncId, playerInv, p) -> new KitListMenu(syncId, playerInv, server,
                            KitListMenu.Mode.GET_ID),
                    class_2561.method_43470("§bGet Kit ID")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGetKitIdGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list that gives the picked kit to a team. */
    private static int openGiveKitToTeamGui(class_2168 source, String teamName) {
        try {
            net.minecraft.class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Give-kit GUI requires a player. Use §e/tellarix teamgivekit "
                        + teamName + " <kit>§r."));
                return 0;
            }
            // Check that the team exists before opening the GUI, so a kit cannot be picked for a
            // missing team.
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + teamName + "§r' exists."));
                return 0;
            }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            net.minecraft.server.MinecraftServer server = source.method_9211();
            // Uses the team-name constructor instead of a Mode constant.
            player.method_17355(new net.minecraft.class_747((syncId, playerInv, p) ->
                    new KitListMenu(syncId, playerInv, server, teamName),
                    class_2561.method_43470("§aGive Kit to Team: §e" + teamName)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGiveKitToTeamGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /* ── Helpers ───────────────────────────────────────────────── */

    /**
     * Where "spawn at me" puts a bot: one block in front of the caller,
     * facing back at the caller.
     */
    private record SpawnPlacement(
            double x, double y, double z,
            float botYaw, float pitch, String dimensionId
    ) {}

    /**
     * Places the bot one block along the caller's look direction on the ground plane (yaw 0 puts
     * it at z+1, yaw 90 at x-1) and turns it to face back at the caller, so its yaw ends up about
     * 180 degrees from the caller's. A player caller gets pitch 0 and a level gaze. Any other
     * source keeps its own pitch and spawns in the source's world.
     */
    private static SpawnPlacement computeSpawnPlacement(class_2168 source) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player != null) {
            double yawRad = Math.toRadians(player.method_36454());
            double bx = player.method_23317() - Math.sin(yawRad);
            double bz = player.method_23321() + Math.cos(yawRad);
            // atan2 of the caller-minus-bot offset gives the bot's facing. With yaw 0 the bot is
            // at z+1, the offset is (0, -1) and atan2(0, -1) gives 180 degrees.
            float botYaw = (float) Math.toDegrees(
                    Math.atan2(-(player.method_23317() - bx), player.method_23321() - bz));
            return new SpawnPlacement(
                    bx, player.method_23318(), bz, botYaw, 0f,
                    player.method_51469().method_27983().method_29177().toString());
        }
        net.minecraft.class_3218 level = source.method_9225();
        net.minecraft.class_243 pos = source.method_9222();
        net.minecraft.class_241 rot = source.method_9210();
        // The x/z offset below uses the source's yaw, the same step the player branch takes.
        double yawRad = Math.toRadians(rot.field_1343);
        double bx = pos.field_1352 - Math.sin(yawRad);
        double bz = pos.field_1350 + Math.cos(yawRad);
        float botYaw = (float) Math.toDegrees(
                Math.atan2(-(pos.field_1352 - bx), pos.field_1350 - bz));
        return new SpawnPlacement(
                bx, pos.field_1351, bz, botYaw, rot.field_1342,
                level.method_27983().method_29177().toString());
    }

    /** The caller's position and facing, the pivot positioned mass spawns fan out from. */
    private record MassSpawnPivot(double cx, double cy, double cz, double yawRad, String dimensionId) {}

    /**
     * Gives the raw caller position and yaw in radians with no offset applied. The fanning out is
     * left to whoever uses the pivot. Non-player sources fall back to the source's own position,
     * rotation and world.
     */
    private static MassSpawnPivot computeMassSpawnPivot(class_2168 source) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player != null) {
            return new MassSpawnPivot(
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    Math.toRadians(player.method_36454()),
                    player.method_51469().method_27983().method_29177().toString());
        }
        net.minecraft.class_3218 level = source.method_9225();
        net.minecraft.class_243 pos = source.method_9222();
        net.minecraft.class_241 rot = source.method_9210();
        return new MassSpawnPivot(
                pos.field_1352, pos.field_1351, pos.field_1350, Math.toRadians(rot.field_1343),
                level.method_27983().method_29177().toString());
    }

}
