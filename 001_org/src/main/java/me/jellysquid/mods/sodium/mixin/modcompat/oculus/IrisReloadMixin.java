/*
 * Filters Iris.reload calls. At the head it refreshes shader state through ShaderModBridge, then
 * cancels the reload when the enabled flag and pack name match the last accepted reload and less
 * than 250 ms have passed since then. An accepted reload records that state and time and notes
 * whether the state differed. The return hook refreshes the state again and, only when that note
 * is set, passes the new state to ShaderPipelineResetter and clears the note.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.oculus;

import net.irisshaders.iris.Iris;

import org.mibevia.embeddium.render.ShaderModBridge;
import org.mibevia.embeddium.render.ShaderPipelineResetter;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Iris.class, remap = false)
public class IrisReloadMixin {
    private static final long MIN_RELOAD_INTERVAL_NANOS = 250_000_000L;
    @Unique
    private static long embeddium$lastReloadNanos;
    @Unique
    private static boolean embeddium$observedShaderState;
    @Unique
    private static String embeddium$observedShaderPack = "";
    @Unique
    private static boolean embeddium$hasObservedShaderState;
    @Unique
    private static boolean embeddium$reloadChangedShaderState;

    @Inject(method = "reload", at = @At("HEAD"), cancellable = true)
    private static void embeddium$debounceDuplicateReloads(CallbackInfo ci) {
        ShaderModBridge.refreshShaderState();
        boolean shadersEnabled = ShaderModBridge.areShadersEnabled();
        String shaderPack = ShaderModBridge.getConfiguredShaderPackName();

        boolean sameShaderState = embeddium$hasObservedShaderState
                && embeddium$observedShaderState == shadersEnabled
                && embeddium$observedShaderPack.equals(shaderPack);
        long now = System.nanoTime();
        long last = embeddium$lastReloadNanos;
        // The last != 0 check lets the first call through; after that, a reload with the same pack
        // 100 ms after the previous one is dropped, while one at 300 ms runs.
        if (sameShaderState && last != 0L && now - last < MIN_RELOAD_INTERVAL_NANOS) {
            ci.cancel();
            return;
        }

        // The first reload always counts as changed, because hasObservedShaderState is still false
        // and so sameShaderState is false.
        embeddium$reloadChangedShaderState = !sameShaderState;
        embeddium$hasObservedShaderState = true;
        embeddium$observedShaderState = shadersEnabled;
        embeddium$observedShaderPack = shaderPack;
        embeddium$lastReloadNanos = now;
    }

    @Inject(method = "reload", at = @At("RETURN"))
    private static void embeddium$afterReload(CallbackInfo ci) {
        ShaderModBridge.refreshShaderState();
        if (embeddium$reloadChangedShaderState) {
            ShaderPipelineResetter.onShaderStateChanged(
                    ShaderModBridge.areShadersEnabled(),
                    ShaderModBridge.getConfiguredShaderPackName()
            );
            embeddium$reloadChangedShaderState = false;
        }
    }
}
