package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.StunSlam;
import tellarix.util.SwapEngine;

/**
 * The mace on foot: jump with a wind charge at the feet next to the target, then smash it on the way down. Against
 * a raised shield the stun slam (util.StunSlam) takes the falling hit instead: the axe knocks the shield out and the
 * mace follows, timed by the technique's variant; it runs only while the stunSlam technique is on, and rolls the
 * difficulty's stun-slam chance.
 */
public final class MaceController {
    private static final double START_DIST = 3.5;
    private static final double SMASH_REACH = 3.2;
    private static final int MAX_AIR_TICKS = 60;
    private static final int COOLDOWN_TICKS = 30;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final StunSlam stunSlam = new StunSlam();
    private boolean airborne;
    private int airTicks;
    private int cooldown;

    public MaceController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isExecuting() { return airborne || stunSlam.isRunning(); }

    public void reset() {
        airborne = false;
        stunSlam.reset();
    }

    /** True while the jump, the fall or a stun slam drives the bot this tick. */
    public boolean tick(class_1309 target, double dist) {
        // The cooldown counts down on every call, even with no target.
        if (cooldown > 0) cooldown--;
        if (target == null || !target.method_5805() || !TechniqueGear.has(bot, TechniqueGear.MACE)) {
            reset();
            return false;
        }
        if (!isExecuting()) {
            // A jump starts only on the ground, within 3.5 blocks, with the cooldown over.
            if (cooldown > 0 || !bot.method_24828() || dist > START_DIST) return false;
            int wc = TechniqueGear.hotbar(bot, TechniqueGear.WIND_CHARGE);
            // A hotbar wind charge is needed; when the jump and charge fail, nothing starts.
            if (wc < 0 || !SwapEngine.sameTickJumpAndWc(server, bot, wc)) return false;
            airborne = true;
            airTicks = 0;
            return true;
        }
        TechniqueGear.face(bot, target.method_23317(), target.method_23323(0.5), target.method_23321());
        // Moves forward while more than 1 block away horizontally, else stands still.
        BotCommands.setMovement(server, botName, TechniqueGear.flatDist(bot, target) > 1.0 ? 1f : 0f, 0f);
        // The jump ends after 60 airborne ticks, or on landing unless a stun slam is still
        // running.
        if (++airTicks > MAX_AIR_TICKS || bot.method_24828() && !stunSlam.isRunning()) {
            end();
            return false;
        }
        // Still rising, or not yet close: keep falling in.
        if (!stunSlam.isRunning() && (bot.method_18798().field_1351 > 0 || dist > SMASH_REACH)) return true;
        int mace = TechniqueGear.hotbar(bot, TechniqueGear.MACE);
        int axe = TechniqueGear.find(bot, TechniqueGear.AXE);
        if (axe > 8) axe = -1; // only a hotbar axe; moving one in could push the mace out
        EffectiveSettings es = new EffectiveSettings(botName);
        // The stun slam gets -1 for the axe when none is in the hotbar.
        StunSlam.Result r = stunSlam.tick(bot, target, axe, mace, es.techniques().stunSlamVariant, es.useStunSlam(), es);
        if (r == StunSlam.Result.HOLD) return true;
        // A plain hit lands only with more than 1.5 blocks fallen, the same bound MaceSmashGates
        // uses.
        if (r == StunSlam.Result.PLAIN && bot.field_6017 > 1.5) SwapEngine.syncedAttack(bot, mace, target);
        // Any result but HOLD ends the jump and starts the 30-tick cooldown.
        end();
        return true;
    }

    private void end() {
        reset();
        cooldown = COOLDOWN_TICKS;
        BotCommands.stopMoving(server, botName);
    }
}
