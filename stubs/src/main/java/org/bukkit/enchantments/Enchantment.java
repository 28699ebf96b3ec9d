// Stand-in for the Bukkit API of a Minecraft server: the enchantments the plugin puts on items.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS, UNBREAKING, MENDING, FIRE_ASPECT, POWER, INFINITY, PUNCH, PROTECTION, RESPIRATION,
    EFFICIENCY
}
