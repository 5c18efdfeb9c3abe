package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;

/**
 * TNT-minecart attack (setting useCarting): a rail at the target's feet, a TNT cart on it, set off by a flame-bow
 * arrow, or by a crossbow arrow shot through fire lit beside the cart. The cart mode orders the steps:
 * PRE_CART rail, cart, draw, shoot; PRE_RAIL rail, draw, cart, shoot; INSTA_CART draws first, so the shot follows the
 * cart at once; XBOW_CART rail, cart, flint, crossbow. SMART takes INSTA_CART to finish a weak target and XBOW_CART
 * (a loaded crossbow and flint) for damage, else whatever the kit allows. The bow is drawn in the offhand, so rail and
 * cart go down from the main hand meanwhile; the offhand item is given back afterwards.
 */
public final class CartController {

    private enum Step { RAIL, CART, DRAW, SHOOT, FLINT, XBOW }

    /**
     * Shared arrays, read through stepIdx and never changed.
     */
    private static final Step[] PRE_CART = { Step.RAIL, Step.CART, Step.DRAW, Step.SHOOT };
    private static final Step[] PRE_RAIL = { Step.RAIL, Step.DRAW, Step.CART, Step.SHOOT };
    private static final Step[] INSTA_CART = { Step.DRAW, Step.RAIL, Step.CART, Step.SHOOT };
    private static final Step[] XBOW_CART = { Step.RAIL, Step.CART, Step.FLINT, Step.XBOW };

    private static final double REACH = 4.5;
    /** The blast reaches 4 blocks: nearer than this the bot would blow itself up. */
    private static final double MIN_DIST = 3.0;
    private static final double CHASE_MAX = 16.0;
    private static final int FULL_DRAW = 20;
    /** SMART finishes a target at or under this health with the quick INSTA_CART. */
    private static final float FINISH_HP = 8f;
    /**
     * The whole attack gives up after 80 ticks, then waits COOLDOWN ticks.
     */
    private static final int MAX_TICKS = 80;
    private static final int COOLDOWN = 60;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private Step[] steps = null;
    private int stepIdx = 0, ticks = 0, drawTicks = 0, cooldown = 0;
    private class_2338 railPos = null;
    /** Inventory slot the bow came from into the offhand (they swap back at the end), or -1. */
    private int bowSrc = -1;
    /**
     * The hotbar slot selected before the attack. It is restored at reset, and only when it is 0
     * to 8.
     */
    private int prevSlot = -1;

    public CartController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isExecuting() { return steps != null; }

    /** Out of reach but near enough to close in for a cart, with carting on and the kit for it. */
    public boolean wantsToChaseForCart(class_1309 target, double dist) {
        if (steps != null || cooldown > 0 || dist <= REACH || dist > CHASE_MAX) return false;
        EffectiveSettings es = new EffectiveSettings(botName);
        return es.useCarting() && plan(es.cartMode(), target) != null;
    }

    public void reset() {
        if (steps == null) return;
        if (bot.method_6115()) bot.method_6021();
        // Swaps back only while the offhand still holds a flame bow. If that bow was already in
        // the offhand, bowSrc stays -1 and nothing moves.
        if (bowSrc >= 0 && flameBow(bot.method_6079())) swapOffhand(bowSrc);
        if (prevSlot >= 0 && prevSlot < 9) bot.method_31548().field_7545 = prevSlot;
        bowSrc = prevSlot = -1;
        steps = null;
    }

    /** True while the attack drives the bot this tick. */
    public boolean tick(class_1309 target, double dist) {
        // Counts down only on ticks this is called, running or not.
        if (cooldown > 0) cooldown--;
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        if (steps == null) {
            EffectiveSettings es = new EffectiveSettings(botName);
            // Starts only between MIN_DIST and REACH, with both on the ground. Farther out,
            // wantsToChaseForCart lets the caller close in.
            if (cooldown > 0 || !es.useCarting() || dist > REACH || dist < MIN_DIST
                    || !bot.method_24828() || !target.method_24828()) return false;
            steps = plan(es.cartMode(), target);
            if (steps == null) return false;
            stepIdx = ticks = drawTicks = 0;
            prevSlot = bot.method_31548().field_7545;
        }
        BotCommands.stopMoving(server, botName);
        // Counts only ticks spent drawing in the offhand. In INSTA_CART the draw goes on through
        // RAIL and CART.
        if (bot.method_6115() && bot.method_6058() == class_1268.field_5810) drawTicks++;
        boolean going = ++ticks <= MAX_TICKS;
        if (going) {
            Boolean done = step(steps[stepIdx], target);
            // null ends the attack, FALSE stays on the step, TRUE moves on. Passing the last step
            // ends it too. Success and failure both reset and start the cooldown.
            going = done != null && !(done && ++stepIdx == steps.length);
        }
        if (!going) {
            reset();
            cooldown = COOLDOWN;
        }
        // True even on the ending tick, since the bot was driven this tick.
        return true;
    }

    /** One tick of a step: TRUE when it is done, FALSE while it goes on, null when it failed. */
    private Boolean step(Step s, class_1309 target) {
        class_1937 w = bot.method_51469();
        switch (s) {
            case RAIL -> {
                if (bot.method_5739(target) > REACH) return null;
                // Fixed at the target's feet now. Later steps use this cell even if the target
                // moves.
                railPos = target.method_24515();
                if (!w.method_8320(railPos).method_26215()) return null;
                use(ItemIds.find(bot, "rail"::equals), railPos.method_10074(), railPos);
                // Judged by the block, not by the use. A missing rail leaves the cell air, so the
                // step fails.
                return w.method_8320(railPos).method_26215() ? null : true;
            }
            case CART -> {
                use(ItemIds.find(bot, "tnt_minecart"::equals), railPos, railPos);
                return cart() != null ? true : null;
            }
            case DRAW -> {
                if (!flameBow(bot.method_6079())) {
                    int bow = find(this::flameBow);
                    if (bow < 0) return null;
                    // Remembers where the bow came from, to swap it back at reset.
                    bowSrc = swapOffhand(bow);
                }
                if (!bot.method_6115()) {
                    bot.method_6019(class_1268.field_5810);
                    drawTicks = 0;
                }
                // Done after FULL_DRAW (20) ticks of drawing.
                return drawTicks >= FULL_DRAW;
            }
            case SHOOT -> {
                class_1297 cart = cart();
                if (cart == null) return null;
                TechniqueGear.face(bot, cart.method_23317(), cart.method_23323(0.5), cart.method_23321());
                // Releasing the drawn bow shoots, aimed 0.5 above the cart's base.
                bot.method_6075();
                return true;
            }
            case FLINT -> {
                // Fire on the ground between the bot and the cart: the crossbow arrow is lit on its way through.
                double dx = bot.method_23317() - (railPos.method_10263() + 0.5), dz = bot.method_23321() - (railPos.method_10260() + 0.5);
                // The neighbour of the rail on the bot's side, along the axis with the larger gap.
                // With dx = 3 and dz = -1 it is the cell at +1 x. If dx and dz are both 0, the
                // signs are 0, the cell is the rail itself, not air, and the step fails.
                class_2338 cell = Math.abs(dx) >= Math.abs(dz)
                        ? railPos.method_10069((int) Math.signum(dx), 0, 0) : railPos.method_10069(0, 0, (int) Math.signum(dz));
                if (!w.method_8320(cell).method_26215()) return null;
                use(ItemIds.find(bot, "flint_and_steel"::equals), cell.method_10074(), cell);
                return w.method_8320(cell).method_26215() ? null : true;
            }
            default -> {
                class_1297 cart = cart();
                int xbow = find(CartController::loadedCrossbow);
                if (cart == null || xbow < 0) return null;
                // The crossbow is brought into the hotbar and selected before firing.
                bot.method_31548().field_7545 = InventoryUtils.moveToHotbarSafe(bot.method_31548(), xbow);
                TechniqueGear.face(bot, cart.method_23317(), cart.method_23323(0.5), cart.method_23321());
                return CrossbowHelper.fireIfCharged(bot) ? true : null;
            }
        }
    }

    /** The steps for the mode, or null when the kit lacks what they need. */
    private Step[] plan(BotSettings.CartMode mode, class_1309 target) {
        // Every mode needs a rail and a TNT cart.
        if (ItemIds.find(bot, "rail"::equals) < 0 || ItemIds.find(bot, "tnt_minecart"::equals) < 0) return null;
        boolean bow = find(this::flameBow) >= 0;
        boolean xbow = find(CartController::loadedCrossbow) >= 0 && ItemIds.find(bot, "flint_and_steel"::equals) >= 0;
        return switch (mode) {
            // SMART checks in order: a flame bow with the target at 8 health or less, then
            // crossbow and flint, then the bow's PRE_CART.
            case SMART -> bow && target.method_6032() <= FINISH_HP ? INSTA_CART : xbow ? XBOW_CART : bow ? PRE_CART : null;
            case XBOW_CART -> xbow ? XBOW_CART : null;
            case PRE_CART -> bow ? PRE_CART : null;
            case PRE_RAIL -> bow ? PRE_RAIL : null;
            case INSTA_CART -> bow ? INSTA_CART : null;
        };
    }

    /** Holds the item in the given inventory slot and uses it on the block below the cell (placing into the cell). */
    private void use(int slot, class_2338 against, class_2338 cell) {
        if (slot < 0) return;
        class_1661 inv = bot.method_31548();
        inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, slot);
        TechniqueGear.face(bot, cell.method_10263() + 0.5, cell.method_10264(), cell.method_10260() + 0.5);
        // Clicks the top face of the block below, at the bottom centre of the cell, so the item
        // goes into the cell.
        bot.field_13974.method_14262(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808,
                new class_3965(new class_243(cell.method_10263() + 0.5, cell.method_10264(), cell.method_10260() + 0.5),
                        class_2350.field_11036, against, false));
        bot.method_6104(class_1268.field_5808);
    }

    /** The cart on the rail: an entity there that is neither living nor a dropped item. */
    private class_1297 cart() {
        class_2338 p = railPos;
        // Only the rail's one-block box is searched, and the first match is returned.
        for (class_1297 e : bot.method_51469().method_8390(class_1297.class,
                new class_238(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1),
                e -> !(e instanceof class_1309) && !(e instanceof class_1542)))
            return e;
        return null;
    }

    /** Puts the stack of an inventory slot in the offhand and the offhand's stack there; returns the slot. */
    private int swapOffhand(int slot) {
        class_1661 inv = bot.method_31548();
        // Slot 40 is the offhand.
        class_1799 off = inv.method_5438(40);
        inv.method_5447(40, inv.method_5438(slot));
        inv.method_5447(slot, off);
        return slot;
    }

    private int find(Predicate<class_1799> p) {
        class_1661 inv = bot.method_31548();
        // Only the main inventory, slots 0 to 35. The offhand and armour are not searched.
        for (int i = 0; i < 36; i++) if (p.test(inv.method_5438(i))) return i;
        return -1;
    }

    private boolean flameBow(class_1799 s) {
        return s.method_31574(class_1802.field_8102) && EnchantmentUtils.hasEnchantAtLeast(s, "flame", 1);
    }

    private static boolean loadedCrossbow(class_1799 s) {
        return s.method_31574(class_1802.field_8399) && class_1764.method_7781(s);
    }
}
