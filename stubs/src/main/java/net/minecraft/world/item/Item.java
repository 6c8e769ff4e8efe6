// Stand-in for the host (Minecraft 1.20.1): an item type, with the client extensions a mod gives it (Forge).
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item {
    private Object renderProperties;

    public Item() {
        this.initializeClient(properties -> this.renderProperties = properties);
    }

    /** Forge: a mod hands the item's client extensions (its own renderer) to the consumer. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    public Object getRenderPropertiesInternal() {
        return this.renderProperties;
    }

    @Override
    public String toString() {
        return net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(this).toString();
    }
}
