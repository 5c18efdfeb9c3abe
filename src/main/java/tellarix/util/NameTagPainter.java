/*
 * Recolours player nametags on a throttled sweep: either on the twentieth tick since the last
 * sweep, or on the next tick after repaint() raises the dirty flag. Each sweep looks for a team
 * whose bot or player names match the player's name, ignoring case, and applies that team's colour
 * or the global default.
 */
package tellarix.util;

import java.util.Locale;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.team.TeamManager;

/**
 * Throttled periodic sweep that colours every online player's nametag per team
 * membership.
 */
public final class NameTagPainter {

    private NameTagPainter() {}

    private static final int SWEEP_INTERVAL = 20;
    private static int counter = 0;
    private static volatile boolean dirty = false;

    public static void repaint() { dirty = true; }

    public static void onServerTick(MinecraftServer server) {
        if (server == null) return;
        // When dirty, the counter is not incremented; otherwise counting from 0, calls one to
        // nineteen return, and the twentieth reaches 20 and sweeps.
        if (!dirty && ++counter < SWEEP_INTERVAL) return;
        counter = 0;
        dirty = false;
        for (class_3222 p : server.method_3760().method_14571()) {
            NameTagColour.apply(server, p, colourFor(p));
        }
    }

    private static String colourFor(class_3222 p) {
        String name = p.method_5477().getString();
        // The first matching team in teamNames order wins.
        for (String teamName : TeamManager.teamNames()) {
            TeamManager.BotTeam t = TeamManager.get(teamName);
            if (t == null) continue;
            if (memberOf(t, name)) {
                String c = t.nameTagColour;
                // A team colour of null or "none" falls back to the global setting.
                return (c == null || "none".equals(c)) ? BotSettings.nameTagColour : c;
            }
        }
        return BotSettings.nameTagColour;
    }

    private static boolean memberOf(TeamManager.BotTeam t, String name) {
        // Locale.ROOT keeps case folding independent of the server's default locale.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String b : t.getBotNames()) if (b.toLowerCase(Locale.ROOT).equals(lower)) return true;
        for (String pl : t.getPlayerNames()) if (pl.toLowerCase(Locale.ROOT).equals(lower)) return true;
        return false;
    }
}
