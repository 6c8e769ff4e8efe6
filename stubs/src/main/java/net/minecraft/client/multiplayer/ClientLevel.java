// Stand-in for the host (Minecraft 1.20.1): the client level with its entity list.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public void m_104739_(Entity entity) {
        this.entities.add(entity);
    }

    public Entity m_6815_(int id) {
        for (Entity entity : this.entities) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    /** getStarBrightness: the stars fade in at dusk and out at dawn, half bright at most. */
    public float m_104811_(float partialTick) {
        double timeOfDay = this.m_46942_(partialTick);
        double brightness = 1.0 - (Math.cos(timeOfDay * Math.PI * 2) * 2.0 + 0.25);
        brightness = Math.max(0.0, Math.min(1.0, brightness));
        return (float) (brightness * brightness * 0.5);
    }

    /** getTimeOfDay: 0 at noon, 0.5 at midnight, eased as the overworld's sun is. */
    public float m_46942_(float partialTick) {
        double day = this.m_46468_() / 24000.0 - 0.25;
        day -= Math.floor(day);
        double eased = 0.5 - Math.cos(day * Math.PI) / 2.0;
        return (float) ((day * 2.0 + eased) / 3.0);
    }

    /** entitiesForRendering. */
    public Iterable<Entity> m_104735_() {
        return this.entities;
    }
}
