package standin;

import java.util.function.Consumer;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_3222;

/** Stand-in client's view of a player's open menu: printed slot by slot, clicked through the menu itself. */
final class Menus {
    static void print(class_3222 p, Consumer<String> out) {
        class_1703 menu = p.field_7512;
        out.accept("Menu: " + (p.standinMenuTitle == null ? "(own inventory)" : p.standinMenuTitle.getString()));
        for (int i = 0; i < menu.slots.size(); i++) {
            class_1735 slot = menu.slots.get(i);
            if (!slot.stack().method_7960()) out.accept(i + " " + Items.describe(slot.stack()));
        }
    }

    static void click(class_3222 p, int slot, int button, boolean shift) {
        p.field_7512.method_7593(slot, button, shift ? class_1713.field_7794 : class_1713.PICKUP, p);
    }
}
