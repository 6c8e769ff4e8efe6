// Stand-in for the host (Minecraft 1.20.1): draws the first-person hands and held items with the given packed light.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public int lastLight;

    /** renderHandsWithItems. */
    public void m_109314_(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers, LocalPlayer player, int packedLight) {
        this.lastLight = packedLight;
        // Only the main-hand item is drawn here; the game also draws the arms and the off-hand
        // item.
        ItemStack held = player.m_6844_(EquipmentSlot.MAINHAND);
        if (!held.m_41619_()) {
            Minecraft.m_91087_().itemRenderer.m_269491_(player, held, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, poseStack, buffers,
                    player.m_9236_(), packedLight, 0, 0);
        }
    }
}
