// Stand-in for the host (Minecraft 1.20.1): an item type.
package net.minecraft.world.item;

public class Item {
    @Override
    public String toString() {
        return net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(this).toString();
    }
}
