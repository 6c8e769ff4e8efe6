/*
 * Replaces AttachmentRender.render so that each renderer keeps one CachedAttachmentDelegate.
 * Render looks up the stack for this attachment type and returns early when it is null or m_41619_
 * is true. Otherwise it copies the current pose and normal matrices, the two items, the display
 * context, light and overlay into the delegate, and hands the delegate to
 * BedrockGunModel.delegateRender. The delegate's render ignores its own arguments and replays the
 * captured state through AttachmentRender.renderAttachment on a private PoseStack.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.IFunctionalRenderer;
import com.tacz.guns.client.model.functional.AttachmentRender;

import java.util.EnumMap;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = AttachmentRender.class, remap = false)
public class AttachmentRenderMixin {
    @Shadow @Final private BedrockGunModel bedrockGunModel;
    @Shadow @Final private AttachmentType type;
    @Unique
    private final CachedAttachmentDelegate embeddium$cachedDelegate = new CachedAttachmentDelegate();

    // Reuses one delegate per renderer instead of allocating a new one per call.
    @Overwrite
    public void render(PoseStack poseStack, VertexConsumer vertexBuffer, ItemDisplayContext transformType, int light, int overlay) {
        EnumMap<AttachmentType, ItemStack> currentAttachmentItem = bedrockGunModel.getCurrentAttachmentItem();
        ItemStack attachmentItem = currentAttachmentItem.get(type);
        if (attachmentItem == null || attachmentItem.m_41619_()) {
            return;
        }

        embeddium$cachedDelegate.capture(attachmentItem, bedrockGunModel.getCurrentGunItem(), poseStack, transformType, light, overlay);
        bedrockGunModel.delegateRender(embeddium$cachedDelegate);
    }

    @Unique
    private static final class CachedAttachmentDelegate implements IFunctionalRenderer {
        private final Matrix3f normal = new Matrix3f();
        private final Matrix4f pose = new Matrix4f();
        private final PoseStack poseStack = new PoseStack();
        private ItemStack attachmentItem = ItemStack.f_41583_;
        private ItemStack gunItem = ItemStack.f_41583_;
        private ItemDisplayContext transformType = ItemDisplayContext.NONE;
        private int light;
        private int overlay;

        private void capture(ItemStack attachmentItem, ItemStack gunItem, PoseStack sourcePoseStack, ItemDisplayContext transformType, int light, int overlay) {
            this.attachmentItem = attachmentItem;
            this.gunItem = gunItem;
            // The matrices are copied by value, so changes made to the caller's PoseStack after
            // capture do not reach the delegate.
            this.normal.set(sourcePoseStack.m_85850_().m_252943_());
            this.pose.set(sourcePoseStack.m_85850_().m_252922_());
            this.transformType = transformType;
            this.light = light;
            this.overlay = overlay;
        }

        @Override
        public void render(PoseStack ignoredPoseStack, VertexConsumer ignoredVertexBuffer, ItemDisplayContext ignoredTransformType, int ignoredLight, int ignoredOverlay) {
            // Loads the captured matrices into the private stack's top entry before each replay,
            // replacing whatever a previous replay left there.
            this.poseStack.m_85850_().m_252943_().set(this.normal);
            this.poseStack.m_85850_().m_252922_().set(this.pose);
            AttachmentRender.renderAttachment(this.attachmentItem, this.gunItem, this.poseStack, this.transformType, this.light, this.overlay);
        }
    }
}
