/*
 * Reflectively calls getBukkitEntity on the inventory's field_7546 owner and stores the result in
 * a field named player declared on class_1703. Any exception, such as the method or the field not
 * existing, is swallowed and leaves the menu unchanged.
 */
package tellarix.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_1661;
import net.minecraft.class_1703;

final class BukkitCompat {

    private BukkitCompat() {}

    static void setMenuPlayer(class_1703 menu, class_1661 playerInventory) {
        try {
            Method getBukkitEntity =
                playerInventory.field_7546.getClass().getMethod("getBukkitEntity");
                Object craftPlayer = getBukkitEntity.invoke(playerInventory.field_7546);
                Field playerField = class_1703.class.getDeclaredField("player");
                playerField.setAccessible(true);
                playerField.set(menu, craftPlayer);
            } catch (Exception ignored) {
        }
    }
}
