// Stand-in for the Bukkit API of a Minecraft server: a player with a name, op status, a 36-slot inventory whose
// main hand is slot 0, a food level, and the messages they get. Players do not move by velocity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private int foodLevel = 20;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location, 20, 0.1);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * An op has every permission; others only those that plugin.yml gives everyone.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Ops get every permission here, where on Bukkit a permission whose default is false is
        // denied even to ops.
        return op || Bukkit.getServer().isGrantedToAll(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public List<String> getMessages() {
        return messages;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Counted by the world like any sound, where Bukkit plays it to this player alone.
        getWorld().playSound(location, sound, volume, pitch);
    }
}
