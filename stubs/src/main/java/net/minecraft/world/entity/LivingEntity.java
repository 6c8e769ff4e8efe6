// Stand-in for the host (Minecraft 1.20.1): an entity with equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.equipment.put(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Every living entity here is 1.8 tall, a player's standing height; Minecraft sizes each type.
     */
    @Override
    public float m_20206_() {
        return 1.8F;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return this.equipment.get(slot);
    }

    /** getAllSlots. */
    public Iterable<ItemStack> m_20158_() {
        return this.equipment.values();
    }
}
