// Stand-in for the Bukkit API of a Minecraft server: a task that the server runs on its tick clock.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    /**
     * Runs once, delay ticks from now (a delay of 0 runs on the next tick).
     */
    public void runTaskLater(JavaPlugin plugin, long delay) {
        // Returns no BukkitTask, and a task already scheduled is not refused as Bukkit refuses it.
        Bukkit.getServer().schedule(this, delay, 0);
    }

    /**
     * Runs delay ticks from now, then every period ticks until cancelled.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(this, delay, Math.max(1, period));
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
