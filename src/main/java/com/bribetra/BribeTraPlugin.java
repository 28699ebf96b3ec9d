/*
 * Starts the dragon rebirth addon and answers its admin command. On enable it writes the bundled
 * default config if none exists, builds one ConfigManager, hands it to a DragonManager and
 * registers that manager for events. The reload subcommand refreshes that same ConfigManager in
 * place, so anything holding it sees the new values.
 */
package com.bribetra;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main Plugin Class for Minecraft Dragon Rebirth Addon
 */
public class BribeTraPlugin extends JavaPlugin {
    
    /**
     * Null until onEnable runs, which sets it once; other classes reach it through
     * getDragonManager.
     */
    private DragonManager dragonManager;
    private ConfigManager configManager;
    
    @Override
    public void onEnable() {
        getLogger().info("Dragon Rebirth Plugin has been enabled!");
        
        // Initialize configuration
        saveDefaultConfig();
        // Must follow saveDefaultConfig so the first load finds a file, and precede DragonManager,
        // which receives this instance.
        configManager = new ConfigManager(this);
        
        // Initialize manager
        dragonManager = new DragonManager(this, configManager);
        
        // Register events
        Bukkit.getPluginManager().registerEvents(dragonManager, this);
        
        getLogger().info("Dragon Rebirth Plugin enabled successfully!");
    }
    
    @Override
    public void onDisable() {
        getLogger().info("Dragon Rebirth Plugin has been disabled!");
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("bribetra")) {
            // Checked before any subcommand, so senders without bribetra.admin do not even see the
            // usage list.
            if (!sender.hasPermission("bribetra.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                return true;
            }
            
            if (args.length == 0) {
                sender.sendMessage(ChatColor.GOLD + "=== Dragon Rebirth Plugin ===");
                sender.sendMessage(ChatColor.YELLOW + "/bribetra reload - Reload configuration");
                sender.sendMessage(ChatColor.YELLOW + "/bribetra info - Plugin information");
                return true;
            }
            
            if (args[0].equalsIgnoreCase("reload")) {
                reloadConfig();
                // Makes ConfigManager fetch the freshly loaded configuration; without this, its
                // getters would keep reading the object from before the reload.
                configManager.loadConfig();
                sender.sendMessage(ChatColor.GREEN + "Dragon Rebirth configuration reloaded successfully!");
                return true;
            }
            
            if (args[0].equalsIgnoreCase("info")) {
                sender.sendMessage(ChatColor.GOLD + "=== Dragon Rebirth Info ===");
                sender.sendMessage(ChatColor.YELLOW + "Version: " + getDescription().getVersion());
                sender.sendMessage(ChatColor.YELLOW + "Developer: " + getDescription().getAuthors());
                sender.sendMessage(ChatColor.YELLOW + "Description: " + getDescription().getDescription());
                return true;
            }
        }
        
        // Reached for another command name or an unknown first argument such as "foo"; returning
        // false makes Bukkit show the command's usage text.
        return false;
    }
    
    public DragonManager getDragonManager() {
        return dragonManager;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
}
