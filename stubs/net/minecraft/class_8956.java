package net.minecraft;

/** Stand-in for the game's wind charge entity: flies straight along its thrower's look and bursts on what it hits. */
public class class_8956 extends class_1297 {
    private static final class_6880<class_3417> BURST_SOUND = new class_6880.Ref<>(
            class_5321.of(class_5321.ofRegistry("sound_event"), class_2960.method_60656("entity.wind_charge.burst")), class_3417.standinWindBurst);

    private final class_1309 owner;
    private int age;

    /** Thrown by owner from its eyes along its look direction. */
    public class_8956(class_1937 world, class_1309 owner) {
        super(world, "Wind Charge", 0.3125f, 0.3125f);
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
        if (hit) method_55055(method_73189());
        else if (++age > 100) standinDiscard();
    }

    /** Bursts at pos: a knock-back explosion, then the charge is gone. */
    protected void method_55055(class_243 pos) {
        world.method_8454(this, new class_1282("wind_charge", owner), new class_5362(), pos.field_1352, pos.field_1351, pos.field_1350,
                1.2f, false, class_1937.class_7867.TRIGGER, class_2398.standinGust, class_2398.standinGust, new class_6012(), BURST_SOUND);
        standinDiscard();
    }
}
