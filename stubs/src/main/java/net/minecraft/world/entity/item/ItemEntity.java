// Stand-in for the host (Minecraft 1.20.1): a dropped item.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    /**
     * Minecraft's also sets a random starting motion; this does not.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.f_20462_, level);
        this.m_6034_(x, y, z);
        this.item = item;
    }

    @Override
    public float m_20206_() {
        return 0.25F;
    }

    public ItemStack m_32055_() {
        return this.item;
    }
}
