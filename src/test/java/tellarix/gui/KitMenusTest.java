/*
 * Drives the kit menus by opening them on a joined player and clicking slots through the open
 * menu's own click handler. Kits are saved from the player's inventory with KitManager, and the
 * tests check which menu the player ends up in and what happens to the saved kits or the items.
 */
package tellarix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.kit.KitManager;
import tellarix.kit.KitPotion;
import tellarix.kit.KitTest;

class KitMenusTest {
    @TempDir Path dir;

    static void click(class_3222 p, int slot, int button, boolean shift) {
        // Shift selects the click type field_7794, and otherwise a plain PICKUP click is used. The
        // button number is passed through as given.
        p.field_7512.method_7593(slot, button, shift ? class_1713.field_7794 : class_1713.PICKUP, p);
    }

    static void open(class_3222 p, MinecraftServer server, KitListMenu.Mode mode) {
        // Opens a KitListMenu in the given mode. The factory builds it with the id and inventory
        // that the open call supplies.
        p.method_17355(new class_747((id, inv, x) -> new KitListMenu(id, inv, server, mode), class_2561.method_43470("Kits")));
    }

    @Test
    void deleteConfirmNeedsTwoClicks() {
        MinecraftServer server = new MinecraftServer(dir);
        server.method_3735();
        class_3222 alex = KitTest.join(server, "Alex");
        alex.method_31548().method_7394(new class_1799(class_1802.field_8106));
        // Both kits come from the same inventory. Because "a" is deleted first, slot 0 always
        // holds the first remaining kit on each pass.
        KitManager.save(server, alex, "a");
        KitManager.save(server, alex, "b");
        for (String kit : new String[] {"a", "b"}) {
            open(alex, server, KitListMenu.Mode.DELETE);
            click(alex, 0, 0, false);
            assertInstanceOf(KitDeleteConfirmMenu.class, alex.field_7512);
            // A single click on delete in slot 15 must not delete anything yet.
            click(alex, 15, 0, false);
            assertTrue(KitManager.exists(server, kit));
            // Second step: "a" is deleted by a second click on delete, "b" kept by "No, go back".
            click(alex, kit.equals("a") ? 15 : 11, 0, false);
            assertFalse(alex.field_7512 instanceof KitDeleteConfirmMenu);
        }
        // Only "b" survives the two passes.
        assertEquals(java.util.List.of("b"), KitManager.list(server));
    }

    @Test
    void giveListPreviewsGivesAndMakesPotions() {
        MinecraftServer server = new MinecraftServer(dir);
        server.method_3735();
        class_3222 alex = KitTest.join(server, "Alex");
        alex.method_31548().method_7394(new class_1799(class_1802.field_8106, 5));
        KitManager.save(server, alex, "pvp");
        alex.method_31548().method_5448();

        open(alex, server, KitListMenu.Mode.GIVE);
        // Button 1 on the kit opens its preview, and slot 27 of the preview shows the five saved
        // items.
        click(alex, 0, 1, false);
        KitPreviewMenu preview = assertInstanceOf(KitPreviewMenu.class, alex.field_7512);
        assertEquals(5, preview.slots.get(27).stack().method_7947());
        // Slot 49 returns to the list.
        click(alex, 49, 0, false);
        assertInstanceOf(KitListMenu.class, alex.field_7512);

        // A shift-click turns the kit into a kit potion in slot 0 that carries the kit's name.
        click(alex, 0, 0, true);
        assertEquals("pvp", KitPotion.getKitName(alex.method_31548().method_5438(0)));
        // A plain click opens player selection, and picking slot 0 gives the kit. Slot 0 then
        // holds a stack of 5 and slot 1 stays empty.
        click(alex, 0, 0, false);
        assertInstanceOf(PlayerSelectMenu.class, alex.field_7512);
        click(alex, 0, 0, false);
        assertEquals(5, alex.method_31548().method_5438(0).method_7947());
        assertTrue(alex.method_31548().method_5438(1).method_7960());
    }
}
