package tellarix.fakeplayer.mixin;

import java.util.Map;

import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The chunk map's tracked entities by entity id (values are class_3898.class_3208). */
@Mixin(class_3898.class)
public interface ChunkMapAccessor {
    /**
     * Returns the live map, not a copy. Values are wildcards, so each must be cast before use.
     */
    @Accessor("entityMap")
    Map<Integer, ?> getEntityMap();
}
