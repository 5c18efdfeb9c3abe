package tellarix.fakeplayer.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Swaps a player's game profile (the nick command's name and skin). */
@Mixin(class_1657.class)
public interface PlayerAccessor {
    @Mutable
    @Accessor("gameProfile")
    void setGameProfile(GameProfile profile);
}
