package tellarix.bot.ai;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

/**
 * Keeps a totem of undying or a shield in the offhand (slot 40). The stack it replaces goes to the
 * slot the new one came from, so nothing is lost.
 */
public final class OffhandManager {

    /**
     * Slot 40 is the offhand; main inventory slots are 0-35.
     */
    private static final int OFFHAND = 40;

    private final class_3222 bot;

    public OffhandManager(class_3222 bot) {
        this.bot = bot;
    }

    public boolean hasShieldInOffhand() { return bot.method_6079().method_31574(class_1802.field_8255); }

    public boolean hasTotemInOffhand() { return bot.method_6079().method_31574(class_1802.field_8288); }

    /** Totem mode: a carried totem goes to the offhand unless one is there already. */
    public void tickTotem() {
        // Also skipped while an item is in use.
        if (hasTotemInOffhand() || itemInUse()) return;
        int slot = find(class_1802.field_8288);
        if (slot >= 0) swapIntoOffhand(slot);
    }

    /**
     * With wantShield a carried shield takes the offhand; without it, or when no shield is carried,
     * the totem rule applies.
     */
    public void tick(boolean wantShield) {
        if (itemInUse()) return;
        // A shield is preferred; with none carried the totem rule below still runs.
        if (wantShield) {
            if (hasShieldInOffhand()) return;
            int slot = find(class_1802.field_8255);
            if (slot >= 0) { swapIntoOffhand(slot); return; }
        }
        tickTotem();
    }

    /** Nothing is swapped while an item is in use, so a raised shield or a meal is never pulled away. */
    private boolean itemInUse() {
        return bot.method_6115();
    }

    private int find(class_1792 item) {
        class_1661 inv = bot.method_31548();
        // Only main inventory slots are searched; armour and the offhand are not.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    private void swapIntoOffhand(int slot) {
        class_1661 inv = bot.method_31548();
        // The incoming stack is read before its slot is overwritten, so it is not lost; an empty
        // offhand leaves the source slot empty.
        class_1799 moving = inv.method_5438(slot);
        inv.method_5447(slot, inv.method_5438(OFFHAND));
        inv.method_5447(OFFHAND, moving);
    }
}
