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

    /** entitiesForRendering. */
    public Iterable<Entity> m_104735_() {
        return this.entities;
    }
}
