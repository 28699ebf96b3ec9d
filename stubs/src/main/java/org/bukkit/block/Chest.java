// Stand-in for the Bukkit API of a Minecraft server: a placed chest, its custom name and its 27-slot inventory. The
// world keeps one per chest block, so changes to it are kept.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Inventory inventory = new Inventory(27);
    private String customName;

    public Inventory getInventory() {
        return inventory;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }
}
