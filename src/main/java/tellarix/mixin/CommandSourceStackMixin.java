package tellarix.mixin;

import java.util.function.Supplier;

import net.minecraft.class_2168;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;

@Mixin(class_2168.class)
public class CommandSourceStackMixin {

    /**
     * When the silent_commands setting is on, suppress all [TellaRix] success
     * messages so the chat stays clean.  All command logic still runs normally
     * — only the "[TellaRix] …" feedback broadcast is cancelled.
     */
    @Inject(method = "method_9226", at = @At("HEAD"), cancellable = true)
    private void tellarix$silentSuccess(Supplier<class_2561> supplier, boolean broadcastToOps, CallbackInfo ci) {
        if (!BotSettings.silentCommands) return;
        // A null supplier leaves the message to vanilla handling.
        if (supplier == null) return;
        // The supplier is called here even when the message is not cancelled, so it may run twice.
        class_2561 msg = supplier.get();
        // Only messages whose text contains the literal "[TellaRix]" tag are cancelled; all other
        // feedback still goes out.
        if (msg != null && msg.getString().contains("[TellaRix]")) ci.cancel();
    }
}
