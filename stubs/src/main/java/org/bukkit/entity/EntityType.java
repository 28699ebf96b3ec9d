// Stand-in for the Bukkit API of a Minecraft server: the kinds of entity, with the class each one is.
package org.bukkit.entity;

public enum EntityType {
    FIREBALL(Fireball.class), SMALL_FIREBALL(Fireball.class), ENDERMAN(LivingEntity.class),
    ENDER_DRAGON(EnderDragon.class), PLAYER(Player.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
