// Stand-in for the Bukkit API of a Minecraft server: the hand that an interaction came from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    /**
     * Bukkit also has the armour slots.
     */
    HAND, OFF_HAND
}
