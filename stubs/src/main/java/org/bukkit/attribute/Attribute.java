// Stand-in for the Bukkit API of a Minecraft server: the attributes the plugin changes.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_MOVEMENT_SPEED, GENERIC_ARMOR
}
