package net.minecraft;

import java.util.List;

/** Stand-in for the game's crossbow item: only what this mod calls. */
public class class_1764 extends class_1792 {
    /** Ticks of use needed before a release loads the crossbow. */
    static final int LOAD_TICKS = 25;

    public static boolean method_7781(class_1799 stack) {
        List<class_1799> loaded = stack.method_58694(class_9334.CHARGED_PROJECTILES);
        return loaded != null && !loaded.isEmpty();
    }

    /** A loaded crossbow fires its arrow (class_1802.standinShoot, 9 damage) and unloads; an empty one starts loading. */
    @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (method_7781(stack)) {
            stack.method_57379(class_9334.CHARGED_PROJECTILES, null);
            class_1802.standinShoot(user, 9, false);
            return class_1269.field_21466;
        }
        return super.method_7836(world, user, hand);
    }

    @Override public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (useTicks - remainingUseTicks < LOAD_TICKS || method_7781(stack)) return false;
        // Loads without taking an arrow from the inventory, unlike the game.
        stack.method_57379(class_9334.CHARGED_PROJECTILES, List.of(new class_1799(class_1802.ARROW)));
        return true;
    }
}
