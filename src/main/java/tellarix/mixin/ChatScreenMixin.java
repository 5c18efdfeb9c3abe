/*
 * Changes class_408 in two places: after method_25426 it widens the shadowed input field's length
 * limit, and inside method_44056 it replaces the method_44054 call with its own normalization so
 * that slash commands keep their full length.
 */
package tellarix.mixin;

import net.minecraft.class_342;
import net.minecraft.class_3544;
import net.minecraft.class_408;

import org.apache.commons.lang3.StringUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_408.class)
public abstract class ChatScreenMixin {

    @Shadow
    protected class_342 field_2382;

    private static final int TELLARIX_CHAT_LIMIT = 32500;

    // Raise the chat input box's maximum length so long commands can be typed.
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void tellarix$raiseInputLimit(CallbackInfo ci) {
        // The field may not be set yet, so the limit is applied only when it exists.
        if (field_2382 != null) field_2382.method_1880(TELLARIX_CHAT_LIMIT);
    }

    // Commands skip the chat-length truncation; plain chat messages are still truncated.
    @Redirect(method = "method_44056", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/class_408;method_44054(Ljava/lang/String;)Ljava/lang/String;"))
    private String tellarix$allowLongCommands(class_408 self, String message) {
        // Trims the ends, then collapses each inner run of whitespace to one space, so "  /say
        // hi " becomes "/say hi".
        String normalized = StringUtils.normalizeSpace(message.trim());
        if (normalized.startsWith("/")) return normalized;
        return class_3544.method_43681(normalized);
    }
}
