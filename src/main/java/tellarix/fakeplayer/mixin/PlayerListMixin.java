/*
 * Hooks two points inside class_3324.method_14570 so that BotPlayer instances get their own
 * handling, while any other class_3222 passes through untouched. Just before that method calls
 * method_51469 on the player, a bot's fixStartingPosition runs. Where the method constructs a
 * class_3244, a bot instead receives a BotPlayerNetHandler built from the shadowed server field.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.connection.BotPlayerNetHandler;

@Mixin(class_3324.class)
public abstract class PlayerListMixin {

    /**
     * Shadowed from class_3324 and used as the server argument of BotPlayerNetHandler.
     */
    @Shadow @Final private MinecraftServer field_14360;

    @Inject(
            method = "method_14570",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_3222;method_51469()Lnet/minecraft/class_3218;"
            )
    )
    private void fixStartingPos(class_2535 connection, class_3222 serverPlayer,
                                class_8792 commonListenerCookie, CallbackInfo ci) {
        if (serverPlayer instanceof BotPlayer bot) {
            bot.fixStartingPosition.run();
        }
    }

    /**
     * Because require and expect are zero, an unmatched NEW target is not an error; bots would
     * then get the handler that the unmodified code builds.
     */
    @WrapOperation(
            method = "method_14570",
            at = @At(
                    value = "NEW",
                    target = "(Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_2535;Lnet/minecraft/class_3222;Lnet/minecraft/class_8792;)Lnet/minecraft/class_3244;"
            ),
            require = 0,
            expect = 0
    )
    private class_3244 replaceNetworkHandler(MinecraftServer server, class_2535 connection,
                                             class_3222 player, class_8792 cookie,
                                             Operation<class_3244> original) {
        if (player instanceof BotPlayer bot) {
            return new BotPlayerNetHandler(this.field_14360, connection, bot, cookie);
        }

        // Non-bot players get the constructor call with the arguments it was given.
        return original.call(server, connection, player, cookie);
    }
}
