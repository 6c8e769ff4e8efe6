/*
 * Applies only when the tacz mod is loaded, through the mixin plugin's modcompat package rule.
 * Inside the model's setCurrentGunItem, each call to IGun.getAttachment and
 * IGun.getBuiltinAttachment is redirected to the attachment cache with the same gun, item and
 * type, so every lookup the method makes goes through the cache.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockGunModel;

import net.minecraft.world.item.ItemStack;

import org.mibevia.embeddium.compat.tacz.TaczGunAttachmentCache;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the model's per-type attachment lookups through the attachment cache.
 */
@Mixin(value = BedrockGunModel.class, remap = false)
public class BedrockGunModelMixin {
    /**
     * remap is off for the class because these targets are the other mod's own names, which need
     * no mapping.
     */
    @Redirect(method = "setCurrentGunItem", at = @At(value = "INVOKE", target = "Lcom/tacz/guns/api/item/IGun;getAttachment(Lnet/minecraft/world/item/ItemStack;Lcom/tacz/guns/api/item/attachment/AttachmentType;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack embeddium$cachedAttachment(IGun gun, ItemStack gunItem, AttachmentType type) {
        return TaczGunAttachmentCache.getAttachment(gun, gunItem, type);
    }

    @Redirect(method = "setCurrentGunItem", at = @At(value = "INVOKE", target = "Lcom/tacz/guns/api/item/IGun;getBuiltinAttachment(Lnet/minecraft/world/item/ItemStack;Lcom/tacz/guns/api/item/attachment/AttachmentType;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack embeddium$cachedBuiltinAttachment(IGun gun, ItemStack gunItem, AttachmentType type) {
        return TaczGunAttachmentCache.getBuiltinAttachment(gun, gunItem, type);
    }
}
