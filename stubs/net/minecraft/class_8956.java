package net.minecraft;

/** Stand-in for the game's wind charge entity: flies straight along its thrower's look and bursts on what it hits. */
public class class_8956 extends StandinThrown {
    private static final class_6880<class_3417> BURST_SOUND = new class_6880.Ref<>(
            class_5321.of(class_5321.ofRegistry("sound_event"), class_2960.method_60656("entity.wind_charge.burst")), class_3417.standinWindBurst);

    /** Thrown by owner from its eyes along its look direction. */
    public class_8956(class_1937 world, class_1309 owner) {
        super(world, owner, "Wind Charge", 0.3125f, 1.5);
    }

    @Override public void standinTick() {
        super.standinTick();
        if (standinFly()) method_55055(method_73189());
        else if (age > 100) standinDiscard();
    }

    /** Bursts at pos: a knock-back explosion, then the charge is gone. */
    protected void method_55055(class_243 pos) {
        world.method_8454(this, new class_1282("wind_charge", owner), new class_5362(), pos.field_1352, pos.field_1351, pos.field_1350,
                1.2f, false, class_1937.class_7867.TRIGGER, class_2398.standinGust, class_2398.standinGust, new class_6012(), BURST_SOUND);
        standinDiscard();
    }
}
