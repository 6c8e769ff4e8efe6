package me.jellysquid.mods.sodium.mixin.features.render.window;

import com.mojang.blaze3d.platform.Window;

import org.mibevia.embeddium.render.VerticalSyncController;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The host sets its own swap interval whenever it updates vsync; the configured mode is applied
 * over it.
 */
@Mixin(Window.class)
public class WindowVsyncMixin {
    @Inject(method = "m_85409_", at = @At("RETURN"))
    private void embeddium$applyVsyncOverride(boolean vsync, CallbackInfo ci) {
        VerticalSyncController.applyConfiguredOverrideAfterWindowUpdate();
    }
}
