// Stand-in for the gun mod: the gun item; its id and attachments live in the stack's tag ("GunId",
// "Attachment<TYPE>" compounds holding the attachment's "AttachmentId").
package com.tacz.guns.item;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

public class ModernKineticGunItem extends Item implements IGun {
    /**
     * Counts calls to getAttachment; the gun mod's item has no such counter.
     */
    public int attachmentLookups;

    /** The gun mod gives gun items its own renderer. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        GunItemRendererWrapper renderer = new GunItemRendererWrapper();
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        return gun.m_41783_() == null ? null : ResourceLocation.m_135820_(gun.m_41783_().m_128461_("GunId"));
    }

    @Override
    public boolean allowAttachmentType(ItemStack gun, AttachmentType type) {
        return type != AttachmentType.NONE;
    }

    @Override
    public ItemStack getAttachment(ItemStack gun, AttachmentType type) {
        this.attachmentLookups++;
        String key = "Attachment" + type.name();
        if (gun.m_41783_() == null || !gun.m_41783_().m_128425_(key, 10)) {
            return ItemStack.f_41583_;
        }
        ItemStack attachment = new ItemStack(AttachmentItem.INSTANCE);
        attachment.m_41751_(gun.m_41783_().m_128469_(key));
        return attachment;
    }

    @Override
    public ItemStack getBuiltinAttachment(ItemStack gun, AttachmentType type) {
        // Always empty in this stub, unlike the gun mod, which reads a gun's built-in attachments
        // from its gun data; so the model's attachment lookup here only finds attachments stored
        // in the stack's tag.
        return ItemStack.f_41583_;
    }

    /** Fires the gun: the fire event is posted for the server side, then for the client side. */
    public void shoot(LivingEntity shooter) {
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(shooter, LogicalSide.SERVER));
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(shooter, LogicalSide.CLIENT));
    }

    public static ItemStack withAttachment(ItemStack gun, AttachmentType type, String attachmentId) {
        CompoundTag attachment = new CompoundTag();
        attachment.m_128359_("AttachmentId", attachmentId);
        gun.m_41784_().m_128365_("Attachment" + type.name(), attachment);
        return gun;
    }
}
