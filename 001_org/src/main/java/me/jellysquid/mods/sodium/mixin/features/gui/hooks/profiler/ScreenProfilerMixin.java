/*
 * Times each Screen.renderWithTooltip call by storing the start value from
 * InternalRenderProfiler.begin in a per-screen field at the method's head and passing it to
 * recordScreen when the method returns.
 */
package me.jellysquid.mods.sodium.mixin.features.gui.hooks.profiler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ScreenProfilerMixin {
    @Unique
    private long embeddium$screenRenderStartNanos;

    @Inject(method = "renderWithTooltip", at = @At("HEAD"))
    private void embeddium$beginScreenRender(GuiGraphics graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        this.embeddium$screenRenderStartNanos = InternalRenderProfiler.begin();
    }

    @Inject(method = "renderWithTooltip", at = @At("RETURN"))
    private void embeddium$finishScreenRender(GuiGraphics graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        // A RETURN injection runs only on a normal return, so a render that throws records nothing
        // and its start value is overwritten on the next call.
        InternalRenderProfiler.recordScreen(this.embeddium$screenRenderStartNanos);
    }
}
