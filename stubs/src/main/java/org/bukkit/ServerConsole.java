// Stand-in for the Bukkit API of a Minecraft server: the server's console. It starts a server in
// the working folder with the plugin jar named on the command line, then reads one line at a time
// from standard input (see the README for the lines it takes).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.Chest;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class ServerConsole {
    private ServerConsole() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar bukkit-standin.jar <plugin jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), out);
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, ServerConsole.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && run(server, line)) {
            out.flush();
        }
        server.stop();
    }

    /**
     * Carries out one console line; false after "stop".
     */
    public static boolean run(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "":
                    break;
                case "stop":
                    return false;
                case "join":
                    server.join(words[1], server.getWorld(words.length > 5 ? words[5] : "world_the_end"),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    break;
                case "op":
                    // Only a joined player can be opped, and nothing is printed, while a server's
                    // op command also takes offline names and reports the change.
                    server.getPlayer(words[1]).setOp(true);
                    break;
                case "give":
                    server.getPlayer(words[1]).getInventory().addItem(
                        new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                    break;
                case "as":
                    server.dispatch(server.getPlayer(words[1]), line.trim().split("\\s+", 3)[2]);
                    break;
                case "hit":
                    server.getDragon().damage(Double.parseDouble(words[1]));
                    break;
                case "use":
                    // As on a server, a right-click in the air that the main hand's item does not
                    // use up is tried with the off hand too: one event for each hand.
                    for (EquipmentSlot hand : EquipmentSlot.values()) {
                        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(server.getPlayer(words[1]), Action.RIGHT_CLICK_AIR, hand));
                    }
                    break;
                case "tick":
                    server.tick(Integer.parseInt(words[1]));
                    break;
                case "status":
                    status(server);
                    break;
                default:
                    // Every other line goes to the plugins' commands, so built-in server commands
                    // such as help or list get "Unknown command".
                    server.dispatch(server.getConsoleSender(), line);
            }
        } catch (RuntimeException e) {
            server.print("error: " + e);
        }
        return true;
    }

    private static String describe(LivingEntity entity) {
        return String.format("health %s/%s, speed %s, armour %s, effects %s",
            entity.getHealth(), entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(),
            entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue(),
            entity.getAttribute(Attribute.GENERIC_ARMOR).getValue(), entity.getActivePotionEffects());
    }

    private static List<String> items(ItemStack[] slots) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                items.add(i + ": " + slots[i]);
            }
        }
        return items;
    }

    private static void status(Server server) {
        EnderDragon dragon = server.getDragon();
        server.print("tick " + server.getCurrentTick());
        server.print("dragon: " + describe(dragon) + ", name " + ChatColor.stripColor(dragon.getCustomName())
            + (dragon.isDead() ? ", dead" : ", alive"));
        for (Player player : server.getOnlinePlayers()) {
            server.print("player " + player.getName() + (player.isOp() ? " (op)" : "") + ": at " + player.getLocation()
                + ", " + describe(player) + ", food " + player.getFoodLevel() + ", inventory " + items(player.getInventory().getContents()));
        }
        for (World world : server.getWorlds()) {
            Map<String, Integer> entities = new TreeMap<>();
            List<String> named = new ArrayList<>();
            for (Entity entity : world.getEntities()) {
                entities.merge(entity.getType().toString(), 1, Integer::sum);
                if (entity instanceof Fireball && entity.getCustomName() != null) {
                    Fireball fireball = (Fireball) entity;
                    named.add(String.format("  %s \"%s\"%s%s, yield %s, shot by %s, at %s, velocity %s", fireball.getType(),
                        ChatColor.stripColor(fireball.getCustomName()), fireball.isGlowing() ? ", glowing" : "",
                        fireball.isIncendiary() ? ", incendiary" : "", fireball.getYield(),
                        fireball.getShooter() instanceof Player ? ((Player) fireball.getShooter()).getName() : fireball.getShooter().getType(),
                        fireball.getLocation(), fireball.getVelocity()));
                }
            }
            Map<Material, Integer> blocks = new TreeMap<>();
            world.getSetBlocks().values().forEach(type -> blocks.merge(type, 1, Integer::sum));
            server.print(world.getName() + ": entities " + entities + ", blocks set " + blocks + ", particles "
                + world.getParticleCount() + ", sounds " + world.getSoundCount());
            named.forEach(server::print);
            for (Map.Entry<String, Chest> chest : world.getChests().entrySet()) {
                server.print("  chest at " + chest.getKey() + " \"" + ChatColor.stripColor(chest.getValue().getCustomName()) + "\": " + items(chest.getValue().getInventory().getContents()));
            }
            for (String strike : world.getLightning()) {
                server.print("  lightning " + strike);
            }
            for (String explosion : world.getExplosions()) {
                server.print("  explosion " + explosion);
            }
            for (String drop : world.getDrops()) {
                server.print("  dropped " + drop);
            }
        }
    }
}
