/*
 * Generates a getter on class_3222 that returns its MinecraftServer field field_13995, used by
 * casting an instance to this interface.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3222.class)
public interface ServerPlayerAccessor {

    @Accessor("field_13995")
    MinecraftServer getServer();
}
