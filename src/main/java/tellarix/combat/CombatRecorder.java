package tellarix.combat;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * Records player-versus-player hits as exchanges between two players. Once an exchange has been quiet for
 * {@link #QUIET_TICKS}, one line sums it up in the server log: who fought, hits and damage per side, and how long.
 */
public final class CombatRecorder {

    /** Ticks without a hit between the two players after which their exchange is over. */
    public static final int QUIET_TICKS = 100;

    /** Open exchanges by pair key (the two names in sorted order). */
    private static final Map<String, Exchange> OPEN = new LinkedHashMap<>();
    /**
     * Tick count, advanced only by onServerTick. All exchange times are in these ticks.
     */
    private static long now;

    private CombatRecorder() {}

    public static synchronized void logHit(class_3222 attacker, class_3222 victim, float amount) {
        String a = attacker.method_5477().getString(), v = victim.method_5477().getString();
        // Sorting the pair gives both directions of the fight one key and one Exchange. Side 0 is
        // the first name.
        boolean attackerFirst = a.compareToIgnoreCase(v) <= 0;
        String first = attackerFirst ? a : v, second = attackerFirst ? v : a;
        // The newline separates the names, so pairs like "ab"/"c" and "a"/"bc" get different keys.
        Exchange e = OPEN.computeIfAbsent(first + "\n" + second, k -> new Exchange(first, second, now));
        int side = attackerFirst ? 0 : 1;
        e.hits[side]++;
        e.damage[side] += amount;
        e.last = now;
    }

    public static synchronized void onServerTick(MinecraftServer server) {
        now++;
        for (Iterator<Exchange> it = OPEN.values().iterator(); it.hasNext(); ) {
            Exchange e = it.next();
            // An exchange closes once 100 ticks pass after its last hit, about 5 s at 20 ticks a
            // second.
            if (now - e.last < QUIET_TICKS) continue;
            // Removal goes through the iterator. Removing from the map mid-loop would throw.
            it.remove();
            // Duration at 20 ticks a second: start 100 and last 160 give 3.0s. A single hit gives
            // 0.0s.
            TellaRix.LOGGER.info("[TellaRix] Combat: {} vs {} - {} hit(s) {} damage / {} hit(s) {} damage, {}s",
                    e.names[0], e.names[1], e.hits[0], fmt(e.damage[0]), e.hits[1], fmt(e.damage[1]),
                    fmt((e.last - e.start) / 20.0));
        }
    }

    private static String fmt(double d) {
        // Locale.ROOT keeps the decimal point a dot whatever the server's locale.
        return String.format(Locale.ROOT, "%.1f", d);
    }

    /** One exchange: per side (the two names in order) the hits dealt and the damage dealt. */
    private static final class Exchange {
        final String[] names;
        final int[] hits = new int[2];
        final double[] damage = new double[2];
        final long start;
        long last;

        Exchange(String first, String second, long start) {
            names = new String[] {first, second};
            this.start = start;
        }
    }
}
