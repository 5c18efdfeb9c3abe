package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public final class LedgeGuard {
    private LedgeGuard() {}

    /**
     * True if walking on along (dirX, dirZ) (any length) would drop the bot more than maxDrop blocks or
     * into lava. Looks at the ground 0.6 and 1.2 blocks ahead; a wall ahead is no fall.
     */
    public static boolean wouldFallDangerously(class_3222 bot, double dirX, double dirZ, int maxDrop) {
        double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // A zero direction has nowhere to fall.
        if (len < 1e-6) return false;
        class_1937 world = bot.method_51469();
        // The 0.1 lifts feet a hair under a block top, e.g. 63.999, into the block above (64); the
        // ground checked is then y - 1.
        int y = (int) Math.floor(bot.method_23318() + 0.1);
        for (double d : new double[]{0.6, 1.2}) {
            int x = (int) Math.floor(bot.method_23317() + dirX / len * d);
            int z = (int) Math.floor(bot.method_23321() + dirZ / len * d);
            // A wall at either distance returns false at once, so a wall at 0.6 skips the 1.2
            // check.
            if (solid(world, new class_2338(x, y, z)) || solid(world, new class_2338(x, y + 1, z))) return false;
            for (int drop = 0; ; drop++) {
                class_2338 below = new class_2338(x, y - 1 - drop, z);
                if (world.method_8320(below).method_27852(class_2246.field_10164)) return true;
                if (solid(world, below)) break;
                // Searches down from y - 1 to y - 1 - maxDrop. With maxDrop 3, solid ground at y -
                // 4 is a safe drop. Lava met above the first solid block is always a danger.
                if (drop >= maxDrop) return true;
            }
        }
        return false;
    }

    private static boolean solid(class_1937 world, class_2338 pos) {
        return !world.method_8320(pos).method_26220(world, pos).method_1110();
    }
}
