// Stand-in for the host (Minecraft 1.20.1): a resource reload listener; the stand-in reloads on the calling thread.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
