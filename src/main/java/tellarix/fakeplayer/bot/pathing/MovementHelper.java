package tellarix.fakeplayer.bot.pathing;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/** Block checks for pathing. A cell is where a bot's feet are; the bot is two blocks tall. */
public final class MovementHelper {
    private MovementHelper() {}

    /** A bot can stand in the cell: solid floor below, room for its body and head, nothing avoided. */
    public static boolean isWalkable(class_1937 level, int x, int y, int z, PathSettings s) {
        // y is the feet: the floor is at y - 1, the body at y and the head at y + 1.
        return isSolid(level, x, y - 1, z) && canPass(level, x, y, z, s) && canPass(level, x, y + 1, z, s);
    }

    /** The block has no collision and is not one the settings avoid. */
    static boolean canPass(class_1937 level, int x, int y, int z, PathSettings s) {
        class_2338 pos = new class_2338(x, y, z);
        class_2680 state = level.method_8320(pos);
        // Avoided blocks are refused even when they have no collision.
        return state.method_26220(level, pos).method_1110() && !s.avoided.contains(state.method_26204());
    }

    static boolean isSolid(class_1937 level, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        // Any collision shape counts, so partial blocks also serve as floor.
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }
}
