package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for the game's item: only what this mod calls, plus the properties the stand-in reads. */
public class class_1792 {
    // Stand-in properties, set once by class_1802 when the item is registered.
    public int maxCount = 64, maxDamage, useTicks;
    /** Armour/equipment slot the item is worn in, or null. */
    public class_1304 armorSlot;
    /** Worn on the chest, lets its wearer glide (class_1657.standinStartGliding). */
    public boolean glider;
    /** Effects applied when eaten or drunk, as class_1844.effects specs ("id/ticks/amplifier ..."). */
    public String consumeEffects = "";
    final Map<class_9334.Type<?>, Object> components = new HashMap<>();
    final Set<class_6862<class_1792>> tags = new HashSet<>();

    /** Use (right click): items with a use time start being used; the rest pass. */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (useTicks <= 0) return class_1269.field_5811;
        user.method_6019(hand);
        return class_1269.field_21466;
    }

    /** Stand-in: use against a block (before the block's own use and placing); PASS if the item does nothing there. */
    public class_1269 standinUseOn(class_1937 world, class_1657 user, class_1799 stack, class_2338 pos) { return class_1269.field_5811; }

    /** Release after using (remainingUseTicks left of useTicks); true if it did something. */
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        return false;
    }

    /** Stand-in: the use time ran out (eaten / drunk). Feeds, applies effects, takes one. */
    public class_1799 finishUsing(class_1799 stack, class_1937 world, class_1309 user) {
        class_4174 food = stack.method_58694(class_9334.field_50075);
        if (food != null && user instanceof class_1657 p) p.method_7344().method_7579(food);
        class_1844 contents = stack.method_58694(class_9334.field_49651);
        if (contents != null) contents.method_57397().forEach(user::standinAddEffect);
        class_1844.effects(consumeEffects).forEach(user::standinAddEffect);
        // Takes one even in creative mode and gives back no container, unlike the game.
        stack.method_7934(1);
        return stack;
    }

    /** Stand-in: display name, from the id ("netherite_sword" -> "Netherite Sword"). */
    public String displayName() {
        StringBuilder b = new StringBuilder();
        for (String w : String.valueOf(class_2378.of(class_7924.field_41197).method_10221(this)).replaceFirst(".*:", "").split("_"))
            if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    @Override public String toString() { return String.valueOf(class_2378.of(class_7924.field_41197).method_10221(this)); }
}
