/*
 * Reports whether the bot stands in a cobweb by scanning each block cell of a box around its
 * position.
 */
package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public final class WebDetect {
    private WebDetect() {}

    /** True if any block the bot's body overlaps is a cobweb. */
    public static boolean touchingWeb(class_3222 bot) {
        class_1937 world = bot.method_51469();
        double hw = bot.method_17681() / 2;
        double x = bot.method_23317(), y = bot.method_23318(), z = bot.method_23321();
        // The box reaches half the width to each side of x and z, and from the feet up by the full
        // height, so a cell the body only grazes at an edge still counts.
        for (class_2338 pos : class_2338.method_10097(class_2338.method_49637(x - hw, y, z - hw),
                class_2338.method_49637(x + hw, y + bot.method_17682(), z + hw))) {
            if (world.method_8320(pos).method_27852(class_2246.field_10343)) return true;
        }
        return false;
    }
}
