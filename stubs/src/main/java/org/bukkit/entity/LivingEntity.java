// Stand-in for the Bukkit API of a Minecraft server: an entity with health, attributes and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health;

    public LivingEntity(EntityType type, Location location, double maxHealth, double movementSpeed) {
        super(type, location);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(maxHealth));
        attributes.put(Attribute.GENERIC_MOVEMENT_SPEED, new AttributeInstance(movementSpeed));
        attributes.put(Attribute.GENERIC_ARMOR, new AttributeInstance(0));
        health = maxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    /**
     * Health from 0 to the max health; at 0 the entity dies.
     */
    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health must be between 0 and " + max + ", not " + health);
        }
        this.health = health;
        // At 0 the entity is only marked removed; unlike a server, no death event fires and
        // nothing drops.
        if (health == 0) {
            remove();
        }
    }

    /**
     * The damage goes through the listeners first; unless they cancel it, the entity loses the
     * event's final damage.
     */
    public void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled() && !isDead()) {
            setHealth(Math.max(0, health - event.getFinalDamage()));
        }
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /**
     * Ages like any entity, and each potion effect runs down by a tick.
     */
    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((type, effect) -> effect.tick());
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }
}
