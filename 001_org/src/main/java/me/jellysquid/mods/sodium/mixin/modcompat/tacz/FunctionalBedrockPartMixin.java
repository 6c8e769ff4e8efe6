/*
 * Trims work in FunctionalBedrockPart.render. The whole render is dropped when there is no
 * renderer factory and the part is hidden. Function.apply calls inside render go through a
 * one-entry cache keyed on the Function instance. Only renderers that
 * TaczFunctionalRendererCache.isCacheable accepts are kept, stored together with their factory as
 * a pair.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.FunctionalBedrockPart;
import com.tacz.guns.client.model.IFunctionalRenderer;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.function.Function;

import net.minecraft.world.item.ItemDisplayContext;

import org.mibevia.embeddium.compat.tacz.TaczFunctionalRendererCache;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FunctionalBedrockPart.class, remap = false)
public class FunctionalBedrockPartMixin {
    @Shadow public Function<BedrockPart, IFunctionalRenderer> functionalRenderer;

    @Unique private Function<BedrockPart, IFunctionalRenderer> embeddium$cachedRendererFactory;
    @Unique private IFunctionalRenderer embeddium$cachedRenderer;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void embeddium$skipHiddenNullRenderer(PoseStack matrices, ItemDisplayContext transformType, VertexConsumer vertices, int light, int overlay, float r, float g, float b, float a, CallbackInfo ci) {
        // When a factory is present, a hidden part still runs the original render.
        if (this.functionalRenderer == null && !((BedrockPart) (Object) this).visible) {
            ci.cancel();
        }
    }

    /**
     * This catches every Function.apply call inside render, not only the call on
     * functionalRenderer, so each such call is keyed by the Function it is made on.
     */
    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Ljava/util/function/Function;apply(Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object embeddium$cacheStableRenderer(Function<BedrockPart, IFunctionalRenderer> factory, Object part) {
        // A hit needs the same factory object by identity. A new lambda or a replaced
        // functionalRenderer misses and calls apply again.
        if (this.embeddium$cachedRendererFactory == factory && this.embeddium$cachedRenderer != null) {
            return this.embeddium$cachedRenderer;
        }

        Object renderer = factory.apply((BedrockPart) part);
        if (renderer instanceof IFunctionalRenderer functionalRenderer
                && TaczFunctionalRendererCache.isCacheable(functionalRenderer)) {
            this.embeddium$cachedRendererFactory = factory;
            this.embeddium$cachedRenderer = functionalRenderer;
        } else if (this.embeddium$cachedRendererFactory != factory) {
            this.embeddium$cachedRendererFactory = null;
            this.embeddium$cachedRenderer = null;
        }
        return renderer;
    }
}
