/*
 * Scales the field of view that the game renderer returns by the spyglass multiplier while the
 * spyglass is in use, and leaves it unchanged otherwise.
 */
package mod.lwhrvw.astrocraft.mixin;

import mod.lwhrvw.astrocraft.SpyglassManager;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The spyglass zoom narrows the field of view.
 */
@Mixin(GameRenderer.class)
public class GameRendererMixin {
    @Inject(method = "m_109141_", at = @At("RETURN"), cancellable = true)
    private void astrocraft$zoomFov(Camera camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Double> cir) {
        // This runs at return on the value the method already computed, so a multiplier below 1
        // narrows the final view.
        if (SpyglassManager.isInUse()) cir.setReturnValue(cir.getReturnValueD() * SpyglassManager.getFovMultiplier());
    }
}
