// Stand-in for the host (Minecraft 1.20.1): creates particles and ticks them; a particle lives 20 ticks.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    public final List<Particle> particles = new ArrayList<>();

    /** createParticle. */
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = new Particle(options, x, y, z);
        this.particles.add(particle);
        return particle;
    }

    /** tick. */
    public void m_107388_() {
        this.particles.removeIf(particle -> ++particle.age >= 20);
    }
}
