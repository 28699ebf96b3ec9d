// Stand-in for the Bukkit API of a Minecraft server: a placed chest, its custom name and its 27-slot inventory. The
// world keeps one per chest block. A block's state is a copy of it: its inventory is the chest's own, and its name
// goes to the chest on update().
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Chest placed;
    private final Inventory inventory;
    private String customName;

    public Chest() {
        placed = this;
        inventory = new Inventory(27);
    }

    public Chest(Chest placed) {
        this.placed = placed;
        inventory = placed.inventory;
        customName = placed.customName;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public boolean update() {
        placed.customName = customName;
        return true;
    }
}
