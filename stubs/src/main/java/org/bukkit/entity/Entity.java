// Stand-in for the Bukkit API of a Minecraft server: anything in a world, with its place and velocity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final Location location;
    private Vector velocity = new Vector();
    private boolean dead;
    private String customName;
    private boolean customNameVisible;
    private boolean glowing;
    private int ticksLived;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    public void remove() {
        dead = true;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    /**
     * As on a server, an age below 1 tick is refused.
     */
    public void setTicksLived(int ticksLived) {
        if (ticksLived < 1) {
            throw new IllegalArgumentException("age must be at least 1 tick, not " + ticksLived);
        }
        this.ticksLived = ticksLived;
    }

    /**
     * One server tick: the entity ages and, unless it is a player, moves by its velocity.
     */
    public void tick() {
        ticksLived++;
        if (!(this instanceof Player)) {
            // Movement is the velocity added once a tick, with no gravity, drag or collision,
            // unlike entities on a server.
            location.add(velocity.getX(), velocity.getY(), velocity.getZ());
        }
    }
}
