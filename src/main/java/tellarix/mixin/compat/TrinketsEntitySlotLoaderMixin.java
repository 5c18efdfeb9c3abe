/*
 * Cancels the Trinkets EntitySlotLoader sync call at its start whenever the server player passed
 * in is a BotPlayer, leaving every other player's call untouched.
 */
package tellarix.mixin.compat;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;

/**
 * Skip the trinket sync for fake players entirely.
 */
@Pseudo
@Mixin(targets = "dev/emi/trinkets/data/EntitySlotLoader")
public class TrinketsEntitySlotLoaderMixin {

    @Inject(method = "sync", at = @At("HEAD"), cancellable = true, require = 0)
    private void tellarix$skipSyncForBotPlayer(class_3222 player, CallbackInfo ci) {
        if (player instanceof BotPlayer) {
            ci.cancel();
        }
    }
}
