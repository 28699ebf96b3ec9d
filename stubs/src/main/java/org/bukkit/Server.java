// Stand-in for the Bukkit API of a Minecraft server: the server itself. It holds the worlds
// "world" and "world_the_end" with an Ender Dragon at 0 80 0 in the End, the players, the
// plugins, their listeners and commands, and the scheduler's tick clock.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private static final class Task {
        final BukkitRunnable runnable;
        final long period;
        long nextTick;

        Task(BukkitRunnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final File root;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Task> tasks = new ArrayList<>();
    private final EnderDragon dragon;
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /**
     * A server whose plugins keep their data under root/plugins, printing to out.
     */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        worlds.put("world", new World("world", World.Environment.NORMAL));
        World end = new World("world_the_end", World.Environment.THE_END);
        worlds.put(end.getName(), end);
        dragon = end.spawn(new Location(end, 0, 80, 0), EnderDragon.class);
    }

    /**
     * Loads a plugin as a server does: plugin.yml from the loader, then the main class, then
     * onEnable.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The plugin has no plugin.yml");
            }
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()), out);
        plugins.add(plugin);
        // onEnable runs directly and onLoad is never called, and an exception from onEnable
        // reaches the caller, whereas Bukkit calls onLoad first and, on an enable failure, logs it
        // and disables the plugin.
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    /**
     * Runs a typed command line for the sender. The plugin that declares the command gets it;
     * when it returns false, the sender gets the command's usage with <command> as the label.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0];
        for (JavaPlugin plugin : plugins) {
            Map<?, ?> declared = plugin.getDescription().getCommands().get(label.toLowerCase());
            if (declared != null) {
                String[] args = Arrays.copyOfRange(words, 1, words.length);
                // onCommand runs without testing the command's declared permission, which Bukkit's
                // PluginCommand checks first, and labels match only by name, not by alias or
                // plugin prefix.
                if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, args) && declared.get("usage") != null) {
                    for (String usage : declared.get("usage").toString().replace("<command>", label).split("\n")) {
                        sender.sendMessage(usage);
                    }
                }
                return;
            }
        }
        sender.sendMessage("Unknown command: " + label);
    }

    /**
     * Whether plugin.yml gives this permission to everyone (default: true).
     */
    public boolean isGrantedToAll(String permission) {
        for (JavaPlugin plugin : plugins) {
            Map<?, ?> declared = plugin.getDescription().getPermissions().get(permission);
            // Only a default of true counts; op and not op, which Bukkit permission defaults also
            // allow, give false here.
            if (declared != null && Boolean.TRUE.equals(declared.get("default"))) {
                return true;
            }
        }
        return false;
    }

    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + Math.max(1, delay), period));
    }

    /**
     * Runs n ticks: each runs the tasks that are due, in the order they were scheduled, then
     * moves the worlds' entities.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextTick > currentTick || task.runnable.isCancelled()) {
                    continue;
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    print("[SEVERE] A scheduled task failed: " + e);
                }
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    task.runnable.cancel();
                }
            }
            tasks.removeIf(task -> task.runnable.isCancelled());
            for (World world : worlds.values()) {
                world.tick();
            }
        }
    }

    public Player join(String name, World world, double x, double y, double z) {
        Player player = new Player(name, new Location(world, x, y, z));
        players.add(player);
        world.addEntity(player);
        return player;
    }

    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        // Throws for an unknown name, where Bukkit's getPlayer returns null.
        throw new IllegalArgumentException("No player " + name);
    }

    public World getWorld(String name) {
        World world = worlds.get(name);
        if (world == null) {
            // Throws for an unknown name, where Bukkit's getWorld returns null.
            throw new IllegalArgumentException("No world " + name);
        }
        return world;
    }

    public Collection<World> getWorlds() {
        return worlds.values();
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public EnderDragon getDragon() {
        return dragon;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void print(String line) {
        out.println(line);
    }
}
