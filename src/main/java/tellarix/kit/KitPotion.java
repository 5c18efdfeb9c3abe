package tellarix.kit;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Creates a colored, glinting potion item that carries only a kit name in its custom data.
 * Its lore tells the player that right-clicking it restocks the inventory from that saved kit.
 */
public final class KitPotion {
    private static final String TAG_KEY = "tellarix_kit";
    /**
     * RGB value used as the potion's custom color.
     */
    private static final int COLOR = 0x9B30FF;

    private KitPotion() {}

    public static class_1799 create(String kitName) {
        class_1799 stack = new class_1799(class_1802.field_8436);

        // Only the custom color is set; no potion type or effects, so drinking gives no effect.
        stack.method_57379(class_9334.field_49651,
                new class_1844(Optional.empty(), Optional.of(COLOR), List.of(), Optional.empty()));
        // Forces the enchantment glint on.
        stack.method_57379(class_9334.field_49641, true);
        // Italic is turned off because custom names and lore are otherwise shown in italics.
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("§5" + kitName + " Kit")
                        .method_10862(class_2583.field_24360.method_10978(false)));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("§7Right-click to instantly restock")
                        .method_10862(class_2583.field_24360.method_10978(false)),
                class_2561.method_43470("§7your inventory with the §e" + kitName + " §7kit.")
                        .method_10862(class_2583.field_24360.method_10978(false)),
                class_2561.method_43470("§8[TellaRix Kit Potion]")
                        .method_10862(class_2583.field_24360.method_10978(false))
        )));

        class_2487 tag = new class_2487();
        // The kit name is the only data stored, and getKitName reads it back from this key.
        tag.method_10582(TAG_KEY, kitName);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));

        return stack;
    }

    /** Returns the kit name stored on the potion, or null if not a valid kit potion. */
    public static String getKitName(class_1799 stack) {
        // Only this item type counts, so a different item with copied custom data is rejected.
        if (stack.method_7960() || !stack.method_31574(class_1802.field_8436)) return null;
        class_9279 data = stack.method_58694(class_9334.field_49628);
        if (data == null) return null;
        // A missing or empty tag value both give null.
        String name = data.method_57461().method_10558(TAG_KEY).orElse("");
        return name.isEmpty() ? null : name;
    }
}
