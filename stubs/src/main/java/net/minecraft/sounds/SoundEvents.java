// Stand-in for the host (Minecraft 1.20.1): the sounds the mods play.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent f_144231_ = new SoundEvent("minecraft:item.spyglass.use");
}
