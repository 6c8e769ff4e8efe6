/*
 * Memoizes TACZ attachment lookups per ItemStack in weak maps, so repeated queries skip the gun's
 * getAttachment, getBuiltinAttachment and getAttachmentId calls. Each gun stack gets a GunEntry
 * holding one Slot per AttachmentType, for fitted and for builtin attachments. A fitted slot stays
 * valid while the stack's "Attachment"+type tag is the same object; for SCOPE, its hashCode must
 * also match. A builtin slot stays valid while the gun id is equal. Attachment ids are cached per
 * attachment stack against the attachment object, the tag object and its "AttachmentId" string.
 */
package org.mibevia.embeddium.compat.tacz;

import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class TaczGunAttachmentCache {
    /**
     * Weak keys let an entry go once its stack is no longer strongly reachable.
     */
    private static final Map<ItemStack, GunEntry> GUN_CACHE = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<ItemStack, AttachmentIdEntry> ATTACHMENT_ID_CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private TaczGunAttachmentCache() {
    }

    public static ItemStack getAttachment(IGun gun, ItemStack gunItem, AttachmentType type) {
        if (gun == null || gunItem == null || type == null) {
            return ItemStack.f_41583_;
        }

        GunEntry entry = getEntry(gunItem);
        CompoundTag tag = gunItem.m_41783_();
        // One key per type; for example, "AttachmentSCOPE" for AttachmentType.SCOPE.
        String key = "Attachment" + type.name();
        CompoundTag attachmentTag = null;
        boolean hasAttachmentTag = tag != null && tag.m_128425_(key, 10);
        if (hasAttachmentTag) {
            attachmentTag = tag.m_128469_(key);
        }

        Slot slot = entry.attachments[type.ordinal()];
        // For types other than SCOPE, the tag reference alone decides, so an edit made inside the
        // same tag object is not noticed.
        if (slot != null && type != AttachmentType.SCOPE && slot.matchesAttachmentReference(attachmentTag, hasAttachmentTag)) {
            return slot.stack;
        }

        // SCOPE also compares hashCode, so an edit inside the same tag that changes its hash
        // triggers a fresh lookup. With no tag, both sides are null with hash 0 and match.
        int attachmentHash = hasAttachmentTag ? attachmentTag.hashCode() : 0;
        if (slot != null && slot.matchesAttachment(attachmentTag, attachmentHash, hasAttachmentTag)) {
            return slot.stack;
        }

        // A disallowed type is cached too, so later calls with the same tag return the cached
        // result without asking the gun again.
        if (!gun.allowAttachmentType(gunItem, type)) {
            entry.attachments[type.ordinal()] = Slot.attachment(attachmentTag, attachmentHash, hasAttachmentTag, ItemStack.f_41583_);
            return ItemStack.f_41583_;
        }

        ItemStack resolved = gun.getAttachment(gunItem, type);
        entry.attachments[type.ordinal()] = Slot.attachment(attachmentTag, attachmentHash, hasAttachmentTag, resolved);
        return resolved;
    }

    public static ResourceLocation getAttachmentId(IAttachment attachment, ItemStack attachmentItem) {
        if (attachment == null || attachmentItem == null || attachmentItem.m_41619_()) {
            return null;
        }

        CompoundTag tag = attachmentItem.m_41783_();
        String idText = tag == null ? "" : tag.m_128461_("AttachmentId");
        // Check and store run under the map's own lock, the one Collections.synchronizedMap uses,
        // so the lookup and put happen together.
        synchronized (ATTACHMENT_ID_CACHE) {
            AttachmentIdEntry entry = ATTACHMENT_ID_CACHE.get(attachmentItem);
            // The id is recomputed when the attachment object or tag object changes, or when the
            // AttachmentId text differs; a stack with no tag compares as the empty string.
            if (entry != null && entry.attachment == attachment && entry.tag == tag
                    && Objects.equals(entry.idText, idText)) {
                return entry.id;
            }

            ResourceLocation id = attachment.getAttachmentId(attachmentItem);
            ATTACHMENT_ID_CACHE.put(attachmentItem, new AttachmentIdEntry(attachment, tag, idText, id));
            return id;
        }
    }

    public static ItemStack getBuiltinAttachment(IGun gun, ItemStack gunItem, AttachmentType type) {
        if (gun == null || gunItem == null || type == null) {
            return ItemStack.f_41583_;
        }

        GunEntry entry = getEntry(gunItem);
        ResourceLocation gunId = entry.resolveGunId(gun, gunItem);
        Slot slot = entry.builtinAttachments[type.ordinal()];
        // A null gun id never matches, so a gun whose id resolves to null is looked up on every
        // call.
        if (slot != null && slot.matchesBuiltin(gunId)) {
            return slot.stack;
        }

        ItemStack resolved = gun.getBuiltinAttachment(gunItem, type);
        entry.builtinAttachments[type.ordinal()] = Slot.builtin(gunId, resolved);
        return resolved;
    }

    private static GunEntry getEntry(ItemStack gunItem) {
        synchronized (GUN_CACHE) {
            return GUN_CACHE.computeIfAbsent(gunItem, ignored -> new GunEntry());
        }
    }

    private static final class GunEntry {
        /**
         * Indexed by AttachmentType.ordinal(), with one slot per type.
         */
        private final Slot[] attachments = new Slot[AttachmentType.values().length];
        private final Slot[] builtinAttachments = new Slot[AttachmentType.values().length];
        private String gunIdText;
        private ResourceLocation gunId;

        private ResourceLocation resolveGunId(IGun gun, ItemStack gunItem) {
            CompoundTag tag = gunItem.m_41783_();
            String currentGunIdText = tag == null ? "" : tag.m_128461_("GunId");
            // Asks the gun again only when no id is cached or the GunId text changed; a null
            // result is asked for again on the next call.
            if (gunId == null || !Objects.equals(gunIdText, currentGunIdText)) {
                gunIdText = currentGunIdText;
                gunId = gun.getGunId(gunItem);
            }
            return gunId;
        }
    }

    private static final class Slot {
        private final CompoundTag attachmentTag;
        private final int attachmentHash;
        private final boolean hasAttachmentTag;
        private final ResourceLocation gunId;
        private final ItemStack stack;

        private Slot(CompoundTag attachmentTag, int attachmentHash, boolean hasAttachmentTag,
                     ResourceLocation gunId, ItemStack stack) {
            this.attachmentTag = attachmentTag;
            this.attachmentHash = attachmentHash;
            this.hasAttachmentTag = hasAttachmentTag;
            this.gunId = gunId;
            this.stack = stack;
        }

        /**
         * Fitted-attachment slot: gunId stays null, so matchesBuiltin never accepts it.
         */
        private static Slot attachment(CompoundTag attachmentTag, int attachmentHash, boolean hasAttachmentTag,
                                       ItemStack stack) {
            return new Slot(attachmentTag, attachmentHash, hasAttachmentTag, null, stack);
        }

        private static Slot builtin(ResourceLocation gunId, ItemStack stack) {
            // Builtin slot: no tag and hash 0, keyed only by gun id.
            return new Slot(null, 0, false, gunId, stack);
        }

        /**
         * The tag is compared by reference, plus the hash stored when the slot was made.
         */
        private boolean matchesAttachment(CompoundTag attachmentTag, int attachmentHash, boolean hasAttachmentTag) {
            return this.hasAttachmentTag == hasAttachmentTag
                    && this.attachmentTag == attachmentTag
                    && this.attachmentHash == attachmentHash;
        }

        private boolean matchesAttachmentReference(CompoundTag attachmentTag, boolean hasAttachmentTag) {
            return this.hasAttachmentTag == hasAttachmentTag && this.attachmentTag == attachmentTag;
        }

        private boolean matchesBuiltin(ResourceLocation gunId) {
            return this.gunId != null && this.gunId.equals(gunId);
        }
    }

    /**
     * Inputs the cached id was computed from; a difference in any of them forces a recompute.
     */
    private record AttachmentIdEntry(IAttachment attachment, CompoundTag tag, String idText, ResourceLocation id) {
    }
}
