package net.minecraft;

import java.util.Arrays;

/**
 * Stand-in for the game's player inventory: slots 0-35 main (0-8 the hotbar), 36-39 armour (boots, legs, chest,
 * head), 40 offhand.
 */
public class class_1661 implements class_1263 {
    public final class_1657 field_7546;
    /** Selected hotbar slot (0-8). */
    public int field_7545;
    private final class_1799[] stacks = new class_1799[41];

    public class_1661(class_1657 owner) {
        this.field_7546 = owner;
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override public int method_5439() { return stacks.length; }
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    @Override public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < stacks.length) stacks[slot] = stack; }

    public int method_67532() { return field_7545; }
    public class_1799 method_7391() { return method_5438(field_7545); }

    /** First empty main slot (hotbar first), or -1. */
    public int method_7376() {
        for (int i = 0; i < 36; i++) if (stacks[i].method_7960()) return i;
        return -1;
    }

    /**
     * Puts the stack into the main slots: first onto matching stacks (selected slot, then 0-35), then into empty
     * slots. The stack shrinks by what went in; true if all of it did.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int max = stack.method_7909().maxCount;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = -1; k < 36 && !stack.method_7960(); k++) {
                // Unlike the game, the offhand is not tried for merging after the selected slot.
                int i = k >= 0 ? k : pass == 0 ? field_7545 : -1;
                if (i < 0 || i > 35) continue;
                class_1799 s = stacks[i];
                if (pass == 0 && !s.method_7960() && s.method_7947() < max && class_1799.canStack(s, stack)) {
                    int n = Math.min(max - s.method_7947(), stack.method_7947());
                    s.method_7933(n);
                    stack.method_7934(n);
                } else if (pass == 1 && s.method_7960()) {
                    int n = Math.min(max, stack.method_7947());
                    stacks[i] = stack.method_46651(n);
                    stack.method_7934(n);
                }
            }
        }
        return stack.method_7960();
    }
}
