package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for the game's chunk map (entity tracking): only what this mod calls. */
public class class_3898 {
    /** Tracked entities by entity id; the mod reads it through its ChunkMapAccessor (getEntityMap). */
    private final Map<Integer, class_3208> entityMap = new HashMap<>();

    /** Stand-in hook for the world: start/stop tracking an entity as it is added/removed. */
    public void standinTrack(class_1297 entity) { entityMap.put(entity.method_5628(), new class_3208(entity)); }
    public void standinUntrack(class_1297 entity) { entityMap.remove(entity.method_5628()); }

    /** One tracked entity and the players that currently see it. */
    public static class class_3208 {
        private final class_1297 entity;
        private final Set<class_3222> viewers = new HashSet<>();

        public class_3208(class_1297 entity) { this.entity = entity; }

        /** Stops sending the entity to this viewer. */
        public void method_18733(class_3222 viewer) { viewers.remove(viewer); }
        /** Starts (again) sending the entity to this viewer. */
        public void method_18736(class_3222 viewer) { if (viewer != entity) viewers.add(viewer); }
    }
}
