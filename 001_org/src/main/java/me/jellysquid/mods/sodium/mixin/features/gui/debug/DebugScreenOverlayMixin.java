/*
 * At the return of the overlay's game-information method, appends the profiler's debug lines to
 * the list that method returns, so they appear after the host's own entries.
 */
package me.jellysquid.mods.sodium.mixin.features.gui.debug;

import java.util.List;

import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Appends the profiler's lines to the F3 game information.
 */
@Mixin(DebugScreenOverlay.class)
public class DebugScreenOverlayMixin {
    @Inject(method = "m_94075_", at = @At("RETURN"))
    private void embeddium$addProfilerLines(CallbackInfoReturnable<List<String>> cir) {
        cir.getReturnValue().addAll(InternalRenderProfiler.getDebugLines());
    }
}
