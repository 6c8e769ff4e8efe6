/*
 * Makes two separate additions to the particle engine. The create-particle method returns null
 * without building a particle when the adaptive budget says to skip one at that position. The tick
 * method is timed by taking a start time at its head and handing it to the profiler at its return.
 */
package me.jellysquid.mods.sodium.mixin.features.render.particle;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;

import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;
import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the adaptive budget drop a particle before it is created, and times the particle tick.
 */
@Mixin(ParticleEngine.class)
public class ParticleEngineMixin {
    /**
     * Written at the head of each tick and read at its return, so the value means something only
     * within one tick call.
     */
    @Unique
    private long embeddium$tickStartNanos;

    @Inject(method = "m_107370_", at = @At("HEAD"), cancellable = true)
    private void embeddium$skipUnderPressure(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, CallbackInfoReturnable<Particle> cir) {
        if (AdaptivePerformanceBudget.shouldSkipParticle(options, x, y, z)) {
            // Setting a return value on a cancellable callback cancels the method, so the host's
            // creation code never runs and the caller receives null.
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "m_107388_", at = @At("HEAD"))
    private void embeddium$beginTick(CallbackInfo ci) {
        this.embeddium$tickStartNanos = InternalRenderProfiler.begin();
    }

    @Inject(method = "m_107388_", at = @At("RETURN"))
    private void embeddium$finishTick(CallbackInfo ci) {
        InternalRenderProfiler.recordParticleTick(this.embeddium$tickStartNanos);
    }
}
