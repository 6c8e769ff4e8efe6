// Stand-in for Forge: an item's client extensions; a mod hands them to Item.initializeClient, and the item
// renderer asks them for the item's own renderer.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    static IClientItemExtensions of(ItemStack stack) {
        return stack.m_41720_().getRenderPropertiesInternal() instanceof IClientItemExtensions extensions ? extensions : DEFAULT;
    }

    /** The item's own renderer; none for an item drawn from its baked model. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
