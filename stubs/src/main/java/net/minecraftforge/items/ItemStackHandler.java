// Stand-in for Forge: an inventory backed by an array of stacks.
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    private final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        this.stacks = new ItemStack[size];
        Arrays.fill(this.stacks, ItemStack.f_41583_);
    }

    @Override
    public int getSlots() {
        return this.stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // No range check; Forge's throws a RuntimeException naming the valid range.
        return this.stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        this.stacks[slot] = stack;
    }
}
