// Stand-in for the host (Minecraft 1.20.1): a particle type, compared by identity.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String id;

    public ParticleType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.id;
    }
}
