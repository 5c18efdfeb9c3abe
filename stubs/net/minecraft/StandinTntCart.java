package net.minecraft;

/** Stand-in for the game's TNT minecart: an entity set on a rail that blows up once it burns (a lit arrow, fire). */
public class StandinTntCart extends class_1297 {
    private class_1297 igniter;

    public StandinTntCart(class_1937 world, double x, double y, double z) {
        super(world, "Minecart with TNT", 0.98f, 0.7f);
        standinSetPos(x, y, z);
    }

    /** A hit counts the hitter as the one who set it off. */
    @Override protected boolean standinApplyDamage(class_3218 world, class_1282 source, float amount) {
        igniter = source.method_5529();
        blowIfBurning();
        return true;
    }

    @Override public void standinTick() {
        super.standinTick();
        blowIfBurning();
    }

    private void blowIfBurning() {
        if (!method_5809() || method_31481()) return;
        standinDiscard();
        world.standinExplode(igniter, x, y, z, 4f);
    }
}
