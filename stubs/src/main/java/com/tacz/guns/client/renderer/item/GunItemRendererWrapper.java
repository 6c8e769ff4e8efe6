// Stand-in for the gun mod: the renderer it gives gun items. Its render pass sets the held gun on the
// animation context and the model, updates the idle animation channel and draws the model, with a
// scope and a laser part, in first person. The model is the stand-in's own: a barrel (a box cube) and a grip (a per-face cube).
package com.tacz.guns.client.renderer.item;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.api.client.animation.ObjectAnimationChannel;
import com.tacz.guns.api.client.animation.interpolator.Linear;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.FunctionalBedrockPart;
import com.tacz.guns.client.model.IFunctionalRenderer;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockCubePerFace;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;
import com.tacz.guns.client.model.bedrock.ModelRendererWrapper;
import com.tacz.guns.client.model.functional.AttachmentRender;
import com.tacz.guns.client.model.functional.BeamRenderer;
import com.tacz.guns.client.model.listener.model.ModelRotateListener;

import java.util.function.Function;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GunItemRendererWrapper extends BlockEntityWithoutLevelRenderer {
    private final BedrockGunModel model = new BedrockGunModel();
    private final GunAnimationStateContext context = new GunAnimationStateContext();
    private final ObjectAnimationChannel idle = new ObjectAnimationChannel(ObjectAnimationChannel.ChannelType.ROTATION);
    private final long start = System.nanoTime();

    public GunItemRendererWrapper() {
        this.model.root.cubes.add(new BedrockCubeBox(BedrockPolygon.box(0, 0, 0, 2, 2, 12)));
        this.model.root.cubes.add(new BedrockCubePerFace(BedrockPolygon.box(0, -4, 2, 2, 4, 2)));
        AttachmentRender scope = new AttachmentRender(this.model, AttachmentType.SCOPE);
        this.model.root.children.add(functionalPart(0, 2, 4, part -> scope));
        IFunctionalRenderer laser = (poseStack, consumer, transformType, light, overlay) -> {
            if (!this.model.getCurrentAttachmentItem().getOrDefault(AttachmentType.LASER, ItemStack.f_41583_).m_41619_()) {
                BeamRenderer.renderLaserBeam(poseStack, consumer, 16.0F, 0.02F, 0xFF2020, true);
            }
        };
        this.model.root.children.add(functionalPart(2, 0, 0, part -> laser));

        // Idle sway: the gun turns a little about X and back over two seconds.
        this.idle.content.keyframeTimeS = new float[]{0, 1, 2};
        this.idle.content.values = new float[][]{{0, 0, 0}, {0.05F, 0, 0}, {0, 0, 0}};
        this.idle.interpolator = new Linear();
        this.idle.interpolator.compile(this.idle.content);
        this.idle.addListener(new ModelRotateListener(new ModelRendererWrapper(this.model.root)));
    }

    private static FunctionalBedrockPart functionalPart(float x, float y, float z, Function<BedrockPart, IFunctionalRenderer> renderer) {
        FunctionalBedrockPart part = new FunctionalBedrockPart();
        part.x = x;
        part.y = y;
        part.z = z;
        part.functionalRenderer = renderer;
        return part;
    }

    /** renderByItem: the gun held in first person is drawn into its own buffer. */
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Any context but the first-person right hand draws nothing in this stub, unlike the gun
        // mod, whose renderer also draws the gun in other display contexts.
        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            return;
        }
        // The buffers argument is ignored in this stub: vertices go into the shared tesselator
        // buffer and are uploaded right away, not into a buffer taken from the given source as a
        // regular item renderer does.
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        this.renderFirstPerson(stack, poseStack, builder, packedLight, packedOverlay);
        BufferUploader.m_231202_(builder.m_231175_());
    }

    public void renderFirstPerson(ItemStack gunItem, PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        this.context.setCurrentGunItem(gunItem);
        this.model.setCurrentGunItem(gunItem);
        this.idle.update((System.nanoTime() - this.start) / 1.0E9F % 2.0F, false);
        this.model.render(poseStack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, consumer, light, overlay);
    }
}
