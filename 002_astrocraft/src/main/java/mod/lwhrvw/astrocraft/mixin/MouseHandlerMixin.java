package mod.lwhrvw.astrocraft.mixin;

import mod.lwhrvw.astrocraft.SpyglassManager;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the spyglass is in use, scrolling zooms it instead of moving the hotbar.
 */
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Inject(method = "m_91526_", at = @At("HEAD"), cancellable = true)
    private void astrocraft$zoomSpyglass(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (SpyglassManager.isInUse() && SpyglassManager.onMouseScroll(yOffset)) ci.cancel();
    }
}
