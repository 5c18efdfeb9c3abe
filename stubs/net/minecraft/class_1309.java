package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the game's living entity: only what this mod calls (health, effects, attributes, hands, item use, hurt). */
public class class_1309 extends class_1297 {
    private static final class_10707 SHIELD_DISABLER = new class_10707();

    private float health = 20, absorption;
    /** Hurt time (set to 10 by a hit, counts down) and hurt cooldown (20 after a hit; above 10 further hits do nothing). */
    public int field_6235, field_6008;
    /** Head and body yaw. */
    public float field_6241, field_6283;
    private class_1309 lastAttacker;
    private int lastAttackerAge;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_5134, class_1324> attributes = new HashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_1799 offHand = class_1799.field_8037;
    private class_1268 activeHand;
    private class_1799 activeStack = class_1799.field_8037;
    private int useLeft;
    protected boolean jumping;

    protected class_1309(class_1937 world, String typeName, float width, float height) {
        super(world, typeName, width, height);
    }

    public float method_6032() { return health; }
    /**
     * Fixed at 20 here; the game reads the max health attribute.
     */
    public float method_6063() { return 20; }
    public float method_6067() { return absorption; }
    void standinHeal(float amount) { if (health > 0) health = Math.min(method_6063(), health + amount); }
    @Override public boolean method_5805() { return super.method_5805() && health > 0; }

    public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }
    public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); }
    public Collection<class_1293> method_6026() { return effects.values(); }
    /** Stand-in: gives an effect. Instant health heals at once; otherwise a stronger or longer instance replaces the current one. */
    public void standinAddEffect(class_1293 e) {
        if (e.method_5579() == class_1294.field_5915) { standinHeal(4 << e.method_5578()); return; }
        class_1293 old = effects.get(e.method_5579());
        if (old == null || e.method_5578() > old.method_5578()
                || e.method_5578() == old.method_5578() && (e.method_48559() || !old.method_48559() && e.method_5584() > old.method_5584()))
            effects.put(e.method_5579(), e);
    }

    public class_1324 method_5996(class_5134 attribute) { return attributes.computeIfAbsent(attribute, class_1324::new); }
    /** Base value plus the attribute modifiers of what is held in the main hand and worn. */
    public double method_45325(class_5134 attribute) {
        double v = method_5996(attribute).method_6201();
        for (class_1304 slot : class_1304.values()) {
            class_9285 mods = method_6118(slot).method_58694(class_9334.field_49636);
            if (mods != null) v = mods.method_57481(attribute, v, slot);
        }
        return v;
    }
    public int method_6096() { return (int) method_45325(class_5134.standinArmor); }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return offHand; }
    protected void standinSetOffHand(class_1799 stack) { offHand = stack; }
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }
    private void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) method_5673(class_1304.field_6173, stack); else standinSetOffHand(stack);
    }
    /**
     * Always right here; in the game the main arm can be left.
     */
    public class_1306 method_6068() { return class_1306.RIGHT; }

    public boolean method_6115() { return activeHand != null; }
    public class_1799 method_6030() { return activeStack; }
    public class_1268 method_6058() { return activeHand; }
    /** Starts using the stack in that hand for its item's use time (not an item without one, nor one on cooldown). */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7909().useTicks <= 0 || method_6115() && activeStack == stack) return;
        if (this instanceof class_1657 p && p.method_7357().method_7904(stack)) return;
        activeHand = hand;
        activeStack = stack;
        useLeft = stack.method_7909().useTicks;
    }
    public void method_6021() {
        activeHand = null;
        activeStack = class_1799.field_8037;
        useLeft = 0;
    }
    /** Lets go of the use button: the item's release runs with the use ticks left (a bow shoots). */
    public void method_6075() {
        if (!method_6115()) return;
        class_1799 stack = activeStack;
        int left = useLeft;
        method_6021();
        stack.method_7909().method_7840(stack, world, this, left);
    }
    public boolean method_6039() { return method_6115() && activeStack.method_31574(class_1802.field_8255); }
    /** Swings the arm: an animation only (nothing is rendered). */
    public void method_6104(class_1268 hand) { }

    public class_1309 method_6065() { return lastAttacker; }
    public void method_6100(boolean jumping) { this.jumping = jumping; }
    public boolean method_6101() { return world != null && world.method_8320(method_24515()).method_26164(class_3481.field_22414); }
    /** Gliding (players start it with standinStartGliding); ticks left of a firework's boost while gliding. */
    boolean gliding;
    int boostTicks;
    public boolean method_6128() { return gliding; }
    /** Spin-attack state: nothing in the stand-in starts it. */
    public boolean method_6123() { return false; }
    public float method_5791() { return field_6241; }
    public void method_5847(float yaw) { field_6241 = yaw; }
    public void method_5636(float yaw) { field_6283 = yaw; }

    /** True unless a solid block lies between the two entities' eyes. */
    public boolean method_6057(class_1297 target) {
        // No 128-block limit here, unlike the game, which says unseen past that distance.
        class_243 a = method_33571(), b = target.method_33571();
        int n = (int) Math.ceil(a.method_1022(b) / 0.1);
        for (int i = 1; i < n; i++) {
            double f = (double) i / n;
            class_2338 p = class_2338.method_49637(a.field_1352 + (b.field_1352 - a.field_1352) * f,
                    a.field_1351 + (b.field_1351 - a.field_1351) * f, a.field_1350 + (b.field_1350 - a.field_1350) * f);
            if (world.method_8320(p).method_26204().solid) return false;
        }
        return true;
    }

    /**
     * A hit: nothing while the hurt cooldown is above 10; a shield raised towards the attacker blocks it all (an axe
     * disables the shield); absorption goes first, then health. Health 0 kills.
     */
    @Override protected boolean standinApplyDamage(class_3218 world, class_1282 source, float amount) {
        // Any hit during the cooldown is dropped here; the game still applies how much a stronger
        // one exceeds the last hit.
        if (!method_5805() || field_6008 > 10) return false;
        class_1297 attacker = source.method_5529();
        if (method_6039() && attacker != null) {
            class_243 look = method_5720(), to = attacker.method_73189().method_1020(method_73189());
            if (look.field_1352 * to.field_1352 + look.field_1350 * to.field_1350 > 0) {
                if (attacker instanceof class_1309 a && a.method_6047().method_31573(class_3489.field_42612))
                    SHIELD_DISABLER.method_67200(world, this, 5f, activeStack);
                return false;
            }
        }
        // Armor and resistance do not reduce the hit here, as they do in the game.
        float rest = Math.max(0, amount - absorption);
        absorption = Math.max(0, absorption - amount);
        health = Math.max(0, health - rest);
        field_6235 = 10;
        field_6008 = 20;
        if (attacker instanceof class_1309 a) {
            lastAttacker = a;
            lastAttackerAge = 0;
        }
        if (health <= 0) standinDie();
        return true;
    }

    /** Death: the entity leaves its world (players stay, dead). */
    protected void standinDie() { standinDiscard(); }

    @Override public void standinTick() {
        super.standinTick();
        if (field_6235 > 0) field_6235--;
        if (field_6008 > 0) field_6008--;
        if (lastAttacker != null && ++lastAttackerAge > 100) lastAttacker = null;
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); )
            if (!it.next().standinTick(this)) it.remove();
        if (activeHand != null) {
            if (method_5998(activeHand) != activeStack) method_6021();
            else if (--useLeft <= 0) {
                class_1268 hand = activeHand;
                class_1799 stack = activeStack;
                method_6021();
                setStackInHand(hand, stack.method_7910(world, this));
            }
        }
    }
}
