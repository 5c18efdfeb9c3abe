package net.minecraft;

/** Stand-in for the game's end crystal: an entity set on obsidian that blows up when hit. */
public class StandinCrystal extends class_1297 {
    public StandinCrystal(class_1937 world, double x, double y, double z) {
        super(world, "End Crystal", 2f, 2f);
        standinSetPos(x, y, z);
    }

    @Override protected boolean standinApplyDamage(class_3218 world, class_1282 source, float amount) {
        if (method_31481()) return false;
        standinDiscard();
        world.standinExplode(source.method_5529(), x, y, z, 6f);
        return true;
    }
}
