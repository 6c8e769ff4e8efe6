/*
 * Gives BedrockCubePerFace the same treatment as the box cube: its polygon array is exposed
 * through TaczBedrockCubeAccess, and compile first asks TaczBedrockCubeEncoder.write to emit the
 * polygons.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockCubePerFace;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;

import org.mibevia.embeddium.compat.tacz.TaczBedrockCubeAccess;
import org.mibevia.embeddium.compat.tacz.TaczBedrockCubeEncoder;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BedrockCubePerFace.class, remap = false)
public class BedrockCubePerFaceMixin implements TaczBedrockCubeAccess {
    @Shadow
    @Final
    private BedrockPolygon[] polygons;

    @Override
    public BedrockPolygon[] embeddium$getPolygons() {
        // Returns the live field, not a copy, so changes made through the returned array affect
        // this cube.
        return this.polygons;
    }

    @Inject(method = "compile", at = @At("HEAD"), cancellable = true)
    private void sodium$compileFast(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            int light,
            int overlay,
            float red,
            float green,
            float blue,
            float alpha,
            CallbackInfo ci
    ) {
        // When write returns true, the original compile is cancelled so the polygons are not
        // emitted a second time; when it returns false, the original compile draws them.
        if (TaczBedrockCubeEncoder.write(pose, consumer, this.polygons, light, overlay, red, green, blue, alpha)) {
            ci.cancel();
        }
    }
}
