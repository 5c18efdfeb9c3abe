package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's container menu: slots, a cursor stack and plain click handling. */
public abstract class class_1703 {
    /** Stand-in: the menu's type, sync id and slots (in menu index order). */
    public final class_3917<?> type;
    public final int syncId;
    public final List<class_1735> slots = new ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slots.add(slot);
        return slot;
    }

    /** Is the menu still usable by the player (else it gets closed)? */
    public abstract boolean method_7597(class_1657 player);

    /** Shift-click on a slot; returns what was moved. */
    public abstract class_1799 method_7601(class_1657 player, int index);

    /**
     * A click: shift-click quick-moves; a plain click takes (button 1: half), puts (button 1: one), merges or swaps
     * with the cursor, as the slot allows. Other slot ids are ignored.
     */
    public void method_7593(int slotId, int button, class_1713 action, class_1657 player) {
        // Every action but quick-move counts as a plain click, and a click outside (-999) does
        // nothing; the game handles each action and drops the cursor stack on such a click.
        if (slotId < 0 || slotId >= slots.size()) return;
        class_1735 slot = slots.get(slotId);
        if (action == class_1713.field_7794) { method_7601(player, slotId); return; }
        class_1799 in = slot.stack();
        if (cursor.method_7960()) {
            if (in.method_7960() || !slot.method_7674(player)) return;
            int n = button == 1 ? (in.method_7947() + 1) / 2 : in.method_7947();
            cursor = in.method_46651(n);
            in.method_7934(n);
            slot.set(in);
        } else if (slot.method_7680(cursor)) {
            if (in.method_7960()) {
                int n = button == 1 ? 1 : cursor.method_7947();
                slot.set(cursor.method_46651(n));
                cursor.method_7934(n);
            } else if (class_1799.canStack(in, cursor)) {
                int n = Math.min(button == 1 ? 1 : cursor.method_7947(), in.method_7909().maxCount - in.method_7947());
                in.method_7933(Math.max(0, n));
                cursor.method_7934(Math.max(0, n));
                slot.set(in);
            } else if (slot.method_7674(player)) {
                slot.set(cursor);
                cursor = in;
            }
            if (cursor.method_7960()) cursor = class_1799.field_8037;
        }
    }

    /** Sends changed slots to the viewer; the stand-in has no client to send to (the player ticks it). */
    public void method_7623() {}

    /** Resends the whole menu; nothing to send in the stand-in. */
    public void method_34252() {}

    /** Closing: the cursor stack goes back into the player's inventory, or is dropped. */
    public void method_7595(class_1657 player) {
        if (cursor.method_7960()) return;
        if (!player.method_31548().method_7394(cursor)) player.method_7328(cursor, false);
        cursor = class_1799.field_8037;
    }

    /** Stand-in: the stack held on the cursor. */
    public class_1799 cursor() { return cursor; }
}
