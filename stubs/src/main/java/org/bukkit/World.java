// Stand-in for the Bukkit API of a Minecraft server: a flat world, stone (end stone in the End) from y -64 up to
// y 60 and air above, plus every block set since. Lightning, explosions and dropped items are
// recorded, particles and sounds counted, for the console's status.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    public enum Environment {
        NORMAL, THE_END
    }

    public static final int MIN_Y = -64;
    public static final int GROUND_Y = 60;

    private final String name;
    private final Environment environment;
    private final Map<String, Material> blocks = new LinkedHashMap<>();
    private final Map<String, Chest> chests = new LinkedHashMap<>();
    private int highestSetY = GROUND_Y;
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> lightning = new ArrayList<>();
    private final List<String> explosions = new ArrayList<>();
    private final List<String> drops = new ArrayList<>();
    private long particles;
    private long sounds;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    private static String key(int x, int y, int z) {
        return x + " " + y + " " + z;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        Material set = blocks.get(key(x, y, z));
        if (set != null) {
            return set;
        }
        if (y < MIN_Y || y > GROUND_Y) {
            return Material.AIR;
        }
        return environment == Environment.THE_END ? Material.END_STONE : Material.STONE;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        String key = key(x, y, z);
        blocks.put(key, type);
        highestSetY = Math.max(highestSetY, y);
        if (type == Material.CHEST) {
            chests.putIfAbsent(key, new Chest());
        } else {
            chests.remove(key);
        }
    }

    public Chest getChestAt(int x, int y, int z) {
        return chests.get(key(x, y, z));
    }

    /**
     * The y of the highest block that is not air in this column.
     */
    public int getHighestBlockYAt(int x, int z) {
        for (int y = highestSetY; y >= MIN_Y; y--) {
            if (getTypeAt(x, y, z) != Material.AIR) {
                return y;
            }
        }
        return MIN_Y;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * Only fireballs, endermen and the dragon can be spawned; any other type throws, where Bukkit
     * spawns most entity types.
     */
    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        Entity entity;
        switch (type) {
            case FIREBALL:
            case SMALL_FIREBALL:
                entity = new Fireball(type, at);
                break;
            case ENDERMAN:
                entity = new LivingEntity(type, at, 40, 0.3);
                break;
            case ENDER_DRAGON:
                entity = new EnderDragon(at);
                break;
            default:
                throw new IllegalArgumentException("Cannot spawn " + type);
        }
        entities.add(entity);
        return entity;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        for (EntityType entityType : EntityType.values()) {
            if (entityType.getEntityClass() == type) {
                return type.cast(spawnEntity(location, entityType));
            }
        }
        throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        // Only the count is kept; the particle, place and offsets are ignored and nothing is
        // shown, unlike Bukkit.
        particles += count;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        particles += count;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only counted; no player hears it, unlike Bukkit.
        sounds++;
    }

    public void strikeLightning(Location location) {
        // Only recorded: unlike Bukkit, no bolt strikes, nothing is damaged and no fire starts.
        lightning.add("real at " + location);
    }

    public void strikeLightningEffect(Location location) {
        lightning.add("effect only at " + location);
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        // Only recorded and always true: no block breaks and nothing is harmed, where Bukkit's
        // explosion does both and gives false when cancelled.
        explosions.add("power " + power + (setFire ? ", fire" : "") + (breakBlocks ? ", breaks blocks" : "") + " at " + location);
        return true;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        // Only recorded and returns nothing, where Bukkit spawns the item in the world and returns
        // it.
        drops.add(item + " at " + location);
    }

    /**
     * One server tick: every entity but players moves by its velocity; removed ones leave.
     */
    public void tick() {
        entities.removeIf(entity -> entity.isDead() && !(entity instanceof Player));
        for (Entity entity : new ArrayList<>(entities)) {
            entity.tick();
        }
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public Map<String, Material> getSetBlocks() {
        return blocks;
    }

    public Map<String, Chest> getChests() {
        return chests;
    }

    public List<String> getLightning() {
        return lightning;
    }

    public List<String> getExplosions() {
        return explosions;
    }

    public List<String> getDrops() {
        return drops;
    }

    public long getParticleCount() {
        return particles;
    }

    public long getSoundCount() {
        return sounds;
    }
}
