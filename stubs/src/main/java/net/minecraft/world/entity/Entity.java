// Stand-in for the host (Minecraft 1.20.1): an entity with the plain state the mods read.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final int id = nextId++;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    private boolean onFire;
    private boolean inWater;
    private boolean glowing;
    private boolean removed;
    public int f_19797_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** tick. */
    public void m_8119_() {
        this.f_19797_++;
    }

    public int m_19879_() {
        return this.id;
    }

    public EntityType<?> m_6095_() {
        return this.type;
    }

    public Level m_9236_() {
        return this.level;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return this.x;
    }

    public double m_20186_() {
        return this.y;
    }

    public double m_20189_() {
        return this.z;
    }

    /**
     * Height is fixed at 0.5 here; Minecraft takes it from the entity type's dimensions and pose.
     */
    public float m_20206_() {
        return 0.5F;
    }

    public float m_20192_() {
        return this.m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return this.y + this.m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(this.x, this.m_20188_(), this.z);
    }

    /** getViewVector from the entity's pitch and yaw, in degrees. */
    public Vec3 m_20252_(float partialTick) {
        // With no rotation setter, this always points along +z; partialTick is ignored, where
        // Minecraft interpolates the rotation.
        double pitch = Math.toRadians(this.xRot);
        double yaw = Math.toRadians(-this.yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(Mth.m_14107_(this.x) >> 4, Mth.m_14107_(this.z) >> 4);
    }

    public boolean m_6060_() {
        return this.onFire;
    }

    public boolean m_20069_() {
        return this.inWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }

    public boolean m_142038_() {
        return this.glowing;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_213877_() {
        return this.removed;
    }
}
