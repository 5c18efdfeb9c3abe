package net.minecraft;

/** Stand-in for the game's thrown ender pearl: flies with gravity; where it hits a block or someone, its thrower is teleported. */
public class StandinPearl extends class_1297 {
    private final class_1309 owner;
    private int age;

    /** Thrown by owner from its eyes along its look. */
    public StandinPearl(class_1937 world, class_1309 owner) {
        super(world, "Thrown Ender Pearl", 0.25f, 0.25f);
        this.owner = owner;
        class_243 eye = owner.method_33571(), look = owner.method_5720();
        standinSetPos(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350);
        velocity = new class_243(look.field_1352 * 1.5, look.field_1351 * 1.5, look.field_1350 * 1.5);
    }

    @Override public void standinTick() {
        super.standinTick();
        class_243 before = velocity;
        standinMove();
        boolean hit = !velocity.equals(before)
                || !world.method_8390(class_1309.class, method_5829(), e -> e != owner && e.method_5805()).isEmpty();
        if (hit) {
            if (owner.method_5805() && owner.world == world) {
                owner.method_5859(x, y, z);
                owner.field_6017 = 0;
            }
            standinDiscard();
        } else if (++age > 200) standinDiscard();
        else velocity = new class_243(velocity.field_1352 * 0.99, velocity.field_1351 * 0.99 - 0.03, velocity.field_1350 * 0.99);
    }
}
