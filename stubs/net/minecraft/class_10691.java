package net.minecraft;

/** Stand-in for the game's thrown splash potion: flies with gravity and splashes where it lands. */
public class class_10691 extends StandinThrown {
    private final class_1799 stack;

    /** Thrown by owner from its eyes along its look direction; stack is the potion (kept as given). */
    public class_10691(class_1937 world, class_1309 owner, class_1799 stack) {
        super(world, owner, "Potion", 0.25f, 0.5);
        this.stack = stack;
    }

    @Override public void standinTick() {
        super.standinTick();
        boolean hit = standinFly();
        velocity = velocity.method_1031(0, -0.05, 0);
        if (hit && world instanceof class_3218 w) {
            method_67148(w, stack, new class_239(method_73189()));
            standinDiscard();
        }
    }

    /** The splash: every living entity within 4 blocks of the hit gets the potion's effects. */
    protected void method_67148(class_3218 world, class_1799 stack, class_239 hit) {
        class_1844 contents = stack.method_58694(class_9334.field_49651);
        if (contents == null) return;
        class_243 at = hit.method_17784();
        // Every effect keeps its full duration here; the game shortens it the farther an entity is
        // from the hit.
        for (class_1309 e : world.method_8390(class_1309.class, new class_238(at.method_1023(4, 4, 4), at.method_1031(4, 4, 4)),
                e -> e.method_5805() && e.method_5707(at) <= 16))
            for (class_1293 i : contents.method_57397()) e.standinAddEffect(new class_1293(i.method_5579(), i.method_5584(), i.method_5578()));
    }
}
