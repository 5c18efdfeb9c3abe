/*
 * When class_2316.method_41985 is asked for the entry of a BotTargetArgument, it answers with the
 * entry for a Brigadier string argument instead; every other argument type takes the normal path.
 */
package tellarix.mixin;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_2314;
import net.minecraft.class_2316;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.command.BotTargetArgument;

@Mixin(class_2316.class)
public abstract class ArgumentTypeInfosMixin {

    // Clients see the bot target argument as a plain string argument.
    @Inject(method = "method_41985", at = @At("HEAD"), cancellable = true)
    private static <A extends ArgumentType<?>> void tellarix$maskBotTargetForClients(
            A argumentType,
            CallbackInfoReturnable<class_2314.class_7217<A>> cir) {
        // The nested call passes a StringArgumentType, which fails this check, so the hook does
        // not recurse into itself.
        if (argumentType instanceof BotTargetArgument) {
            @SuppressWarnings("unchecked")
            var serializer = (class_2314.class_7217<A>) class_2316.method_41985(
                StringArgumentType.string());
            cir.setReturnValue(serializer);
        }
    }
}
