package mod.lwhrvw.astrocraft.mixin;

import mod.lwhrvw.astrocraft.SpyglassManager;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The spyglass zoom narrows the player's field-of-view modifier, which the star size and surface brightness read.
 */
@Mixin(AbstractClientPlayer.class)
public class AbstractClientPlayerMixin {
    @Inject(method = "m_108565_", at = @At("RETURN"), cancellable = true)
    private void astrocraft$zoomFovModifier(CallbackInfoReturnable<Float> cir) {
        if (SpyglassManager.isInUse()) cir.setReturnValue(cir.getReturnValueF() * SpyglassManager.getFovMultiplier());
    }
}
