/*
 * Refills the chests and trapped chests in a cube around a centre with random free-for-all gear,
 * using the shared chest loot settings and one random source for the whole pass, and reports how
 * many were filled.
 */
package tellarix.bot.loadout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import tellarix.BotSettings;

public final class LootChestOps {
    public static final int MAX_RADIUS = 128;

    private LootChestOps() {
    }

    public static int replaceNearby(class_3218 level, class_2338 centre, int radius) {
        // The radius is clamped to 1..MAX_RADIUS, so 0 or -5 becomes 1 and 500 becomes 128, giving
        // a cube of at most 257 blocks per side.
        int r = Math.max(1, Math.min(MAX_RADIUS, radius));
        Random rng = new Random();
        List<class_2338> found = new ArrayList<>();
        // Collect chest and trapped chest positions first, then refill them
        for (class_2338 p : class_2338.method_10097(centre.method_10069(-r, -r, -r), centre.method_10069(r, r, r))) {
            class_2680 st = level.method_8320(p);
            if (!st.method_27852(class_2246.field_10034) && !st.method_27852(class_2246.field_10380)) {
                continue;
            }
            found.add(p.method_10062());
        }
        int done = 0;
        for (class_2338 p : found) {
            // Only positions whose block entity is a class_1263 are filled and counted, so the
            // result can be lower than the number of matching blocks found.
            if (level.method_8321(p) instanceof class_1263 c) {
                c.method_5448();
                RandomGearGenerator.populateFfaChest(c, level.method_30349(), BotSettings.randomChestLootConfig, rng);
                c.method_5431();
                done++;
            }
        }
        return done;
    }
}
