package net.minecraft;

/** Stand-in for the game's trident item: only what this mod calls (the riptide mixin's targets). */
public class class_1835 extends class_1792 {
    /** Use: a riptide trident needs water or rain; otherwise it starts charging. */
    @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (stack.method_63692()) return class_1269.field_5814;
        if (class_1890.method_60123(stack, user) > 0 && !user.method_5721()) return class_1269.field_5814;
        user.method_6019(hand);
        return class_1269.field_21466;
    }

    /** Release after charging 10 ticks: a riptide trident launches its user along the look direction when in water or rain. */
    @Override public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (!(user instanceof class_1657 player) || useTicks - remainingUseTicks < 10) return false;
        float riptide = class_1890.method_60123(stack, player);
        if (riptide <= 0 || !player.method_5721()) return false;
        class_243 look = player.method_5720();
        // Launches without the game's spin attack, sound or durability loss.
        player.standinAddVelocity(look.field_1352 * riptide, look.field_1351 * riptide, look.field_1350 * riptide);
        return true;
    }
}
