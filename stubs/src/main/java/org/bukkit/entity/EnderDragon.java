// Stand-in for the Bukkit API of a Minecraft server: the Ender Dragon, 200 health.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends LivingEntity {
    public EnderDragon(Location location) {
        super(EntityType.ENDER_DRAGON, location, 200, 0.7);
    }
}
