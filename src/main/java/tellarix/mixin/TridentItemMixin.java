package tellarix.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1890;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;

/**
 * Riptide without water/rain:
 *
 * Two surgical edits to class_1835 (TridentItem):
 *
 * 1. HEAD of method_7836  — when riptide anywhere is allowed for a player who
 *    is NOT in water/rain, starts using the riptide trident directly.
 *
 * 2. Redirect on method_5721() inside method_7840 (RELEASE handler) — makes
 *    player.method_5721() appear true when allowed so the riptide launch
 *    block is reached.
 */
@Mixin(class_1835.class)
public abstract class TridentItemMixin {

    /**
     * CHARGE path for non-water players.
     * Returns an early result so method_7836's normal logic never runs.
     */
    @Inject(method = "method_7836", at = @At("HEAD"), cancellable = true)
    private void tellarix_allowDryCharge(
            class_1937 level,
            class_1657 user,
            class_1268 hand,
            CallbackInfoReturnable<class_1269> cir) {

        // Water/rain path is already correct — don't interfere.
        if (user.method_5721()) return;

        // Per-bot riptide_anywhere setting for bots, global setting for other players.
        if (!tellarix_riptideAllowed(user)) return;

        // method_63692 is checked on the held stack; when it is true the method returns and
        // vanilla handling runs.
        class_1799 stack = user.method_5998(hand);
        if (stack.method_63692()) return;

        // Without riptide strength the trident is thrown normally, so this path only covers
        // riptide.
        float riptideStrength = class_1890.method_60123(stack, user);
        if (riptideStrength <= 0.0F) return;

        // Starting use here sets up the charge that the release handler later turns into a launch.
        user.method_6019(hand);
        // The result differs depending on the level's method_8608 check.
        cir.setReturnValue(level.method_8608() ? class_1269.field_5812 : class_1269.field_21466);
    }

    /**
     * RELEASE handler: bypass the is_in_water_or_rain check for the riptide
     * launch branch inside method_7840.
     */
    @Redirect(
        method = "method_7840",
        at = @At(
            value  = "INVOKE",
            target = "Lnet/minecraft/class_1657;method_5721()Z"
        )
    )
    private boolean tellarix_allowDryLaunch(class_1657 player) {
        // Redirecting the call makes the water or rain check pass when riptide anywhere is
        // allowed; when it is not, the real check still decides.
        return player.method_5721() || tellarix_riptideAllowed(player);
    }

    /** Per-bot for bot players (resolved via EffectiveSettings), global otherwise. */
    @Unique
    private static boolean tellarix_riptideAllowed(class_1657 player) {
        // Bots are identified by the "tellarix" tag and read their per-bot setting by name.
        if (player instanceof class_3222 sp && sp.method_5752().contains("tellarix")) {
            return new EffectiveSettings(sp.method_5477().getString()).riptideAnywhere();
        }
        return BotSettings.riptideAnywhere;
    }
}
