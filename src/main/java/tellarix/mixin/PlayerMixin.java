/*
 * Three injections into the same method work in order: HEAD stores the entity, the method_62835
 * argument hook reads it to choose the tick count, and TAIL clears it.
 */
package tellarix.mixin;

import net.minecraft.class_10707;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;

/**
 * Halves the cooldown that class_10707.method_67200 applies when a shield is
 * disabled, if fast shield cooldown is on (per bot for bots, global otherwise).
 *
 * A ThreadLocal carries the affected entity from the method's entry to the
 * method_62835 cooldown call.
 */
@Mixin(class_10707.class)
public abstract class PlayerMixin {

    /**
     * The slot is per-thread, so disable calls running on different threads cannot see each
     * other's entity.
     */
    private static final ThreadLocal<class_1309> DISABLE_ENTITY =
            new ThreadLocal<>();

    @Inject(method = "method_67200", at = @At("HEAD"))
    private void tellarix_captureDisableEntity(
            class_3218 level,
            class_1309 entity,
            float cooldownSeconds,
            class_1799 stack,
            CallbackInfo ci) {
        DISABLE_ENTITY.set(entity);
    }

    @Inject(method = "method_67200", at = @At("TAIL"))
    private void tellarix_clearDisableEntity(
            class_3218 level,
            class_1309 entity,
            float cooldownSeconds,
            class_1799 stack,
            CallbackInfo ci) {
        // Clearing the slot keeps the thread from holding on to the entity after the call ends.
        DISABLE_ENTITY.remove();
    }

    @ModifyArg(
            method = "method_67200",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1796;method_62835(Lnet/minecraft/class_1799;I)V"
            ),
            index = 1
    )
    private int tellarix_fastShieldCooldown(int ticks) {
        // Index 1 is the tick count; integer halving rounds down, so 100 becomes 50 and 1 becomes
        // 0.
        var entity = DISABLE_ENTITY.get();
        if (entity instanceof class_3222 sp
                && sp.method_5752().contains("tellarix")) {
            // Bots, tagged tellarix, use their own setting looked up by name; everyone else,
            // including a null entity, falls through to the global flag.
            return new EffectiveSettings(sp.method_5477().getString()).fastShieldCooldown() ? ticks / 2 : ticks;
        }
        return BotSettings.fastShieldCooldown ? ticks / 2 : ticks;
    }

}
