package net.minecraft;

/** Stand-in for the game's block hit result: only what this mod calls. */
public class class_3965 extends class_239 {
    final class_2350 side;
    final class_2338 blockPos;
    final boolean inside;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        super(pos);
        this.side = side;
        this.blockPos = blockPos;
        this.inside = inside;
    }
}
