// Stand-in for the gun mod: a gun item's attachments, read from the stack's tag ("Attachment<TYPE>" compounds).
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack gun);

    boolean allowAttachmentType(ItemStack gun, AttachmentType type);

    ItemStack getAttachment(ItemStack gun, AttachmentType type);

    ItemStack getBuiltinAttachment(ItemStack gun, AttachmentType type);
}
