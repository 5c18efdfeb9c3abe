package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

/** Stand-in for the mod loader's mod container: one mod's fabric.mod.json. */
public final class ModContainer {
    private final Metadata metadata;

    ModContainer(JsonObject json) { this.metadata = new Metadata(json); }

    public Metadata getMetadata() { return metadata; }

    public static final class Metadata {
        final JsonObject json;

        Metadata(JsonObject json) { this.json = json; }

        public String getId() { return json.get("id").getAsString(); }

        /**
         * Fabric Loader refuses a mod lacking a version; this stub uses "0".
         */
        public Version getVersion() { return new Version(json.has("version") ? json.get("version").getAsString() : "0"); }
    }

    public record Version(String getFriendlyString) { }
}
