// Stand-in for the host (Minecraft 1.20.1): the particle types the mods name.
package net.minecraft.core.particles;

/**
 * Unlike Minecraft's, these particle types are never registered in a registry.
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("explosion_emitter");
    public static final SimpleParticleType f_123812_ = new SimpleParticleType("explosion");
    public static final SimpleParticleType f_123747_ = new SimpleParticleType("elder_guardian");
    public static final SimpleParticleType f_123815_ = new SimpleParticleType("flash");
    public static final SimpleParticleType f_123767_ = new SimpleParticleType("totem_of_undying");
    public static final SimpleParticleType f_123811_ = new SimpleParticleType("enchanted_hit");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("smoke");
}
