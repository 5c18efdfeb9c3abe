package tellarix.mixin;

import net.minecraft.class_10691;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;
import tellarix.kit.KitManager;
import tellarix.kit.KitPotion;

@Mixin(class_10691.class)
public abstract class KitPotionSplashMixin {

    /**
     * Runs at the start of splash potion impact.
     * If the potion carries a kit and kit splashing is enabled, gives the kit
     * to living players within 4 blocks of the impact point. The vanilla
     * splash behaviour still runs afterwards.
     */
    @Inject(method = "method_67148", at = @At("HEAD"))
    private void tellarix$kitSplash(class_3218 level, class_1799 stack, class_239 hit, CallbackInfo ci) {
        String kitName = KitPotion.getKitName(stack);
        if (kitName == null || !BotSettings.kitPotionDoSplash) return;

        // Radius in blocks. The box is a coarse first filter and the squared distance check then
        // makes it a sphere.
        double r = 4.0;
        // Squared radius 16.0, compared against the squared distance so no square root is needed.
        double rSq = r * r;
        class_243 loc = hit.method_17784();
        var box = new class_238(loc.field_1352 - r, loc.field_1351 - r, loc.field_1350 - r,
                                loc.field_1352 + r, loc.field_1351 + r, loc.field_1350 + r);
        // Only living server players inside the sphere are taken; non-player entities are never
        // selected.
        var targets = level.method_8390(class_3222.class, box,
                e -> e.method_5805() && e.method_5707(loc) <= rSq);

        for (class_3222 p : targets) {
            // A player is told about the kit only when the give succeeds.
            if (KitManager.give(level.method_8503(), p, kitName)) {
                p.method_64398(class_2561.method_43470("§aKit §e" + kitName + " §asplashed onto you!"));
            }
        }
    }
}
