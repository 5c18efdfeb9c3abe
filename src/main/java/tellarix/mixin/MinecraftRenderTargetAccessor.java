package tellarix.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Narrow accessor so {@link tellarix.client.BotPovOffscreen} can set the main
 * render target and camera entity.
 */
@Mixin(class_310.class)
public interface MinecraftRenderTargetAccessor {

    @Accessor("field_1689")
    @Mutable
    void tellarix$setMainRenderTarget(class_276 target);

    /**
     * Sets the camera entity so the view can be rendered from another entity.
     */
    @Accessor("field_1719")
    void tellarix$setCameraEntity(class_1297 entity);
}
