package net.minecraft;

/** Stand-in for a thrown projectile (pearl, wind charge, splash potion): flies from its thrower's eyes along its look. */
public abstract class StandinThrown extends class_1297 {
    protected final class_1309 owner;
    protected int age;

    protected StandinThrown(class_1937 world, class_1309 owner, String name, float size, double speed) {
        super(world, name, size, size);
        this.owner = owner;
        class_243 eye = owner.method_33571(), look = owner.method_5720();
        standinSetPos(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350);
        velocity = new class_243(look.field_1352 * speed, look.field_1351 * speed, look.field_1350 * speed);
    }

    /** Moves one tick; true when it hit a block or a living entity other than its thrower. */
    protected boolean standinFly() {
        class_243 before = velocity;
        standinMove();
        age++;
        return !velocity.equals(before)
                || !world.method_8390(class_1309.class, method_5829(), e -> e != owner && e.method_5805()).isEmpty();
    }
}
