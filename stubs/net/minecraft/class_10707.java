package net.minecraft;

/** Stand-in for the game's shield blocking component (shield disabled by axes): only what this mod calls. */
public class class_10707 {
    /** Disables the entity's blocking shield: its item goes on cooldown (for players) and the entity stops using it. */
    public void method_67200(class_3218 world, class_1309 entity, float seconds, class_1799 stack) {
        if (entity instanceof class_1657 p) p.method_7357().method_62835(stack, (int) (seconds * 20));
        entity.method_6021();
    }
}
