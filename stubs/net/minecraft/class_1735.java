package net.minecraft;

/** Stand-in for the game's menu slot: one index of a container, shown at x, y. */
public class class_1735 {
    public final class_1263 container;
    public final int index, x, y;

    public class_1735(class_1263 container, int index, int x, int y) {
        this.container = container;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    /** May the player take from this slot? */
    public boolean method_7674(class_1657 player) { return true; }
    /** May this stack be put into this slot? */
    public boolean method_7680(class_1799 stack) { return true; }

    /** Stand-in: the stack in the slot, and setting it. */
    public class_1799 stack() { return container.method_5438(index); }
    public void set(class_1799 stack) {
        container.method_5447(index, stack.method_7960() ? class_1799.field_8037 : stack);
        container.method_5431();
    }
}
