// Stand-in for the Bukkit API of a Minecraft server: how a player interacted.
package org.bukkit.event.block;

public enum Action {
    /**
     * Bukkit also has left-click and physical actions.
     */
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
