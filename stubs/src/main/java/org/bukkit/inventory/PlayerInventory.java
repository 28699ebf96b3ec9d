// Stand-in for the Bukkit API of a Minecraft server: a player's 36 slots; slot 0 is the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36);
    }

    /**
     * The stack itself, so changing its amount changes the hand; air when the hand is empty.
     */
    public ItemStack getItemInMainHand() {
        // Always slot 0 here, unlike Bukkit's selected hotbar slot.
        return slots[0] != null ? slots[0] : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }
}
