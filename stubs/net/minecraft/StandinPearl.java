package net.minecraft;

/** Stand-in for the game's thrown ender pearl: flies with gravity; where it hits a block or someone, its thrower is teleported. */
public class StandinPearl extends StandinThrown {
    public StandinPearl(class_1937 world, class_1309 owner) {
        super(world, owner, "Thrown Ender Pearl", 0.25f, 1.5);
    }

    @Override public void standinTick() {
        super.standinTick();
        if (standinFly()) {
            if (owner.method_5805() && owner.world == world) {
                // Unlike the game, no damage to the thrower.
                owner.method_5859(x, y, z);
                owner.field_6017 = 0;
            }
            standinDiscard();
        } else if (age > 200) standinDiscard();
        else velocity = new class_243(velocity.field_1352 * 0.99, velocity.field_1351 * 0.99 - 0.03, velocity.field_1350 * 0.99);
    }
}
