// Stand-in for the host (Minecraft 1.20.1): the profiler; the stand-in's is inactive.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller f_18402_ = new ProfilerFiller() {
    };
}
