package net.minecraft;

/** Stand-in for the game's item entity: only what this mod calls. It falls, and a player touching it picks it up. */
public class class_1542 extends class_1297 {
    private final class_1799 stack;
    /** Ticks before it can be picked up. */
    int pickupDelay;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world, "Item", 0.25f, 0.25f);
        // Spawns without motion, unlike the game's item entity, which gets a random toss.
        standinSetPos(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
    public boolean method_6977() { return pickupDelay > 0; }

    @Override public void standinTick() {
        super.standinTick();
        velocity = new class_243(0, velocity.field_1351 - 0.04, 0);
        standinMove();
        if (pickupDelay > 0) { pickupDelay--; return; }
        for (class_1657 p : world.method_8390(class_1657.class, method_5829().method_1014(1), class_1657::method_5805)) {
            p.method_31548().method_7394(stack);
            if (stack.method_7960()) { standinDiscard(); return; }
        }
    }
}
