// Stand-in for the Bukkit API of a Minecraft server: a fireball, large or small, with its shooter and explosion.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class Fireball extends Entity {
    private LivingEntity shooter;
    private Vector direction = new Vector();
    private float yield = 1;
    private boolean incendiary;

    public Fireball(EntityType type, Location location) {
        super(type, location);
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }

    public void setDirection(Vector direction) {
        // Only stored: the fireball moves by its velocity alone, while on a server it keeps
        // accelerating along this direction.
        this.direction = direction.clone().normalize();
    }

    public float getYield() {
        return yield;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public boolean isIncendiary() {
        return incendiary;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
