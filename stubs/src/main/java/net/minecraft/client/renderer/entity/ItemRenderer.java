// Stand-in for the host (Minecraft 1.20.1): draws an item model held or shown by an entity with the given packed light.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ItemRenderer {
    public int lastLight;

    /** renderStatic. */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffers, Level level,
                          int packedLight, int packedOverlay, int seed) {
        this.lastLight = packedLight;
        BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(stack).getCustomRenderer();
        // Only the custom renderer is called here; the game draws the baked model and uses this
        // renderer only when the model asks for it.
        if (renderer != null) {
            renderer.m_108829_(stack, context, poseStack, buffers, packedLight, packedOverlay);
        }
    }
}
