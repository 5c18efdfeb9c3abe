package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

/**
 * Crystal PvP: obsidian goes beside the target, a crystal on it, and the crystal is hit so it blows up next to the
 * target once its hurt cooldown lets the blast count. After that first blast the follow-ups come from tickDetap,
 * which the bot runs every tick: as soon as the target can be hurt again a crystal is set and hit in the same tick.
 * Needs crystals and obsidian, with the target within 6 blocks.
 */
public final class CrystalPvpController {
    private static final Predicate<class_1799> CRYSTAL = s -> s.method_31574(class_1802.field_8301);
    private static final Predicate<class_1799> OBSIDIAN = s -> s.method_31574(class_1802.field_8281);
    /**
     * REACH bounds where the base may be picked; beyond MAX_DIST the whole routine resets.
     */
    private static final double REACH = 4.5;
    private static final double MAX_DIST = 6.0;
    /** Ticks between the main routine's steps. */
    private static final int STEP_TICKS = 2;
    /** Follow-ups stop when the main routine has not run for this long. */
    private static final int DETAP_STALE_TICKS = 20;
    /** Above this hurt cooldown the target takes no damage. */
    private static final int HURT_COOLDOWN_OPEN = 10;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private boolean active;
    private boolean detapPending;
    private int wait;
    /**
     * Server tick of the last main-routine call; tickDetap stops once it is more than 20 ticks
     * old.
     */
    private int lastTick;
    private class_2338 base;
    private class_1309 lastTarget;

    public CrystalPvpController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isExecuting() { return active; }

    public void reset() {
        active = false;
        detapPending = false;
        base = null;
    }

    public boolean tick(class_1309 target, double dist) {
        if (target == null || !target.method_5805() || dist > MAX_DIST || !hasKit()) {
            reset();
            return false;
        }
        // A new target drops the base and any pending follow-up.
        if (target != lastTarget) reset();
        lastTarget = target;
        lastTick = server.method_3780();
        active = true;
        BotCommands.stopMoving(server, botName);
        // After a step wait is 2, so the next two calls only count down and a step runs every
        // third tick.
        if (wait > 0) {
            wait--;
            return true;
        }
        wait = STEP_TICKS;
        class_1937 world = bot.method_51469();
        // A new base is needed when there is none, when the target is more than 2.5 blocks from it
        // (squared, 6.25), or when the block is neither obsidian nor placeable. The spot also
        // needs air above for the crystal.
        if (base == null || class_2338.method_49638(target.method_73189()).method_10262(base) > 2.5 * 2.5
                || !isObsidian(base) && !placeable(base)) {
            base = TechniqueGear.spotBeside(bot, target, REACH, c -> (isObsidian(c) || placeable(c))
                    && world.method_8320(c.method_10084()).method_26215());
            // A follow-up pending on the old base does not carry over to a new one.
            detapPending = false;
        }
        if (base == null) {
            reset();
            return false;
        }
        if (!isObsidian(base)) {
            // Placing on top of the block below puts the obsidian into the base position itself.
            TechniqueGear.useOnTop(bot, base.method_10074(), OBSIDIAN);
            return true;
        }
        // After the first hit the main routine only holds the bot still; tickDetap does the
        // follow-ups.
        if (detapPending) return true;
        class_1297 crystal = crystalOn(base);
        if (crystal == null) TechniqueGear.useOnTop(bot, base, CRYSTAL);
        else if (target.field_6008 <= HURT_COOLDOWN_OPEN) {
            hit(crystal);
            detapPending = true;
        }
        return true;
    }

    /** The follow-up crystal: set and hit in one tick once the target can be hurt again. */
    public void tickDetap() {
        if (!detapPending) return;
        class_1309 t = lastTarget;
        // Follow-ups end when the target is gone or beyond 6 blocks, the main routine is stale,
        // the base is no longer obsidian, or the kit ran out.
        if (t == null || !t.method_5805() || server.method_3780() - lastTick > DETAP_STALE_TICKS
                || bot.method_5739(t) > MAX_DIST || !isObsidian(base) || !hasKit()) {
            detapPending = false;
            return;
        }
        if (t.field_6008 > HURT_COOLDOWN_OPEN) return;
        class_1297 crystal = crystalOn(base);
        // When no crystal is there, one is placed and looked for again at once, so it is set and
        // hit in the same tick.
        if (crystal == null && TechniqueGear.useOnTop(bot, base, CRYSTAL)) crystal = crystalOn(base);
        if (crystal != null) hit(crystal);
    }

    private boolean hasKit() { return TechniqueGear.has(bot, CRYSTAL) && TechniqueGear.has(bot, OBSIDIAN); }

    private boolean isObsidian(class_2338 c) { return bot.method_51469().method_8320(c).method_27852(class_2246.field_10540); }

    /** Air with a solid block below to set obsidian on. */
    private boolean placeable(class_2338 c) {
        class_1937 w = bot.method_51469();
        // Placeable: the spot is air and the block below has a non-empty collision shape.
        return w.method_8320(c).method_26215() && !w.method_8320(c.method_10074()).method_26220(w, c.method_10074()).method_1110();
    }

    /** A crystal is the entity (not living, not a dropped item) standing on the obsidian. */
    private class_1297 crystalOn(class_2338 c) {
        // The search box is the single block just above the obsidian.
        int x = c.method_10263(), y = c.method_10264() + 1, z = c.method_10260();
        for (class_1297 e : bot.method_51469().method_8390(class_1297.class, new class_238(x, y, z, x + 1, y + 1, z + 1),
                e -> !(e instanceof class_1309) && !(e instanceof class_1542) && e.method_5805())) return e;
        return null;
    }

    private void hit(class_1297 crystal) {
        // Aims half a block above the crystal's position.
        TechniqueGear.face(bot, crystal.method_23317(), crystal.method_23318() + 0.5, crystal.method_23321());
        bot.method_7324(crystal);
        bot.method_6104(class_1268.field_5808);
    }
}
