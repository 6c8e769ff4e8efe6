/*
 * Measures each GameRenderer.render frame: the head hook stores the value from
 * InternalRenderProfiler.beginFrame and the return hook passes it to recordFrame.
 */
package me.jellysquid.mods.sodium.mixin.features.render.profiler;

import net.minecraft.client.renderer.GameRenderer;

import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererProfilerMixin {
    @Unique
    private long embeddium$frameStartNanos;

    @Inject(method = "render", at = @At("HEAD"))
    private void embeddium$beginFrame(float tickDelta, long startTime, boolean tick, CallbackInfo ci) {
        this.embeddium$frameStartNanos = InternalRenderProfiler.beginFrame();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void embeddium$finishFrame(float tickDelta, long startTime, boolean tick, CallbackInfo ci) {
        InternalRenderProfiler.recordFrame(this.embeddium$frameStartNanos);
    }
}
