package tellarix.fakeplayer.bot.pathing;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;

/** What a path may pass through: the blocks a bot must not stand in (cobweb and lava unless removed). */
public final class PathSettings {
    /**
     * Copied into a HashSet because Set.of is immutable and removeAvoidedBlock removes from it.
     * Each instance has its own set.
     */
    final Set<class_2248> avoided = new HashSet<>(Set.of(class_2246.field_10343, class_2246.field_10164));

    public void removeAvoidedBlock(class_2248 block) {
        avoided.remove(block);
    }
}
