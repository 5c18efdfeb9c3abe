/*
 * Connects class_757 rendering to BotPovOffscreen: each completed method_3192 call is passed on to
 * BotPovOffscreen.onFrameEnd, and method_3172 is cancelled whenever BotPovOffscreen.rendering is
 * set.
 */
package tellarix.mixin;

import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.client.BotPovOffscreen;

@Mixin(class_757.class)
public class GameRendererMixin {

    @Inject(method = "method_3192", at = @At("TAIL"))
    private void tellarix$afterFrame(class_9779 timer, boolean everything, CallbackInfo ci) {
        // This runs at TAIL, so the normal frame has already been drawn when the timer and flag
        // are passed on.
        BotPovOffscreen.onFrameEnd(timer, everything);
    }

    /** Skips the first-person arm render pass while drawing an offscreen bot POV frame. */
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void tellarix$skipHandForPov(float tickProgress, boolean renderDetached,
                                       Matrix4f viewMatrix, CallbackInfo ci) {
        if (BotPovOffscreen.rendering) ci.cancel();
    }
}
