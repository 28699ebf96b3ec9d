// Stand-in for the Bukkit API of a Minecraft server: one block position in a world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    /**
     * A chest block gives a state of its chest; any other block a plain state.
     */
    public BlockState getState() {
        Chest chest = world.getChestAt(x, y, z);
        return chest != null ? new Chest(chest) : new BlockState();
    }
}
