// Stand-in for the host (Minecraft 1.20.1): a particle with its position and age.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

public class Particle {
    public final ParticleOptions options;
    public final double x;
    public final double y;
    public final double z;
    public int age;

    public Particle(ParticleOptions options, double x, double y, double z) {
        this.options = options;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
