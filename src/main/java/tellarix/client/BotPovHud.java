/*
 * Draws a hotbar, heart, hunger and armor rows and status-effect icons on the client HUD from the
 * state of a server-side BotPlayer whenever the local camera is set to that bot. register hooks
 * onHudRender into each HUD frame. onHudRender looks up the camera entity's UUID in the integrated
 * server's player list and, only for a BotPlayer, draws its HUD and calls
 * BotPovRecorder.onSpectatingBot; every other path calls BotPovRecorder.onNotSpectating.
 * drawForBot is public so another GUI context can reuse it. Effects come from EFFECTS, a per-bot
 * copy that a task on the bot's server refreshes, so each frame draws a copy made earlier.
 */
package tellarix.client;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_1132;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import tellarix.fakeplayer.bot.BotPlayer;

public final class BotPovHud {

    private static final class_2960 HOTBAR = class_2960.method_60656("hud/hotbar");
    private static final class_2960 HOTBAR_SELECTION = class_2960.method_60656("hud/hotbar_selection");
    private static final class_2960 OFFHAND_LEFT = class_2960.method_60656("hud/hotbar_offhand_left");
    private static final class_2960 OFFHAND_RIGHT = class_2960.method_60656("hud/hotbar_offhand_right");

    private static final class_2960 HEART_CONTAINER = class_2960.method_60656("hud/heart/container");
    private static final class_2960 HEART_FULL = class_2960.method_60656("hud/heart/full");
    private static final class_2960 HEART_HALF = class_2960.method_60656("hud/heart/half");
    private static final class_2960 ABSORB_FULL = class_2960.method_60656("hud/heart/absorbing_full");
    private static final class_2960 ABSORB_HALF = class_2960.method_60656("hud/heart/absorbing_half");

    private static final class_2960 FOOD_EMPTY = class_2960.method_60656("hud/food_empty");
    private static final class_2960 FOOD_HALF = class_2960.method_60656("hud/food_half");
    private static final class_2960 FOOD_FULL = class_2960.method_60656("hud/food_full");

    private static final class_2960 ARMOR_EMPTY = class_2960.method_60656("hud/armor_empty");
    private static final class_2960 ARMOR_HALF = class_2960.method_60656("hud/armor_half");
    private static final class_2960 ARMOR_FULL = class_2960.method_60656("hud/armor_full");

    private static final class_2960 EFFECT_BG = class_2960.method_60656("hud/effect_background");
    private static final class_2960 EFFECT_BG_AMBIENT = class_2960.method_60656("hud/effect_background_ambient");

    /** Each bot's effects as the server thread last copied them, so no frame iterates the live map. */
    private static final Map<UUID, List<class_1293>> EFFECTS = new ConcurrentHashMap<>();

    private BotPovHud() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register(BotPovHud::onHudRender);
    }

    private static void onHudRender(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();

        // No local player means no world is loaded, so the recorder is told nobody is being
        // spectated.
        if (mc.field_1724 == null) {
            BotPovRecorder.onNotSpectating();
            return;
        }

        class_1297 cam = mc.method_1560();
        // A camera that is the local player itself is the ordinary view, not a bot's perspective.
        if (cam == null || cam == mc.field_1724) {
            BotPovRecorder.onNotSpectating();
            return;
        }

        class_1132 server = mc.method_1576();
        // Without an integrated server there is no server-side player list to find the bot in.
        if (server == null) { BotPovRecorder.onNotSpectating(); return; }
        class_3222 bot = server.method_3760().method_14602(cam.method_5667());
        // This covers both a UUID with no server player (null fails instanceof) and a player that
        // is not a BotPlayer.
        if (!(bot instanceof BotPlayer)) {
            BotPovRecorder.onNotSpectating();
            return;
        }

        drawForBot(g, mc, bot);
        BotPovRecorder.onSpectatingBot(mc, bot.method_5477().getString());
    }

    /** Draws the bot's HUD (hotbar, vitals, effects) into {@code g}, using the bot's own state. */
    public static void drawForBot(class_332 g, class_310 mc, class_3222 bot) {
        int sw = g.method_51421();
        int sh = g.method_51443();
        int cx = sw / 2;
        drawHotbar(g, mc, bot, cx, sh);
        drawVitals(g, bot, cx, sh);
        drawEffects(g, bot, sw);
    }

    private static void drawHotbar(class_332 g, class_310 mc, class_3222 bot, int cx, int sh) {
        class_1661 inv = bot.method_31548();
        int selected = inv.field_7545;
        // The hotbar sprite is 182 px wide and centred, so with a 480 px wide GUI cx is 240 and x
        // is 149.
        int x = cx - 91;
        int y = sh - 22;
        g.method_52706(class_10799.field_56883, HOTBAR, x, y, 182, 22);
        // The selection frame is 24x23, one pixel up and left of the slot, 20 px per slot; slot 3
        // starts at x - 1 + 60.
        g.method_52706(class_10799.field_56883, HOTBAR_SELECTION, x - 1 + selected * 20, y - 1, 24, 23);

        class_1799 off = bot.method_6079();
        class_1306 offArm = bot.method_6068().method_5928();
        boolean offLeft = offArm == class_1306.field_6182; // off hand on the LEFT of the hotbar
        if (!off.method_7960()) {
            // The off-hand box is 29 px wide, placed flush left of the hotbar at x - 29 or flush
            // right at x + 182.
            if (offLeft) g.method_52706(class_10799.field_56883, OFFHAND_LEFT, x - 29, sh - 23, 29, 24);
            else g.method_52706(class_10799.field_56883, OFFHAND_RIGHT, x + 182, sh - 23, 29, 24);
        }

        // Only inventory slots 0 to 8 form the hotbar; each item sits 3 px inside its 20 px cell.
        for (int i = 0; i < 9; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            int ix = x + 3 + i * 20;
            int iy = y + 3;
            g.method_51427(st, ix, iy);
            g.method_51431(mc.field_1772, st, ix, iy);
        }
        if (!off.method_7960()) {
            // The off-hand item uses the same 3 px inset inside whichever side box was drawn
            // above.
            int ox = offLeft ? (x - 29 + 3) : (x + 182 + 3);
            int oy = sh - 23 + 3;
            g.method_51427(off, ox, oy);
            g.method_51431(mc.field_1772, off, ox, oy);
        }
    }

    private static void drawVitals(class_332 g, class_3222 bot, int cx, int sh) {
        float health = bot.method_6032();
        float maxHealth = bot.method_6063();
        float absorb = bot.method_6067();
        int food = bot.method_7344().method_7586();
        int armor = bot.method_6096();

        int left = cx - 91;
        int right = cx + 91;
        // Hearts and hunger share the row 39 px above the bottom; armor sits one 10 px row higher.
        int healthY = sh - 39;

        drawHearts(g, left, healthY, health, maxHealth, absorb);
        drawHunger(g, right, healthY, food);
        if (armor > 0) drawArmor(g, left, healthY - 10, armor);
    }

    private static void blit(class_332 g, class_2960 s, int x, int y) {
        g.method_52706(class_10799.field_56883, s, x, y, 9, 9);
    }

    /** Vanilla-style heart rows: 10 slots per row, wrapping upward, at most 40 containers. */
    private static void drawHearts(class_332 g, int left, int baseY, float health, float maxHealth, float absorb) {
        // Example: maxHealth 20, health 15, absorb 4 give 10 red slots, goldStart 8 and 2 gold
        // slots, so total is max(10, 10) = 10 containers; total never exceeds 40.
        int redSlots = (int) Math.ceil(maxHealth / 2.0);
        int goldStart = (int) Math.ceil(health / 2.0);
        int goldSlots = (int) Math.ceil(absorb / 2.0);
        int total = Math.min(40, Math.max(redSlots, goldStart + goldSlots));

        for (int i = 0; i < total; i++) heart(g, HEART_CONTAINER, left, baseY, i);
        for (int i = 0; i < redSlots; i++) {
            float v = health - i * 2;
            // Red hearts stop at the first slot with no health left; a slot with more than 0 but
            // under 2 health draws a half heart.
            if (v <= 0) break;
            heart(g, v >= 2f ? HEART_FULL : HEART_HALF, left, baseY, i);
        }
        // Gold hearts start at the slot after the last red heart drawn; because goldSlots is
        // rounded up, v is always above 0 here, and absorb 3 gives one full and one half.
        for (int k = 0; k < goldSlots; k++) {
            float v = absorb - k * 2;
            heart(g, v >= 2f ? ABSORB_FULL : ABSORB_HALF, left, baseY, goldStart + k);
        }
    }

    /** Wrapping: slots fill a row left to right, then the next row, each row 10px higher. */
    private static void heart(class_332 g, class_2960 sprite, int left, int baseY, int slot) {
        // Example: slot 13 lands at left + 24 and 10 px above baseY, the fourth heart of the
        // second row.
        int x = left + (slot % 10) * 8;
        int y = baseY - (slot / 10) * 10;
        blit(g, sprite, x, y);
    }

    private static void drawHunger(class_332 g, int right, int y, int food) {
        for (int i = 0; i < 10; i++) {
            // Hunger fills right to left starting at right - 9; food 7 draws three full icons at i
            // 0 to 2, a half at i 3 and empty ones after.
            int x = right - i * 8 - 9;
            blit(g, FOOD_EMPTY, x, y);
            if (food >= i * 2 + 2) blit(g, FOOD_FULL, x, y);
            else if (food == i * 2 + 1) blit(g, FOOD_HALF, x, y);
        }
    }

    private static void drawArmor(class_332 g, int left, int y, int armor) {
        for (int i = 0; i < 10; i++) {
            // Armor uses the same two-points-per-icon rule as hunger but fills left to right.
            int x = left + i * 8;
            blit(g, ARMOR_EMPTY, x, y);
            if (armor >= i * 2 + 2) blit(g, ARMOR_FULL, x, y);
            else if (armor == i * 2 + 1) blit(g, ARMOR_HALF, x, y);
        }
    }

    /** Vanilla status-effect stack (top-right): icon + backing slot, fading near expiry. */
    private static void drawEffects(class_332 g, class_3222 bot, int sw) {
        // The server thread owns the effect map and changes it while frames are drawn: it copies
        // the map for the next frame, and this frame draws the last copy.
        bot.field_13995.execute(() -> EFFECTS.put(bot.method_5667(), List.copyOf(bot.method_6026())));
        // Beneficial effects fill the top row and harmful ones a row 26 px lower, each new icon 25
        // px further left, so the first sits at sw - 25.
        int beneficial = 0, harmful = 0;
        for (class_1293 inst : EFFECTS.getOrDefault(bot.method_5667(), List.of())) {
            if (!inst.method_5592()) continue; // show icon
            class_1291 eff = inst.method_5579().comp_349();
            int x = sw, y = 1;
            if (eff.method_5573()) { beneficial++; x -= 25 * beneficial; }
            else { harmful++; x -= 25 * harmful; y += 26; }

            class_2960 bg = inst.method_5591() ? EFFECT_BG_AMBIENT : EFFECT_BG;
            g.method_52706(class_10799.field_56883, bg, x, y, 24, 24);

            // Vanilla fade: alpha pulses near expiry. maxAlpha 0.5, threshold 200 ticks, blink 5 ticks.
            float alpha = 1.0f;
            // Only effects not flagged by method_48559 with 200 ticks or fewer left fade. Example:
            // dur 100 gives min(1.0, 0.5) = 0.5 plus cos(20π) times 0.125, so alpha is 0.625; dur
            // 40 gives 0.4 + 0.2 = 0.6.
            if (!inst.method_48559() && inst.method_5584() <= 200) {
                int dur = inst.method_5584();
                alpha = clamp(dur / 10f / 5f * 0.5f, 0f, 0.5f) + (float) Math.cos(dur * Math.PI / 5.0)
                        * clamp((10 - dur / 20) / 10f * 0.25f, 0f, 0.25f);
            }
            // Alpha becomes the top byte of an ARGB colour; 0.625 turns into 159 after truncation.
            int a = (int) (alpha * 255.0f) << 24;
            // The RGB part stays white so only transparency changes the icon.
            int color = a | 0xFFFFFF;

            class_2960 icon = class_329.method_71644(inst.method_5579());
            // The 18x18 icon sits 3 px inside its 24x24 background.
            g.method_52707(class_10799.field_56883, icon, x + 3, y + 3, 18, 18, color);
        }
    }

    private static float clamp(float v, float lo, float hi) {
        // Since both comparisons are false for NaN, a NaN input is returned unchanged.
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
