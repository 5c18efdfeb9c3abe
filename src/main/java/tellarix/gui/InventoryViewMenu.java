package tellarix.gui;

import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.server.MinecraftServer;

/**
 * Shows a 6-row read-only mirror of another player's full inventory.
 *
 * Layout (54 slots, rows of 9):
 * <pre>
 *  Rows 0-2    : main inventory  (GUI 0-26)
 *  Row 3       : hotbar          (GUI 27-35)
 *  Row 4       : [label](36) [helmet] [chest] [legs] [boots] [ ] [offhand] [ ] [ ]
 *  Row 5       : blank filler
 * </pre>
 * Slot index = 3*9 + col  (col 0..8) maps to the target's inventory slot col.
 */
public class InventoryViewMenu extends class_1703 {

    private static final int ROWS       = 6;

    private static final int GUI_LABEL   = 36;   // name label item
    private static final int GUI_HELMET  = 37;
    private static final int GUI_CHEST   = 38;
    private static final int GUI_LEGS    = 39;
    private static final int GUI_BOOTS   = 40;
    private static final int GUI_SEP     = 41;   // filler between boots and offhand
    private static final int GUI_OFFHAND = 42;

    private final class_1277 container;
    private final MinecraftServer server;
    private final UUID targetId;

    /**
     * The target is tracked by UUID, not by reference, so a rejoining target is looked up fresh on
     * each refresh.
     */
    public InventoryViewMenu(int id, class_1661 viewerInv,
                             MinecraftServer server, class_3222 target) {
    super(class_3917.field_17327, id);
    // Must run before any slot is added, matching every other menu here.
    BukkitCompat.setMenuPlayer(this, viewerInv);
        this.container = new class_1277(ROWS * 9);
        this.server    = server;
    this.targetId  = target.method_5667();

        // Decor must be placed first: refreshView never writes slots 36, 41, 43 or 44, or 45-53.
        buildStaticDecor(target);
        refreshView(target);

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                // The first 54 menu slots are the mirror; method_7593 relies on this order to
                // block clicks on them.
                this.method_7621(new KitListMenu.LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        // Viewer's own rows: main (y=103) + hotbar (y=161)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(viewerInv, col + row * 9 + 9,
                        8 + col * 18, 103 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(viewerInv, col, 8 + col * 18, 161));
        }
    }

    // ── Live refresh ─────────────────────────────────────────────────────────

    @Override
    public void method_7623() {
        super.method_7623();
        // Offline targets leave the last shown contents in place instead of clearing them.
        class_3222 target = server.method_3760().method_14602(targetId);
        if (target == null) return;

        boolean changed = refreshView(target);
        // Syncs only when a slot actually changed, avoiding a resend every tick.
        if (changed) {
            method_34252();
        }
    }

    // ── Static decorations ───────────────────────────────────────────────────

    private void buildStaticDecor(class_3222 target) {
        class_1799 separator = KitListMenu.makeItem(class_1802.field_8871, " ");

        // Label item showing the target's name
    String tag = targetTag(target);
    container.method_5447(GUI_LABEL, KitListMenu.makeItem(class_1802.field_8575,
        "§f" + target.method_5477().getString() + tag,
        "§7Live inventory view"));

        // Unused slots of the armor row
        container.method_5447(GUI_SEP, separator.method_7972());
        container.method_5447(43, separator.method_7972());
        container.method_5447(44, separator.method_7972());

        // Row 5 (slots 45-53) fill as separator
        for (int i = 45; i < 54; i++) container.method_5447(i, separator.method_7972());
    }

    // ── View refresh ─────────────────────────────────────────────────────────

    private boolean refreshView(class_3222 target) {
        class_1661 inv = target.method_31548();
        boolean changed = false;

        // Rows 0-2: main inventory slots 9-35 → GUI slots 0-26
        for (int i = 0; i < 27; i++) {
            // GUI slot i shows inventory slot 9+i, e.g. GUI 0 is inventory 9 and GUI 26 is
            // inventory 35.
            changed |= setIfDifferent(i, inv.method_5438(9 + i));
        }
        // Row 3: hotbar 0-8 → GUI slots 27-35
        for (int i = 0; i < 9; i++) {
            changed |= setIfDifferent(27 + i, inv.method_5438(i));
        }

        // Row 4 armor & offhand  (vanilla inventory container fields)
        changed |= setIfDifferent(GUI_HELMET,  inv.method_5438(39), "§8(no helmet)");
        changed |= setIfDifferent(GUI_CHEST,   inv.method_5438(38), "§8(no chestplate)");
        changed |= setIfDifferent(GUI_LEGS,    inv.method_5438(37), "§8(no leggings)");
        changed |= setIfDifferent(GUI_BOOTS,   inv.method_5438(36), "§8(no boots)");
        changed |= setIfDifferent(GUI_OFFHAND, inv.method_5438(40), "§8(no offhand)");

        return changed;
    }

    private boolean setIfDifferent(int guiSlot, class_1799 stack) {
        return setIfDifferent(guiSlot, stack, null);
    }

    private boolean setIfDifferent(int guiSlot, class_1799 stack, String emptyLabel) {
        // Always stores a copy, so the target's live stacks are never put into this container.
        class_1799 next = emptyLabel != null ? emptyOrItem(stack, emptyLabel) : stack.method_7972();
        class_1799 current = container.method_5438(guiSlot);
        // Compares item and count; a labelled placeholder equal to the current one counts as
        // unchanged.
        if (class_1799.method_7973(current, next)) {
            return false;
        }

        container.method_5447(guiSlot, next);
        return true;
    }

    private static class_1799 emptyOrItem(class_1799 stack, String emptyLabel) {
        if (stack.method_7960()) {
            return KitListMenu.makeItem(class_1802.field_8871, emptyLabel);
        }
        return stack.method_7972();
    }

    private static String targetTag(class_3222 target) {
        // Tests whether the target carries the "tellarix" command tag.
        return target.method_5752().contains("tellarix") ? " §7(TellaRix)" : "";
    }

    // ── Click handling ────────────────────────────────────────────────────────

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // All container slots are read-only display; only the player's own inventory is clickable.
        if (slotId >= 0 && slotId < ROWS * 9) return;
        // Slots 0-53 return before this call, so only the viewer's own slots reach vanilla
        // handling.
        super.method_7593(slotId, button, type, player);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Keep the menu valid while the target player is online and alive.
        class_3222 target = server.method_3760().method_14602(targetId);
        // A dead or offline target makes the menu invalid, which closes it.
        return target != null && target.method_5805();
    }

    /**
     * Shift-click does nothing, so nothing can move into the locked mirror slots.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
