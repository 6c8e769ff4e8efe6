// Stand-in for the host (Minecraft 1.20.1): a particle type that is its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String id) {
        super(id);
    }

    @Override
    public ParticleType<?> m_6012_() {
        return this;
    }
}
