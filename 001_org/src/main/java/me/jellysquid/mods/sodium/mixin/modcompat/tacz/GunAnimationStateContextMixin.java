/*
 * Skips GunAnimationStateContext.setCurrentGunItem when the ItemStack instance, its tag instance,
 * and the GunId and GunDisplayId strings all match the last call. On any difference it records the
 * new values and lets the original method run.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.tacz.guns.client.animation.statemachine.GunAnimationStateContext;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GunAnimationStateContext.class, remap = false)
public class GunAnimationStateContextMixin {
    @Shadow private ItemStack currentGunItem;

    @Unique private CompoundTag embeddium$cachedRootTag;
    @Unique private String embeddium$cachedGunId;
    @Unique private String embeddium$cachedDisplayId;

    @Inject(method = "setCurrentGunItem", at = @At("HEAD"), cancellable = true)
    private void embeddium$skipStableContextLookup(ItemStack currentGunItem, CallbackInfo ci) {
        CompoundTag rootTag = currentGunItem.m_41783_();
        // A missing tag maps both ids to empty strings. The cached ids start as null, so a first
        // call with non-null ids never matches.
        String gunId = rootTag == null ? "" : rootTag.m_128461_("GunId");
        String displayId = rootTag == null ? "" : rootTag.m_128461_("GunDisplayId");
        // The stack and tag are compared by identity, so an edit inside the same tag object is
        // caught only if it changes one of the two id strings.
        if (this.currentGunItem == currentGunItem
                && this.embeddium$cachedRootTag == rootTag
                && Objects.equals(this.embeddium$cachedGunId, gunId)
                && Objects.equals(this.embeddium$cachedDisplayId, displayId)) {
            ci.cancel();
            return;
        }

        this.embeddium$cachedRootTag = rootTag;
        this.embeddium$cachedGunId = gunId;
        this.embeddium$cachedDisplayId = displayId;
    }
}
