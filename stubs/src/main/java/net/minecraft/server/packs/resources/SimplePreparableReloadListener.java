// Stand-in for the host (Minecraft 1.20.1): prepares data, then applies it.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T m_5944_(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void m_5787_(T preparations, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager resourceManager) {
        // Minecraft prepares on a worker thread; here both steps run inline.
        T preparations = this.m_5944_(resourceManager, ProfilerFiller.f_18402_);
        this.m_5787_(preparations, resourceManager, ProfilerFiller.f_18402_);
    }
}
