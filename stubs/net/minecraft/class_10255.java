package net.minecraft;

/** Stand-in for the game's boat entity: only what this mod calls. It sits where it was put; over 40 damage breaks it. */
public class class_10255 extends class_1297 {
    private float damage;

    public class_10255(class_1937 world, double x, double y, double z) {
        super(world, "Boat", 1.375f, 0.5625f);
        standinSetPos(x, y, z);
    }

    @Override protected boolean standinApplyDamage(class_3218 world, class_1282 source, float amount) {
        // Damage never wears off here, unlike the game, where it decays each tick.
        damage += amount;
        if (damage > 40) standinDiscard();
        return true;
    }
}
