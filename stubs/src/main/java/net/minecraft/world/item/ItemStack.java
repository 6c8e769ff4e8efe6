// Stand-in for the host (Minecraft 1.20.1): a stack of items with count, damage, tag and glint.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    private int damage;
    private CompoundTag tag;
    private boolean enchanted;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty. */
    public boolean m_41619_() {
        return this == f_41583_ || this.item == null || this.item == Items.f_41852_ || this.count <= 0;
    }

    public Item m_41720_() {
        return this.m_41619_() ? Items.f_41852_ : this.item;
    }

    public int m_41613_() {
        return this.m_41619_() ? 0 : this.count;
    }

    /**
     * Always 0, as nothing here sets it; Minecraft reads it from the tag.
     */
    public int m_41773_() {
        return this.damage;
    }

    public CompoundTag m_41783_() {
        return this.tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag m_41784_() {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        return this.tag;
    }

    /** hasFoil: the enchantment glint. */
    public boolean m_41793_() {
        // Always false here; Minecraft asks the item.
        return this.enchanted;
    }

    @Override
    public String toString() {
        return this.m_41613_() + " " + this.m_41720_();
    }
}
