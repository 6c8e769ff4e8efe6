/*
 * After the dispatcher computes an entity's packed light for a partial tick, the returned value is
 * passed through the dynamic light manager and replaced by whatever the manager returns.
 */
package me.jellysquid.mods.sodium.mixin.features.render.dynamiclights;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Entities are drawn with the dynamic light at their position.
 */
@Mixin(EntityRenderDispatcher.class)
public class EntityRenderDispatcherMixin {
    @Inject(method = "m_114394_", at = @At("RETURN"), cancellable = true)
    private void embeddium$applyDynamicLight(Entity entity, float partialTick, CallbackInfoReturnable<Integer> cir) {
        // getReturnValueI reads the host's computed light as a primitive int, which the manager
        // receives along with the entity as its base value.
        cir.setReturnValue(DynamicLightManager.getInstance().applyRenderedEntityLight(entity, cir.getReturnValueI()));
    }
}
