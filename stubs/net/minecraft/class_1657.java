package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for the game's player: only what this mod calls, plus walking by its movement input. */
public class class_1657 extends class_1309 {
    /** Ticks for the attack charge (method_7261) to refill after an attack. */
    static final float ATTACK_CHARGE_TICKS = 10;

    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    private final HungerManager hunger = new HungerManager();
    private final class_1796 cooldowns = new class_1796();
    /** The player's own inventory menu: open whenever no other menu is. */
    public final class_1703 standinInventoryMenu;
    /** The open menu, and (stand-in) the title it was opened with (null for the own inventory). */
    public class_1703 field_7512;
    public class_2561 standinMenuTitle;
    private int nextSyncId;
    /**
     * Stand-in movement input, kept until changed: forward (+1 forward, -1 back) and strafe (+1 left, -1 right),
     * along the yaw; jump input is method_6100, sprinting method_5728.
     */
    public float forwardInput, strafeInput;
    private double moveX, moveZ;
    private int ticksSinceAttack = 100;

    /** Stand-in: a jump now, in this tick (not at the next tick like the jump input), if on the ground. */
    public void standinJump() {
        if (!onGround) return;
        velocity = new class_243(velocity.field_1352, 0.42, velocity.field_1350);
        onGround = false;
    }

    public class_1657(class_1937 world, GameProfile profile) {
        super(world, "Player", 0.6f, 1.8f);
        this.gameProfile = profile;
        this.uuid = profile.id();
        standinInventoryMenu = new class_1703(null, 0) {
            { for (int i = 0; i < 41; i++) method_7621(new class_1735(inventory, i, 0, 0)); }
            @Override public boolean method_7597(class_1657 player) { return true; }
            @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
        };
        field_7512 = standinInventoryMenu;
    }

    public GameProfile method_7334() { return gameProfile; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(gameProfile.name()); }
    @Override public String method_5820() { return gameProfile.name(); }
    @Override protected float standinEyeHeight() { return 1.62f; }

    public class_1661 method_31548() { return inventory; }
    public HungerManager method_7344() { return hunger; }
    public class_1796 method_7357() { return cooldowns; }
    /**
     * Never a spectator here, unlike the game, where this follows the game mode.
     */
    public boolean method_7325() { return false; }
    public boolean method_68878() { return false; }

    @Override public class_1799 method_6047() { return inventory.method_7391(); }
    @Override public class_1799 method_6079() { return inventory.method_5438(40); }
    @Override protected void standinSetOffHand(class_1799 stack) { inventory.method_5447(40, stack); }
    @Override public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? method_6047() : inventory.method_5438(slot.invSlot);
    }
    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(slot == class_1304.field_6173 ? inventory.field_7545 : slot.invSlot, stack);
    }

    /** Attack charge 0..1: refills over ATTACK_CHARGE_TICKS after an attack or reset. */
    public float method_7261(float partialTick) { return Math.min(1f, (ticksSinceAttack + partialTick) / ATTACK_CHARGE_TICKS); }
    public void method_7350() { ticksSinceAttack = 0; }
    /**
     * Attack: hurts the target by the attack damage (base + weapon), scaled by the charge; resets the charge. A mace
     * hit after a fall of more than 1.5 blocks is a smash: 4 more a block fallen for the first 3, 2 for the next 5, 1
     * beyond; the fall ends there.
     */
    public void method_7324(class_1297 target) {
        // The charge refills in a fixed ATTACK_CHARGE_TICKS; in the game the refill time follows
        // the attack speed.
        float charge = method_7261(0.5f);
        // Unlike the game's attack, there are no critical hits, sweeps, knockback or enchantment
        // bonuses.
        float damage = (float) method_45325(class_5134.field_23721) * (0.2f + charge * charge * 0.8f);
        if (method_6047().method_31574(class_1802.field_49814) && field_6017 > 1.5) {
            double f = field_6017;
            damage += (float) (4 * Math.min(f, 3) + 2 * Math.max(0, Math.min(f, 8) - 3) + Math.max(0, f - 8));
            field_6017 = 0;
        }
        method_7350();
        if (target != this && world instanceof class_3218 w) target.method_64397(w, w.method_48963().method_48802(this), damage);
    }
    /** The critical-hit particles: nothing is rendered. */
    public void method_7277(class_1297 target) { }

    public class_1542 method_7328(class_1799 stack, boolean throwRandomly) { return method_7329(stack, throwRandomly, false); }
    /** Drops the stack as an item entity at the player's feet (not picked up again for 40 ticks). */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.method_7960() || world == null) return null;
        // Both flags are ignored and the item drops from the feet with no motion; the game throws
        // it from near eye level.
        class_1542 item = new class_1542(world, x, y, z, stack);
        item.pickupDelay = 40;
        world.standinSpawn(item);
        return item;
    }

    /** Opens the provider's menu (any open one is closed first). */
    public void method_17355(class_747 provider) {
        method_7346();
        nextSyncId = nextSyncId % 100 + 1;
        field_7512 = provider.createMenu(nextSyncId, inventory, this);
        standinMenuTitle = provider.title();
    }
    /** Closes the open menu; the own inventory menu is open again. */
    public void method_7346() {
        if (field_7512 != standinInventoryMenu) field_7512.method_7595(this);
        field_7512 = standinInventoryMenu;
        standinMenuTitle = null;
    }

    /** Players stay in the world when they die (dead, no longer alive). */
    @Override protected void standinDie() { method_6021(); }

    /** Walks by the movement input (walking or sprint speed along the yaw), jumps from the ground, falls. */
    @Override public void standinTick() {
        super.standinTick();
        cooldowns.tick();
        ticksSinceAttack++;
        if (field_7512 != standinInventoryMenu) {
            field_7512.method_7623();
            if (!field_7512.method_7597(this)) method_7346();
        }
        if (method_5854() != null || !method_5805() || gliding && standinGlide()) return;
        double f = forwardInput, s = strafeInput, len = Math.sqrt(f * f + s * s);
        if (len > 1) { f /= len; s /= len; }
        double speed = (sprinting ? 0.28 : 0.216) * (sneaking ? 0.3 : 1), yr = Math.toRadians(yaw);
        double mx = (-Math.sin(yr) * f + Math.cos(yr) * s) * speed, mz = (Math.cos(yr) * f + Math.sin(yr) * s) * speed;
        // What the last input did not cause (a push) carries on and fades.
        double keep = onGround ? 0.5 : 0.91;
        double vy = jumping && onGround ? 0.42 : velocity.field_1351;
        velocity = new class_243(mx + (velocity.field_1352 - moveX) * keep, vy, mz + (velocity.field_1350 - moveZ) * keep);
        moveX = mx;
        moveZ = mz;
        standinMove();
        velocity = new class_243(velocity.field_1352, (velocity.field_1351 - 0.08) * 0.98, velocity.field_1350);
    }

    /** Stand-in: opens the glider worn on the chest when in the air and not in water; true if now gliding. */
    public boolean standinStartGliding() {
        gliding |= !onGround && !method_5799() && method_6118(class_1304.field_6174).method_7909().glider;
        return gliding;
    }

    /**
     * A tick of gliding: speed builds along the look and the glider sinks (at most about 0.4 a tick when level); a
     * firework's boost pulls the speed towards 1.5 along the look instead. No fall distance builds. It ends on the
     * ground, in water or with the glider off the chest; false if it has ended.
     */
    private boolean standinGlide() {
        if (onGround || method_5799() || !method_6118(class_1304.field_6174).method_7909().glider) {
            gliding = false;
            boostTicks = 0;
            return false;
        }
        class_243 look = method_5720(), v = velocity;
        boolean boost = boostTicks > 0;
        if (boost) boostTicks--;
        velocity = boost
                ? v.method_1031((look.field_1352 * 1.5 - v.field_1352) * 0.3, (look.field_1351 * 1.5 - v.field_1351) * 0.3, (look.field_1350 * 1.5 - v.field_1350) * 0.3)
                : new class_243(v.field_1352 * 0.97 + look.field_1352 * 0.06, v.field_1351 * 0.9 - 0.04 + look.field_1351 * 0.02,
                        v.field_1350 * 0.97 + look.field_1350 * 0.06);
        moveX = moveZ = 0;
        standinMove();
        field_6017 = 0;
        gliding = !onGround;
        return true;
    }

    /** Food level and saturation. */
    public static class HungerManager {
        /**
         * Food and saturation never drop here, because nothing uses them up, unlike the game's
         * exhaustion.
         */
        private int food = 20;
        private float saturation = 5;

        public int method_7586() { return food; }
        public float method_7589() { return saturation; }
        public void method_7579(class_4174 eaten) {
            food = Math.min(20, food + eaten.comp_2491());
            saturation = Math.min(food, saturation + eaten.comp_2492());
        }
    }
}
