package net.fabricmc.api;

/** Stand-in for the mod loader's server/common entrypoint type. */
public interface ModInitializer {
    void onInitialize();
}
