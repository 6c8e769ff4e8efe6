// Stand-in for the gun mod: the attachment item.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAttachment;

import net.minecraft.world.item.Item;

public class AttachmentItem extends Item implements IAttachment {
    public static final AttachmentItem INSTANCE = new AttachmentItem();
}
