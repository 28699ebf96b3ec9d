// Stand-in for the Bukkit API of a Minecraft server: the potion effects the plugin gives.
package org.bukkit.potion;

/**
 * Bukkit's PotionEffectType is a class, not an enum.
 */
public enum PotionEffectType {
    SPEED, REGENERATION, FIRE_RESISTANCE, POISON, WEAKNESS, BLINDNESS, NAUSEA, HUNGER,
    MINING_FATIGUE, SLOWNESS, INSTANT_HEALTH, STRENGTH
}
