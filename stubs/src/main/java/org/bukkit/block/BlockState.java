// Stand-in for the Bukkit API of a Minecraft server: the state of a block. Only chests carry state of their own here.
package org.bukkit.block;

public class BlockState {

    /**
     * Writes the state back to its block. A plain state has nothing to write.
     */
    public boolean update() {
        return true;
    }
}
