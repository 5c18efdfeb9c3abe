package net.minecraft;

import java.util.Arrays;

/** Stand-in for the game's block entity: only what this mod calls; the container kinds keep their slots here. */
public class class_2586 {
    final class_2338 pos;
    private final class_1799[] stacks;

    /** A block entity at pos with that many container slots. */
    class_2586(class_2338 pos, int size) {
        this.pos = pos;
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int method_5439() { return stacks.length; }
    public class_1799 method_5438(int slot) { return stacks[slot]; }
    public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
}
