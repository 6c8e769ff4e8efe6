/*
 * At the head of the atlas's animation tick, the whole tick is cancelled when the split-screen
 * coordinator reports that this tick should be skipped, so no sprite on the atlas advances that
 * time.
 */
package me.jellysquid.mods.sodium.mixin.features.textures.animations;

import net.minecraft.client.renderer.texture.TextureAtlas;

import org.mibevia.embeddium.splitscreen.SplitScreenCoordinator;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips an animation tick of the atlas's sprites when the coordinator asks for it.
 */
@Mixin(TextureAtlas.class)
public class TextureAtlasMixin {
    @Inject(method = "m_276090_", at = @At("HEAD"), cancellable = true)
    private void embeddium$skipAnimationTick(CallbackInfo ci) {
        if (SplitScreenCoordinator.shouldSkipVisibleSpriteTick()) {
            ci.cancel();
        }
    }
}
