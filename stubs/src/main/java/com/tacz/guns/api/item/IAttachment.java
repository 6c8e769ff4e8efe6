// Stand-in for the gun mod: an attachment item's id, from its "AttachmentId" tag.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAttachment {
    default ResourceLocation getAttachmentId(ItemStack attachment) {
        return attachment.m_41783_() == null ? null : ResourceLocation.m_135820_(attachment.m_41783_().m_128461_("AttachmentId"));
    }
}
