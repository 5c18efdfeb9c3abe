/*
 * Wraps argument index 8, a class_1937.class_7867, of the method_8454 call made from
 * class_8956.method_55055. The handler returns the value it receives, so the call proceeds with
 * the same argument. Require and expect of zero let the mixin load even when that call site is
 * absent.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_1937;
import net.minecraft.class_8956;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_8956.class)
public abstract class WindChargeMixin {

    @ModifyArg(
            method = "method_55055",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1937;method_8454(Lnet/minecraft/class_1297;Lnet/minecraft/class_1282;Lnet/minecraft/class_5362;DDDFZLnet/minecraft/class_1937$class_7867;Lnet/minecraft/class_2394;Lnet/minecraft/class_2394;Lnet/minecraft/class_6012;Lnet/minecraft/class_6880;)V"
            ),
            index = 8,
            require = 0,
            expect = 0
    )
    private class_1937.class_7867 windChargeNoTrigger(class_1937.class_7867 original) {
        return original;
    }
}
