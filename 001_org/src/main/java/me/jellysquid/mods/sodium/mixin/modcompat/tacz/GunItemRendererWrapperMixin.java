/*
 * Times renderFirstPerson. It marks a TACZ render through InternalRenderProfiler on entry and
 * records the elapsed time at each normal return.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;

import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GunItemRendererWrapper.class, remap = false)
public class GunItemRendererWrapperMixin {
    @Unique private long embeddium$renderStartNanos;

    @Inject(method = "renderFirstPerson", at = @At("HEAD"))
    private void embeddium$startFirstPersonProfile(CallbackInfo ci) {
        InternalRenderProfiler.beginTaczRender();
        // A start time is taken only while the profiler is enabled. Otherwise 0 is stored and
        // later passed to recordTaczRender.
        this.embeddium$renderStartNanos = InternalRenderProfiler.isEnabled() ? InternalRenderProfiler.begin() : 0L;
    }

    @Inject(method = "renderFirstPerson", at = @At("RETURN"))
    private void embeddium$finishFirstPersonProfile(CallbackInfo ci) {
        InternalRenderProfiler.recordTaczRender(this.embeddium$renderStartNanos);
        // Cleared after each record; the next call's head injection sets it again before it is
        // read.
        this.embeddium$renderStartNanos = 0L;
    }
}
