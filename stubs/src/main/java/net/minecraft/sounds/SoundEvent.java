// Stand-in for the host (Minecraft 1.20.1): a sound.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
