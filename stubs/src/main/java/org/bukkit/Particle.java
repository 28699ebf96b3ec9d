// Stand-in for the Bukkit API of a Minecraft server: the particles the plugin draws.
package org.bukkit;

/**
 * Bukkit's Particle has many more.
 */
public enum Particle {
    FLAME, LAVA, LARGE_SMOKE, SMOKE, END_ROD, FIREWORK, PORTAL, EXPLOSION, EXPLOSION_EMITTER,
    SOUL_FIRE_FLAME, CLOUD, CRIT, HAPPY_VILLAGER, ELECTRIC_SPARK
}
