package tellarix.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.bot.BotManager;
import tellarix.combat.CombatRecorder;

/**
 * Detects player-vs-player hits so the combat logger can track patterns.
 *
 * Hooks method_64419 on class_1297 and reports hits where both the victim and
 * a living, non-spectator attacker are server players, and the attacker is
 * not the victim. Hits on bots are also passed to the bot manager.
 */
@Mixin(class_1297.class)
public abstract class LivingEntityMixin {

    @Inject(method = "method_64419", at = @At("HEAD"))
    private void tellarixOnHurt(class_1282 source, float amount, CallbackInfo ci) {
        // Cast to Object first because the mixin class is not itself related to class_3222.
        Object self = (Object) this;
        if (!(self instanceof class_3222 victim)) return;
        if (!(source.method_5529() instanceof class_3222 attacker)) return;
        // Hits from dead or spectating attackers, and hits a player deals to themself, are
        // ignored.
        if (!attacker.method_5805() || attacker.method_7325() || attacker.equals(victim)) return;

        String victimName = victim.method_5477().getString();
        String attackerName = attacker.method_5477().getString();

        CombatRecorder.logHit(attacker, victim, amount);
        // Bots are recognized by the "tellarix" tag. A hurt bot is reported to both bot and player
        // notifications.
        if (victim.method_5752().contains("tellarix")) {
            BotManager.notifyBotHurtBy(victimName, attackerName);
        }
        BotManager.notifyPlayerHurtBy(victimName, attackerName);
    }
}
