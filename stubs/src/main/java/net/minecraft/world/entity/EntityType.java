// Stand-in for the host (Minecraft 1.20.1): an entity type, compared by identity.
package net.minecraft.world.entity;

/**
 * Unlike Minecraft's, these types are unregistered and carry no dimensions or factory.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> f_20532_ = new EntityType<>("player");
    public static final EntityType<Entity> f_20462_ = new EntityType<>("item");
    public static final EntityType<Entity> f_20492_ = new EntityType<>("zombie");
    public static final EntityType<Entity> f_20550_ = new EntityType<>("blaze");
    public static final EntityType<Entity> f_20453_ = new EntityType<>("ghast");
    public static final EntityType<Entity> f_20558_ = new EntityType<>("creeper");

    private final String id;

    public EntityType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.id;
    }
}
