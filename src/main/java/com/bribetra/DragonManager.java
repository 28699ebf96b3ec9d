/*
 * Turns the first hit that would kill an Ender Dragon into a second, harder phase of the fight.
 * onDragonDamage cancels that hit, sets health to 1 and calls startPhaseTwo. After 40 ticks,
 * enhanceDragonForPhaseTwo raises health from config, adds effects, and starts the rotating
 * special attacks, the continuous lightning and the help chest drops. In phase two, damage is
 * scaled by a configured factor, and the first hit that leaves health at or below a configured
 * percentage hands named fire charges to nearby players; onPlayerInteract recognizes those by
 * display name and throws them as fast fireballs. Per-dragon state lives in maps keyed by the
 * dragon's UUID, and one time map throttles both the shared broadcast and the meteor-storm
 * announcement. Most effects run as repeating BukkitRunnables that cancel themselves when their
 * entity dies or their counter runs out.
 */
package com.bribetra;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DragonManager implements Listener {
    
    private final BribeTraPlugin plugin;
    private final ConfigManager configManager;
    /**
     * Holds true for a dragon once startPhaseTwo has run for it. A missing entry reads as false
     * through getOrDefault. While it is true, a lethal hit is no longer intercepted and damage
     * reduction applies instead.
     */
    private final Map<UUID, Boolean> dragonPhaseTwo = new HashMap<>();
    /**
     * Counts the special-attack timer's runs for each dragon. startSpecialAttacks reads it modulo
     * 8 to pick the attack. startPhaseTwo resets it to 0, so the first attack is the fireball
     * barrage slot.
     */
    private final Map<UUID, Integer> dragonAttackCounter = new HashMap<>();
    /**
     * One-shot flag per dragon, so fire charges are handed out at most once, on the first
     * phase-two hit that crosses the health threshold.
     */
    private final Map<UUID, Boolean> fireChargesGiven = new HashMap<>();
    /**
     * Epoch-millisecond send times under two kinds of key: broadcastMessage uses the first 20
     * characters of a message, and meteorRain uses "meteor_storm_" plus the dragon UUID. Both
     * share one map, so keys from the two uses sit side by side.
     */
    private final Map<String, Long> lastMessageTime = new HashMap<>();
    
    /**
     * Only stores the plugin, used for logging and as the scheduler owner, and the config source
     * that every attack reads its settings from.
     */
    public DragonManager(BribeTraPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }
    
    /**
     * Decides between three cases for each damage event on a dragon. A lethal hit before phase two
     * is cancelled and starts phase two. Any hit during phase two is scaled down and checked
     * against the fire-charge threshold. Any other hit passes through unchanged.
     */
    @EventHandler
    public void onDragonDamage(EntityDamageEvent event) {
        // Damage events fire for every entity, so everything that is not an Ender Dragon returns
        // here before any map lookup.
        if (!(event.getEntity() instanceof EnderDragon)) {
            return;
        }
        
        EnderDragon dragon = (EnderDragon) event.getEntity();
        UUID dragonId = dragon.getUniqueId();
        double currentHealth = dragon.getHealth();
        // Final damage is the amount after armor and other reductions, so the death check predicts
        // what would actually be taken from health.
        double damageAmount = event.getFinalDamage();
        // Example: health 10 and final damage 12 give -2, which counts as a killing blow; final
        // damage 9 gives 1 and passes through.
        double healthAfterDamage = currentHealth - damageAmount;
        
        // Check if dragon is dying and hasn't entered phase two yet
        if (healthAfterDamage <= 0 && !dragonPhaseTwo.getOrDefault(dragonId, false)) {
            // Cancel the death event
            event.setCancelled(true);
            
            // Set health to 1 instead of 0
            dragon.setHealth(1.0);
            
            // Start phase two
            startPhaseTwo(dragon);
            
            // Returning here means the cancelled lethal hit never reaches the reduction branch.
            // Once the phase-two flag is set, a later lethal hit skips the first branch and is
            // allowed to kill the dragon.
            return;
        }
        
        // Check if dragon is in phase two
        if (dragonPhaseTwo.getOrDefault(dragonId, false)) {
            // Apply damage reduction
            event.setDamage(event.getDamage() * configManager.getDamageReduction());
            
            // Check health after damage reduction for fire charges
            double reducedDamage = event.getDamage();
            // Example: health 300, raw damage 40 and a reduction factor of 0.5 scale the hit to
            // 20, giving 280 for the threshold check. The estimate subtracts the scaled raw damage
            // rather than the event's final damage.
            double healthAfterReducedDamage = currentHealth - reducedDamage;
            
            // Check if dragon needs fire charges at health threshold
            checkHealthForFireCharges(dragon, healthAfterReducedDamage);
        }
    }
    
    /**
     * Handles right-clicks with the special fire charge. A matching right-click from the main hand
     * throws one fireball and takes one charge out of the stack.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // The charge is recognized only by its type and by its display name containing the phrase
        // that giveFireChargesToPlayers puts into the name. Renaming that item breaks this match.
        ItemStack item = player.getInventory().getItemInMainHand();
        
        // Check if player is holding enhanced magical fire charge
        if (item != null && item.getType() == Material.FIRE_CHARGE && 
            item.hasItemMeta() && item.getItemMeta().hasDisplayName() &&
            item.getItemMeta().getDisplayName().contains("Dragon's Magical Fire Charge")) {
            
            // Both right-click actions count, so the charge can be thrown at open air as well as
            // at a block. A right-click can fire the event once per hand, so only the main hand's
            // event throws.
            if (event.getHand() == EquipmentSlot.HAND && (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
                // Cancelling stops the normal use of the fire charge on the clicked block, so only
                // the custom throw happens.
                event.setCancelled(true);
                
                // Throw enhanced fire charge
                throwEnhancedFireCharge(player);
                
                // Remove one fire charge from inventory
                if (item.getAmount() > 1) {
                    // The charge is used up whether or not throwEnhancedFireCharge succeeded,
                    // because that method catches its own exceptions and returns normally.
                    item.setAmount(item.getAmount() - 1);
                } else {
                    // A stack of exactly 1 is cleared by emptying the main-hand slot instead of
                    // setting its amount to 0.
                    player.getInventory().setItemInMainHand(null);
                }
            }
        }
    }
    
    /**
     * Spawns a player-owned fireball at eye height, gives it an explosion yield of 5, fire and a
     * glowing name tag, starts its particle trail and plays launch sounds. Any failure is logged
     * as a warning and not rethrown.
     */
    private void throwEnhancedFireCharge(Player player) {
        try {
            // Create enhanced fireball
            Fireball fireball = player.getWorld().spawn(player.getEyeLocation(), Fireball.class);
            fireball.setShooter(player);
            // The direction steers the fireball's ongoing flight, and the velocity below sets its
            // initial speed to three times the unit look vector.
            fireball.setDirection(player.getLocation().getDirection());
            fireball.setVelocity(player.getLocation().getDirection().multiply(3.0)); // Very high speed
            fireball.setYield(5.0f);
            fireball.setIsIncendiary(true);
            fireball.setGlowing(true);
            fireball.setCustomName(ChatColor.GOLD + "\ud83d\udd25 Magical Fire Charge");
            fireball.setCustomNameVisible(true);
            
            // Add enhanced trail effects
            createEnhancedFireballTrail(fireball);
            
            // Add launch effects
            player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 10, 1.0, 1.0, 1.0);
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GHAST_SHOOT, 1.0f, 1.2f);
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.8f);
            
        } catch (Exception e) {
            plugin.getLogger().warning("Could not throw enhanced fire charge: " + e.getMessage());
        }
    }
    
    /**
     * Starts a 1-tick timer that draws particles at the fireball's current position on every tick.
     * It cancels itself on the first run where the fireball is dead or no longer valid, so each
     * thrown fireball owns one short-lived task.
     */
    private void createEnhancedFireballTrail(Fireball fireball) {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (fireball.isDead() || !fireball.isValid()) {
                    cancel();
                    return;
                }
                
                try {
                    Location fireballLoc = fireball.getLocation();
                    World world = fireballLoc.getWorld();
                    
                    if (world != null) {
                        // Enhanced fire trail
                        world.spawnParticle(Particle.FLAME, fireballLoc, 20, 0.5, 0.5, 0.5, 0.1);
                        world.spawnParticle(Particle.LAVA, fireballLoc, 10, 0.3, 0.3, 0.3, 0.0);
                        world.spawnParticle(Particle.LARGE_SMOKE, fireballLoc, 5, 0.2, 0.2, 0.2, 0.05);
                        
                        // Magical sparkles
                        try {
                            // Looking the particle up by name lets the code run where that
                            // constant does not exist. An unknown name makes valueOf throw
                            // IllegalArgumentException, and FIREWORK is spawned instead.
                            world.spawnParticle(Particle.valueOf("END_ROD"), fireballLoc, 8, 0.3, 0.3, 0.3, 0.1);
                        } catch (IllegalArgumentException e) {
                            world.spawnParticle(Particle.FIREWORK, fireballLoc, 8, 0.3, 0.3, 0.3, 0.1);
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not create enhanced fireball trail: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Runs only from the phase-two damage branch. It turns projected health into a percentage of
     * the current max-health attribute and hands out fire charges the first time that percentage
     * is at or below the configured threshold.
     */
    private void checkHealthForFireCharges(EnderDragon dragon, double healthAfterDamage) {
        UUID dragonId = dragon.getUniqueId();
        
        // When the reward is disabled, the flag below is never set, so turning the reward on later
        // still allows one hand-out.
        if (!configManager.isFireChargeRewardEnabled()) {
            return;
        }
        
        // Check if fire charges already given
        if (fireChargesGiven.getOrDefault(dragonId, false)) {
            return;
        }
        
        // Calculate health percentage
        double maxHealth = dragon.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // Example: max health 400 and 80 health left after damage give 20 percent, which meets a
        // threshold of 25 but not one of 15.
        double healthPercentage = (healthAfterDamage / maxHealth) * 100;
        
        // Check if health is below threshold
        if (healthPercentage <= configManager.getFireChargeHealthThreshold()) {
            // The flag is stored before the hand-out, so a damage event fired while charges are
            // being given cannot trigger a second hand-out.
            fireChargesGiven.put(dragonId, true);
            giveFireChargesToPlayers(dragon);
        }
    }
    
    /**
     * Marks the dragon, announces phase two to the End, plays sounds and particles at its
     * position, and schedules enhanceDragonForPhaseTwo 40 ticks (2 seconds) later. The health of 1
     * set by the caller lasts until that task runs.
     */
    private void startPhaseTwo(EnderDragon dragon) {
        plugin.getLogger().info("Starting Phase Two for dragon: " + dragon.getUniqueId());
        
        Location dragonLocation = dragon.getLocation();
        World world = dragonLocation.getWorld();
        
        // Mark dragon as in phase two
        dragonPhaseTwo.put(dragon.getUniqueId(), true);
        // The flag is set before any message or effect, so further damage in this tick already
        // takes the phase-two branch. Resetting the counter starts the attack rotation at slot 0.
        dragonAttackCounter.put(dragon.getUniqueId(), 0);
        
        plugin.getLogger().info("Dragon marked for phase two. Current health: " + dragon.getHealth());
        
        // Send dramatic messages to all players in the End
        broadcastMessage(ChatColor.DARK_RED + "\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80");
        // The configured opening text is sent with a dark red prefix, and like every line here it
        // passes through broadcastMessage's 5-second throttle.
        broadcastMessage(ChatColor.DARK_RED + configManager.getPhaseTwoStartMessage());
        broadcastMessage(ChatColor.RED + "\ud83d\udd25 Phase Two begins now! Get ready! \ud83d\udd25");
        // The closing line starts with RESET so that the broadcast throttle does not take it for
        // the opening line, which has the same text.
        broadcastMessage(ChatColor.RESET + "" + ChatColor.DARK_RED + "\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80\ud83d\udc80");
        
        // Play dramatic sounds
        world.playSound(dragonLocation, Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0f, 0.5f);
        // Sounds are played at the dragon's position when phase two starts and do not follow it
        // afterwards.
        world.playSound(dragonLocation, Sound.ENTITY_WITHER_DEATH, 1.5f, 0.8f);
        
        // Create dramatic effects
        try {
            // The three trailing numbers are the random spread on the x, y and z axes, so these
            // particles fill a box up to 15 blocks to each side of the dragon.
            world.spawnParticle(Particle.PORTAL, dragonLocation, 100, 15, 10, 15);
            world.spawnParticle(Particle.FLAME, dragonLocation, 80, 12, 8, 12);
            world.spawnParticle(Particle.EXPLOSION, dragonLocation, 20, 8, 5, 8);
        } catch (Exception e) {
            plugin.getLogger().warning("Could not spawn particles: " + e.getMessage());
        }
        
        // Enhance dragon for phase two
        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getLogger().info("Enhancing dragon for phase two...");
                enhanceDragonForPhaseTwo(dragon);
            }
        }.runTaskLater(plugin, 40L); // 2 seconds delay
    }
    
    /**
     * Runs once per dragon, 40 ticks after phase two starts. It returns early if the dragon died
     * or was removed in the meantime, and then no attacks, lightning or chests are started.
     * Otherwise it sets attributes and effects, announces the change, and starts the three ongoing
     * systems.
     */
    private void enhanceDragonForPhaseTwo(EnderDragon dragon) {
        if (dragon.isDead() || !dragon.isValid()) {
            plugin.getLogger().warning("Dragon is invalid for phase two enhancement!");
            return;
        }
        
        try {
            // Set max health to configured value
            if (dragon.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
                // The max-health base value is raised before current health is set, because the
                // platform rejects a health value above the current maximum. Example: with a
                // configured health of 600, the maximum becomes 600 first and only then can health
                // be set to 600.
                dragon.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(configManager.getDragonHealth());
                dragon.setHealth(configManager.getDragonHealth());
                plugin.getLogger().info("Dragon health set to: " + dragon.getHealth() + "/" + dragon.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
            }
            
            // Increase flight speed
            if (dragon.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED) != null) {
                // Movement speed and armor are each set only when the dragon has that attribute,
                // so a missing one is skipped without an error.
                dragon.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(configManager.getDragonSpeed());
            }
            
            // Add armor for damage reduction
            if (dragon.getAttribute(Attribute.GENERIC_ARMOR) != null) {
                dragon.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(5.0);
            }
            
        } catch (Exception e) {
            // Any attribute failure is logged with its stack trace, and enhancement then continues
            // with the potion effects.
            plugin.getLogger().warning("Could not set dragon attributes: " + e.getMessage());
            e.printStackTrace();
        }
        
        // Existing effects are removed first so the new ones are not merged with old ones.
        // Duration Integer.MAX_VALUE keeps them for the rest of the fight. Amplifier 1 means Speed
        // II and amplifier 0 means level I, and the two false flags hide ambient and particle
        // display.
        try {
            // Add powerful potion effects
            dragon.getActivePotionEffects().forEach(effect -> dragon.removePotionEffect(effect.getType()));
            dragon.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
            dragon.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, Integer.MAX_VALUE, 0, false, false));
            dragon.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
        } catch (Exception e) {
            plugin.getLogger().warning("Could not add potion effects to dragon: " + e.getMessage());
        }
        
        // Set custom name
        dragon.setCustomName(ChatColor.DARK_RED + "\ud83d\udd25" + ChatColor.BOLD + " Reborn End Dragon " + ChatColor.DARK_RED + "\ud83d\udd25");
        // Making the name always visible shows the renamed dragon's tag to players near it, not
        // only when they look at it.
        dragon.setCustomNameVisible(true);
        
        // Create dramatic transformation effects
        Location dragonLoc = dragon.getLocation();
        // The effects are placed at the dragon's position at enhancement time, which can differ
        // from where phase two started 40 ticks earlier.
        World world = dragonLoc.getWorld();
        
        try {
            world.spawnParticle(Particle.EXPLOSION, dragonLoc, 30, 10, 5, 10);
            world.spawnParticle(Particle.FLAME, dragonLoc, 100, 15, 8, 15);
            world.spawnParticle(Particle.PORTAL, dragonLoc, 50, 8, 5, 8);
            world.playSound(dragonLoc, Sound.ENTITY_ENDER_DRAGON_GROWL, 3.0f, 0.5f);
            world.playSound(dragonLoc, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.8f);
            world.playSound(dragonLoc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 1.2f);
        } catch (Exception e) {
            plugin.getLogger().warning("Could not create phase two effects: " + e.getMessage());
        }
        
        // Send activation messages
        broadcastMessage(ChatColor.DARK_RED + "\ud83d\udc80 " + configManager.getDragonRebornMessage() + " \ud83d\udc80");
        // The cast drops the fraction from the configured health, so 600.9 is shown as 600.
        broadcastMessage(ChatColor.YELLOW + "\ud83d\udcaa Phase Two: Health " + (int)configManager.getDragonHealth() + " points, faster speed! \ud83d\udcaa");
        broadcastMessage(ChatColor.RED + "\u2694\ufe0f Prepare for the real battle! \u2694\ufe0f");
        
        // Start special attacks
        new BukkitRunnable() {
            // With this 60-tick delay, plus the 300-tick start delay inside startSpecialAttacks
            // and the 40 ticks before enhancement, the first special attack comes 400 ticks (20
            // seconds) after the lethal hit.
            @Override
            public void run() {
                startSpecialAttacks(dragon);
            }
        }.runTaskLater(plugin, 60L); // Delayed start
        
        // Start continuous lightning system
        startContinuousLightning(dragon);
        
        // Drop help chests
        dropHelpChests(dragon);
    }
    
    /**
     * Starts one repeating timer that performs a single special attack per run, chosen by the
     * per-dragon counter, and stops when the dragon is dead or invalid. The first run is 300 ticks
     * after this call, then one run every configured interval in seconds times 20 ticks.
     */
    private void startSpecialAttacks(EnderDragon dragon) {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (dragon.isDead() || !dragon.isValid()) {
                    cancel();
                    return;
                }
                
                UUID dragonId = dragon.getUniqueId();
                // Example: counter 9 gives 9 % 8 = 1, which selects the lightning strike. The
                // counter goes up after every run even when the chosen attack is disabled, so a
                // disabled attack leaves an empty turn in the rotation.
                int attackCount = dragonAttackCounter.getOrDefault(dragonId, 0);
                
                // Rotate between different special attacks
                switch (attackCount % 8) {
                    case 0:
                        if (configManager.isFireballBarrageEnabled()) {
                            fireballBarrage(dragon);
                        }
                        break;
                    case 1:
                        if (configManager.isLightningStrikeEnabled()) {
                            lightningStrike(dragon);
                        }
                        break;
                    case 2:
                        if (configManager.isPoisonBreathEnabled()) {
                            poisonBreath(dragon);
                        }
                        break;
                    case 3:
                        if (configManager.isSummonMinionsEnabled()) {
                            summonMinions(dragon);
                        }
                        break;
                    case 4:
                        if (configManager.isDarkVortexEnabled()) {
                            darkVortex(dragon);
                        }
                        break;
                    case 5:
                        if (configManager.isEnergyDrainEnabled()) {
                            energyDrain(dragon);
                        }
                        break;
                    case 6:
                        if (configManager.isFrostShockEnabled()) {
                            frostShock(dragon);
                        }
                        break;
                    case 7:
                        if (configManager.isMeteorRainEnabled()) {
                            meteorRain(dragon);
                        }
                        break;
                }
                
                // Writing the counter back through the map, rather than holding it in the
                // runnable, keeps it tied to the dragon UUID that startPhaseTwo reset.
                dragonAttackCounter.put(dragonId, attackCount + 1);
            }
        }.runTaskTimer(plugin, 300L, configManager.getSpecialAttackInterval() * 20L);
    }
    
    /**
     * Announces the barrage, then fires every 8 ticks. Each run spawns one large fireball and two
     * small ones aimed at each player in range. It stops once the configured count of runs is
     * reached or the dragon dies. Example: count 5 with two players in range gives runs at ticks
     * 0, 8, 16, 24 and 32 and 30 fireballs in all, and the run at tick 40 cancels.
     */
    private void fireballBarrage(EnderDragon dragon) {
        broadcastMessage(ChatColor.GOLD + "\ud83d\udd25 Dragon launches explosive fireball barrage! \ud83d\udd25");
        
        new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                // The fireball count is read from config on every run, so a change while a barrage
                // is active changes when it ends.
                if (count >= configManager.getFireballCount() || dragon.isDead()) {
                    cancel();
                    return;
                }
                
                // Launch fireballs for each player in range
                for (Player player : dragon.getWorld().getPlayers()) {
                    // Only players in the dragon's own world are checked, so the distance call
                    // always compares two locations in the same world.
                    if (player.getLocation().distance(dragon.getLocation()) <= configManager.getMaxAttackRange()) {
                        try {
                            // Spawn multiple fireballs at once
                            Location fireballLoc = dragon.getLocation().add(0, -2, 0);
                            
                            // Main large fireball, aimed at the player like the small ones below
                            Vector toPlayer = player.getLocation().toVector().subtract(fireballLoc.toVector()).normalize();
                            // The spawn point is 2 blocks below the dragon's location at this run,
                            // and the aim vector is the unit direction from there to the player's
                            // feet.
                            Fireball mainFireball = (Fireball) dragon.getWorld().spawnEntity(fireballLoc, EntityType.FIREBALL);
                            mainFireball.setDirection(toPlayer);
                            // The velocity is a copy of the aim vector scaled to 1.8, so the
                            // shared aim vector stays unit length for the small fireballs.
                            mainFireball.setVelocity(toPlayer.clone().multiply(1.8));
                            
                            // Additional smaller fireballs around it
                            for (int i = 0; i < 2; i++) {
                                // Each small fireball starts up to 2.5 blocks to either side on x
                                // and z and up to 3 blocks above the large one, but flies parallel
                                // to it along the same aim vector.
                                Location smallFireballLoc = fireballLoc.clone().add(
                                    (Math.random() - 0.5) * 5,
                                    Math.random() * 3,
                                    (Math.random() - 0.5) * 5
                                );
                                Fireball smallFireball = (Fireball) dragon.getWorld().spawnEntity(smallFireballLoc, EntityType.SMALL_FIREBALL);
                                smallFireball.setDirection(toPlayer);
                                smallFireball.setVelocity(toPlayer.clone().multiply(1.8));
                            }
                            
                            // Create dramatic fire effects
                            dragon.getWorld().spawnParticle(Particle.FLAME, fireballLoc, 20, 3, 3, 3);
                            
                        } catch (Exception e) {
                            plugin.getLogger().warning("Could not spawn fireball: " + e.getMessage());
                        }
                    }
                }
                count++;
            }
        }.runTaskTimer(plugin, 0L, 8L); // Every 0.4 seconds
    }
    
    /**
     * Strikes real lightning, which deals damage, at the current position of every player within
     * the configured maximum attack range of the dragon. A failure for one player is logged and
     * the loop goes on to the next.
     */
    private void lightningStrike(EnderDragon dragon) {
        broadcastMessage(ChatColor.AQUA + "\u26a1 Dragon summons lightning! \u26a1");
        
        for (Player player : dragon.getWorld().getPlayers()) {
            if (player.getLocation().distance(dragon.getLocation()) <= configManager.getMaxAttackRange()) {
                try {
                    Location strikeLoc = player.getLocation();
                    
                    // Create REAL lightning strike with damage
                    dragon.getWorld().strikeLightning(strikeLoc);
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not strike lightning: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Poisons and weakens every player within the configured poison range for 100 ticks (5
     * seconds). Amplifier 1 is Poison II and amplifier 0 is Weakness I. The cloud is shown only
     * with portal particles at the dragon.
     */
    private void poisonBreath(EnderDragon dragon) {
        broadcastMessage(ChatColor.GREEN + "\u2620\ufe0f Dragon's poisonous breath! \u2620\ufe0f");
        
        for (Player player : dragon.getWorld().getPlayers()) {
            if (player.getLocation().distance(dragon.getLocation()) <= configManager.getPoisonRange()) {
                // Apply poison and weakness effects
                player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 1));
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0));
            }
        }
        
        // Create poison cloud effect
        Location dragonLoc = dragon.getLocation();
        try {
            dragon.getWorld().spawnParticle(Particle.PORTAL, dragonLoc, 50, 5, 3, 5);
        } catch (Exception e) {
            plugin.getLogger().warning("Could not spawn poison particles: " + e.getMessage());
        }
    }
    
    /**
     * Spawns the configured number of endermen in a box around the dragon's current position.
     * Failed spawns are logged and skipped, so fewer minions than configured can appear.
     */
    private void summonMinions(EnderDragon dragon) {
        broadcastMessage(ChatColor.LIGHT_PURPLE + "\ud83d\udc7b Dragon summons its guards! \ud83d\udc7b");
        
        Location dragonLoc = dragon.getLocation();
        
        // Summon Endermen as minions
        for (int i = 0; i < configManager.getMinionCount(); i++) {
            try {
                // Each offset is drawn separately: x and z in [-10, 10) and y in [0, 10), so
                // minions never spawn below the dragon's height.
                Location spawnLoc = dragonLoc.clone().add(
                    Math.random() * 20 - 10,
                    Math.random() * 10,
                    Math.random() * 20 - 10
                );
                
                dragon.getWorld().spawnEntity(spawnLoc, EntityType.ENDERMAN);
            } catch (Exception e) {
                plugin.getLogger().warning("Could not summon minion: " + e.getMessage());
            }
        }
    }
    
    /**
     * Runs a 1-tick timer for the configured vortex duration in ticks. It draws a rotating,
     * shrinking ring and pulls, damages and blinds players in range. The centre is the dragon's
     * position when the attack began, and the task does not check whether the dragon is still
     * alive.
     */
    private void darkVortex(EnderDragon dragon) {
        broadcastMessage(ChatColor.DARK_PURPLE + "\ufffd \u0627\u0644\u062a\u0646\u064a\u0646 \u064a\u0633\u062a\u062f\u0639\u064a \u062f\u0648\u0627\u0645\u0629 \u0645\u0638\u0644\u0645\u0629 \u062a\u062c\u0630\u0628 \u0643\u0644 \u0634\u064a\u0621! \ufffd");
        
        Location dragonLoc = dragon.getLocation();
        World world = dragon.getWorld();
        
        // Create powerful vortex that lasts longer
        new BukkitRunnable() {
            // Counts runs of the timer. With a 1-tick period this equals ticks since the vortex
            // started, and it drives the ring's rotation, the shrinking radius, the bobbing height
            // and the damage cadence.
            int tick = 0;
            
            @Override
            public void run() {
                // The duration is read from config on every run, and the comparison with the run
                // counter makes it a length in ticks. Example: 200 gives ten seconds of vortex.
                if (tick >= configManager.getDarkVortexDuration()) {
                    cancel();
                    return;
                }
                
                try {
                    // Create swirling vortex effect
                    for (int i = 0; i < 12; i++) {
                        // Twelve points are spaced 30 degrees apart, and the whole ring turns 0.3
                        // radians further each tick.
                        double angle = (2 * Math.PI * i / 12) + (tick * 0.3);
                        // The radius starts at 20 and loses 0.2 per tick, reaching 0 at tick 100.
                        // After that it turns negative and the points come out on the opposite
                        // side of the centre.
                        double radius = 20 - (tick * 0.2); // Vortex contracts over time
                        double x = dragonLoc.getX() + radius * Math.cos(angle);
                        double z = dragonLoc.getZ() + radius * Math.sin(angle);
                        // The ring sits 10 blocks below the centre and bobs 5 blocks up and down
                        // as the sine of half the tick count changes.
                        double y = dragonLoc.getY() - 10 + Math.sin(tick * 0.5) * 5;
                        
                        Location vortexLoc = new Location(world, x, y, z);
                        
                        // Powerful vortex particles
                        world.spawnParticle(Particle.PORTAL, vortexLoc, 5, 0.1, 0.1, 0.1, 0.1);
                        world.spawnParticle(Particle.LARGE_SMOKE, vortexLoc, 3, 0.2, 0.2, 0.2, 0.05);
                        
                        // Dark magic effects
                        try {
                            world.spawnParticle(Particle.valueOf("SOUL_FIRE_FLAME"), vortexLoc, 8, 0.3, 0.3, 0.3, 0.1);
                        } catch (IllegalArgumentException e) {
                            world.spawnParticle(Particle.FLAME, vortexLoc, 8, 0.3, 0.3, 0.3, 0.1);
                        }
                    }
                    
                    // Powerful pull effect on players
                    for (Player player : world.getPlayers()) {
                        // Range is measured from the fixed vortex centre, not from the dragon, so
                        // players can be pulled toward a point the dragon has already left.
                        if (player.getLocation().distance(dragonLoc) <= configManager.getDarkVortexRange()) {
                            Location playerLoc = player.getLocation();
                            
                            // Calculate pull direction and strength
                            Vector pullDirection = dragonLoc.toVector().subtract(playerLoc.toVector()).normalize();
                            // The pull is the unit vector from the player to the centre, times the
                            // configured strength. Setting it as the velocity replaces the
                            // player's motion every tick while they stay in range.
                            pullDirection.multiply(configManager.getDarkVortexPullStrength());
                            
                            // Apply forceful pull
                            player.setVelocity(pullDirection);
                            
                            // Add damage over time
                            if (tick % 20 == 0) { // Damage every second
                                // Damage, Blindness II for 60 ticks and Nausea for 100 ticks come
                                // only on ticks divisible by 20, so at ticks 0, 20, 40 and so on,
                                // once per second starting immediately.
                                player.damage(configManager.getDarkVortexDamage());
                                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 1));
                                player.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 100, 0));
                                player.sendMessage(ChatColor.DARK_PURPLE + "\ud83c\udf00 \u0627\u0644\u062f\u0648\u0627\u0645\u0629 \u0627\u0644\u0645\u0638\u0644\u0645\u0629 \u062a\u062c\u0630\u0628\u0643!");
                            }
                            
                            // Dark particle trail around player
                            world.spawnParticle(Particle.PORTAL, playerLoc, 10, 1, 1, 1);
                        }
                    }
                    
                    // Epic dark ambient sounds
                    if (tick % 40 == 0) { // Every 2 seconds
                        // Both sounds play on ticks divisible by 40, so every 2 seconds, starting
                        // at tick 0.
                        world.playSound(dragonLoc, Sound.ENTITY_WITHER_AMBIENT, 1.5f, 0.5f);
                        world.playSound(dragonLoc, Sound.ENTITY_ENDERMAN_SCREAM, 1.0f, 0.7f);
                    }
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not execute dark vortex: " + e.getMessage());
                }
                
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Drains every player within a fixed 40 blocks of the dragon. Food drops by the configured
     * amount, never below 0, and Hunger III, Mining Fatigue II and Slowness II are applied. The
     * dragon heals 20 health per player drained, capped at its maximum. Example: three players in
     * range heal up to 60.
     */
    private void energyDrain(EnderDragon dragon) {
        broadcastMessage(ChatColor.DARK_PURPLE + "\ud83d\udd2e Dragon drains players' energy! \ud83d\udd2e");
        
        for (Player player : dragon.getWorld().getPlayers()) {
            if (player.getLocation().distance(dragon.getLocation()) <= 40) {
                try {
                    // Reduce player's hunger and apply weakening effects
                    player.setFoodLevel(Math.max(0, player.getFoodLevel() - configManager.getEnergyDrainAmount()));
                    // Durations are in ticks: 200 is 10 seconds for Hunger and Mining Fatigue, and
                    // 100 is 5 seconds for Slowness.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 200, 2));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 200, 1));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1));
                    
                    // Visual energy drain effect
                    Location playerLoc = player.getLocation();
                    dragon.getWorld().spawnParticle(Particle.PORTAL, playerLoc, 30, 1, 2, 1);
                    
                    // Give dragon some healing from the drained energy
                    double currentHealth = dragon.getHealth();
                    // Max health is read again for each player, so the cap follows the attribute
                    // set in enhanceDragonForPhaseTwo.
                    double maxHealth = dragon.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                    if (currentHealth < maxHealth) {
                        dragon.setHealth(Math.min(maxHealth, currentHealth + 20)); // Heal 10 hearts
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not drain energy: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Hits every player within a fixed 25 blocks of the dragon's position at the start of the
     * attack. Each gets Slowness IV for 10 seconds, Mining Fatigue III for 7.5 seconds and the
     * configured frost damage, plus a cloud and a glass-break sound at their position.
     */
    private void frostShock(EnderDragon dragon) {
        broadcastMessage(ChatColor.AQUA + "\u2744\ufe0f Dragon releases freezing frost shock! \u2744\ufe0f");
        
        Location dragonLoc = dragon.getLocation();
        
        for (Player player : dragon.getWorld().getPlayers()) {
            if (player.getLocation().distance(dragonLoc) <= 25) {
                try {
                    // Apply freezing effects
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 200, 3));
                    // Amplifier 2 is level III, and 150 ticks is 7.5 seconds.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 150, 2));
                    player.damage(configManager.getFrostDamage());
                    
                    // Visual frost effect
                    Location playerLoc = player.getLocation();
                    dragon.getWorld().spawnParticle(Particle.CLOUD, playerLoc, 50, 2, 3, 2);
                    
                    // Sound effect
                    player.getWorld().playSound(playerLoc, Sound.BLOCK_GLASS_BREAK, 1.0f, 0.5f);
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not apply frost shock: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Launches a timed storm of meteors from high above random ground points around the dragon's
     * position at the start of the storm. Each run launches at most one meteor, draws a ground
     * warning and starts three helper tasks for it: trail, guidance and impact tracking. The storm
     * ends after its configured duration or when the dragon dies.
     */
    private void meteorRain(EnderDragon dragon) {
        // Check conditions
        if (dragon == null || dragon.isDead()) {
            // The null check guards direct calls. The timer in startSpecialAttacks only calls this
            // for a live, valid dragon.
            return;
        }
        
        // Create fixed references to be used inside the inner classes
        final Location dragonLocation = dragon.getLocation();
        // The location, world and UUID are read once here, so every meteor in this storm targets
        // the area around where the dragon was when the storm began.
        final World world = dragonLocation.getWorld();
        final UUID dragonId = dragon.getUniqueId();
        
        // Check if a message was recently sent (once every 30 seconds)
        long currentTime = System.currentTimeMillis();
        // Example: a storm starting 20 seconds after the last announcement for this dragon
        // launches meteors without announcing. One starting 31 seconds after it announces again.
        String messageKey = "meteor_storm_" + dragonId.toString();
        long lastMessage = lastMessageTime.getOrDefault(messageKey, 0L);
        
        if (currentTime - lastMessage > 30000) { // 30 seconds
            broadcastMessage(ChatColor.DARK_RED + "\u2604 Dragon is summoning a devastating meteor storm! \u2604");
            // The duration line starts with a different color and symbol than the line above, so
            // the two get different broadcastMessage keys and both are sent.
            broadcastMessage(ChatColor.GOLD + "\ud83d\udd25 Storm will last " + configManager.getMeteorRainDuration() + " seconds! \ud83d\udd25");
            lastMessageTime.put(messageKey, currentTime);
        }
        
        // Create sequential meteor storm with challenging conditions
        new BukkitRunnable() {
            // Meteor count, duration in ticks and interval are copied into final fields when the
            // storm starts, so config changes do not affect a running storm. The radius is read
            // again on every run.
            int meteorsLaunched = 0;
            final int maxMeteors = configManager.getMeteorRainCount();
            final int durationTicks = configManager.getMeteorRainDuration() * 20; // Convert seconds to ticks
            final int intervalTicks = configManager.getMeteorRainInterval();
            int ticksElapsed = 0;
            
            @Override
            public void run() {
                // Check storm end time and whether the dragon is still alive
                if (ticksElapsed >= durationTicks || dragon.isDead()) {
                    // The end-of-storm message is only sent when time runs out with the dragon
                    // still alive, not when the storm ends because the dragon died.
                    if (!dragon.isDead()) {
                        broadcastMessage(ChatColor.GREEN + "\u2705 Meteor storm ended! You can breathe safely now.");
                    }
                    cancel();
                    return;
                }
                
                try {
                    // Once the meteor count is reached, later runs only advance the clock and play
                    // the periodic warnings. Example: 30 runs and a count of 20 leave the last 10
                    // runs without meteors.
                    if (meteorsLaunched < maxMeteors) {
                        // Calculate random target position on the ground
                        double radius = configManager.getMeteorRainRadius();
                        // Targets fall in a square extending the configured radius to each side of
                        // the storm centre. Example: radius 30 gives x and z offsets in [-30, 30).
                        double randomX = dragonLocation.getX() + (Math.random() - 0.5) * radius * 2;
                        double randomZ = dragonLocation.getZ() + (Math.random() - 0.5) * radius * 2;
                        
                        // Take sky and ground positions separately
                        double skyHeight = world.getHighestBlockYAt((int)randomX, (int)randomZ) + 80;
                        // Ground height comes from the highest block in the column at the
                        // integer-cast target coordinates. The meteor spawns 80 blocks above that
                        // same column.
                        int groundY = world.getHighestBlockYAt((int)randomX, (int)randomZ);
                        Location targetLocation = new Location(world, randomX, groundY, randomZ);
                        
                        // Create ground warning system
                        createGroundWarning(targetLocation);
                        
                        // Create starting point in the sky
                        Location meteorSpawn = new Location(world, randomX, skyHeight, randomZ);
                        
                        // The meteor is a large fireball owned by the dragon, with the configured
                        // explosion yield. Its own impact explosion and the one created by
                        // trackMeteorImpact can both happen, whichever comes first.
                        Fireball meteor = world.spawn(meteorSpawn, Fireball.class);
                        meteor.setShooter(dragon);
                        meteor.setIsIncendiary(true);
                        meteor.setYield(configManager.getMeteorExplosionPower());
                        meteor.setGlowing(true);
                        meteor.setCustomName(ChatColor.DARK_RED + "\u2604 " + ChatColor.GOLD + "Destruction Meteor" + ChatColor.DARK_RED + " \u2604");
                        meteor.setCustomNameVisible(true);
                        // An age below 1 tick is refused, so a non-negative ground duration
                        // leaves the meteor at 1 tick old.
                        meteor.setTicksLived(Math.max(1, -configManager.getMeteorGroundDuration()));
                        
                        // Give direction towards target
                        Vector direction = targetLocation.toVector().subtract(meteorSpawn.toVector()).normalize();
                        meteor.setDirection(direction);
                        // The flight begins along the unit direction from sky to target at speed
                        // 1.8. guideMeteorToGround then adjusts it every 2 ticks.
                        meteor.setVelocity(direction.multiply(1.8));
                        
                        // Create enhanced fire trail
                        createMeteorTrail(meteor);
                        
                        // Add guidance system
                        guideMeteorToGround(meteor, targetLocation);
                        
                        // Add ground impact detection
                        trackMeteorImpact(meteor, targetLocation);
                        
                        // Create challenging effects
                        world.playSound(meteorSpawn, Sound.ENTITY_GHAST_SHOOT, 2.0f, 0.5f);
                        world.playSound(meteorSpawn, Sound.ENTITY_WITHER_SHOOT, 1.5f, 0.8f);
                        world.playSound(meteorSpawn, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 1.0f, 1.2f);
                        
                        meteorsLaunched++;
                    }
                    
                    // Send warning messages during the storm (not on every run)
                    if (ticksElapsed % 80 == 0 && ticksElapsed > 0) {
                        // This check only passes when ticksElapsed is a multiple of 80, and
                        // ticksElapsed only takes multiples of the interval. The remaining seconds
                        // must also be a multiple of 15. Example: a 620-tick storm with a 20-tick
                        // interval passes at 320, with 15 seconds left.
                        int secondsLeft = (durationTicks - ticksElapsed) / 20;
                        if (secondsLeft > 0 && secondsLeft % 15 == 0) {
                            broadcastMessage(ChatColor.YELLOW + "\u26a0\ufe0f " + secondsLeft + " seconds left of meteor storm! \u26a0\ufe0f");
                        }
                        
                        // The growl plays at every 80-tick mark the clock lands on, whether or not
                        // a countdown message was sent.
                        world.playSound(dragonLocation, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.5f, 0.7f);
                    }
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not spawn meteor: " + e.getMessage());
                }
                
                // Each run comes intervalTicks after the last, so the storm ends after its
                // announced seconds.
                ticksElapsed += intervalTicks;
            }
        }.runTaskTimer(plugin, 0L, configManager.getMeteorRainInterval());
    }
    
    /**
     * Draws fire, lava, smoke and spark particles at the meteor every tick until it is dead or
     * invalid. It uses the same by-name particle lookup with FIREWORK and FLAME as fallbacks.
     */
    private void createMeteorTrail(Fireball meteor) {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (meteor.isDead() || !meteor.isValid()) {
                    cancel();
                    return;
                }
                
                try {
                    Location meteorLoc = meteor.getLocation();
                    World world = meteorLoc.getWorld();
                    
                    if (world != null) {
                        // Intense fire trail
                        world.spawnParticle(Particle.FLAME, meteorLoc, 25, 0.8, 0.8, 0.8, 0.15);
                        world.spawnParticle(Particle.LAVA, meteorLoc, 15, 0.5, 0.5, 0.5, 0);
                        world.spawnParticle(Particle.LARGE_SMOKE, meteorLoc, 20, 0.6, 0.6, 0.6, 0.08);
                        
                        // Magical enhancements
                        try {
                            world.spawnParticle(Particle.valueOf("END_ROD"), meteorLoc, 10, 0.4, 0.4, 0.4, 0.15);
                            world.spawnParticle(Particle.valueOf("SOUL_FIRE_FLAME"), meteorLoc, 8, 0.3, 0.3, 0.3, 0.1);
                        } catch (IllegalArgumentException e) {
                            world.spawnParticle(Particle.FIREWORK, meteorLoc, 10, 0.4, 0.4, 0.4, 0.15);
                            world.spawnParticle(Particle.FLAME, meteorLoc, 8, 0.3, 0.3, 0.3, 0.1);
                        }
                        
                        // Danger effects
                        world.spawnParticle(Particle.EXPLOSION, meteorLoc, 2, 0.2, 0.2, 0.2, 0);
                        world.spawnParticle(Particle.CRIT, meteorLoc, 12, 0.5, 0.5, 0.5, 0.2);
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not create meteor trail: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Every 2 ticks, for at most 100 steps (200 ticks), bends the meteor's velocity toward its
     * ground target. It stops once the meteor is dead, invalid, or within 5 blocks above the
     * target's height.
     */
    private void guideMeteorToGround(Fireball meteor, Location targetGround) {
        new BukkitRunnable() {
            int guidanceTicks = 0;
            final int maxGuidanceTicks = 100; // 100 guidance steps
            
            @Override
            public void run() {
                if (meteor.isDead() || !meteor.isValid() || guidanceTicks >= maxGuidanceTicks) {
                    cancel();
                    return;
                }
                
                try {
                    Location meteorLoc = meteor.getLocation();
                    
                    // Check ground proximity
                    if (meteorLoc.getY() <= targetGround.getY() + 5) {
                        // Meteor is very close to ground, no more guidance needed
                        cancel();
                        return;
                    }
                    
                    // Calculate guidance direction towards target
                    Vector currentVelocity = meteor.getVelocity();
                    Vector toTarget = targetGround.toVector().subtract(meteorLoc.toVector()).normalize();
                    
                    // Gradually adjust trajectory to hit target more accurately
                    Vector guidedVelocity = currentVelocity.multiply(0.7).add(toTarget.multiply(0.3));
                    // Each step keeps 70 percent of the current velocity, adds 30 percent of the
                    // unit vector to the target, and then scales by 1.5. Example: straight down at
                    // speed 1.8 becomes (1.26 + 0.3) × 1.5 = 2.34, so speed grows on every step
                    // while the meteor stays on course.
                    guidedVelocity.multiply(1.5);
                    
                    // Bukkit vectors are changed in place by multiply and add, so the velocity
                    // read above is itself the object that ends up being set back on the meteor.
                    meteor.setVelocity(guidedVelocity);
                    guidanceTicks++;
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not guide meteor: " + e.getMessage());
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
    
    /**
     * Checks the meteor every tick for up to 200 ticks. When it is within 2 blocks above the
     * highest block in its current column, it creates an explosion there with the configured
     * power, fire and block damage, plays effects, removes the meteor and stops. If the meteor is
     * removed or explodes first, the next run finds it dead and cancels.
     */
    private void trackMeteorImpact(Fireball meteor, Location targetGround) {
        new BukkitRunnable() {
            int trackTicks = 0;
            final int maxTrackTicks = 200; // 10 seconds max tracking
            
            @Override
            public void run() {
                if (meteor.isDead() || !meteor.isValid() || trackTicks >= maxTrackTicks) {
                    cancel();
                    return;
                }
                
                try {
                    Location meteorLoc = meteor.getLocation();
                    World world = meteorLoc.getWorld();
                    
                    // Check if meteor is close to ground
                    int groundY = world.getHighestBlockYAt(meteorLoc.getBlockX(), meteorLoc.getBlockZ());
                    
                    // Ground height comes from the meteor's current column rather than the planned
                    // target, so a meteor that drifted still explodes where it actually comes
                    // down.
                    if (meteorLoc.getY() <= groundY + 2) {
                        // Meteor is impacting ground - create massive explosion
                        Location groundImpact = new Location(world, meteorLoc.getX(), groundY, meteorLoc.getZ());
                        
                        // Massive ground explosion
                        world.createExplosion(groundImpact, configManager.getMeteorExplosionPower(), true, true);
                        
                        // Additional ground effects
                        world.spawnParticle(Particle.EXPLOSION_EMITTER, groundImpact, 3, 1, 1, 1, 0);
                        world.spawnParticle(Particle.LAVA, groundImpact, 20, 2, 2, 2, 0);
                        world.spawnParticle(Particle.FLAME, groundImpact, 40, 3, 3, 3, 0.2);
                        
                        // Ground shockwave effect
                        world.playSound(groundImpact, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.5f);
                        world.playSound(groundImpact, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 0.8f);
                        
                        meteor.remove();
                        // Removing the meteor right after the custom explosion keeps the tracker
                        // from firing a second explosion for the same meteor.
                        cancel();
                        return;
                    }
                    
                    trackTicks++;
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not track meteor impact: " + e.getMessage());
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Marks a meteor's landing point with a ring of particles of radius 3 and a lava puff above
     * its centre. It runs every 2 ticks for 60 runs, which is 120 ticks (6 seconds), whether or
     * not the meteor has landed.
     */
    private void createGroundWarning(Location groundTarget) {
        new BukkitRunnable() {
            int warningTicks = 0;
            final int maxWarningTicks = 60; // 6 seconds warning
            
            @Override
            public void run() {
                if (warningTicks >= maxWarningTicks) {
                    cancel();
                    return;
                }
                
                try {
                    World world = groundTarget.getWorld();
                    if (world != null) {
                        // Create red warning circles on ground
                        for (int i = 0; i < 360; i += 30) {
                            // The loop steps through 0 to 330 degrees in 30-degree steps, so the
                            // ring has 12 points, half a block above the ground height.
                            double angle = Math.toRadians(i);
                            double x = groundTarget.getX() + Math.cos(angle) * 3;
                            double z = groundTarget.getZ() + Math.sin(angle) * 3;
                            Location particleLoc = new Location(world, x, groundTarget.getY() + 0.5, z);
                            
                            // Warning particles
                            world.spawnParticle(Particle.FLAME, particleLoc, 2, 0.1, 0.1, 0.1, 0);
                            world.spawnParticle(Particle.SMOKE, particleLoc, 1, 0.1, 0.1, 0.1, 0);
                        }
                        
                        // Central warning effect
                        world.spawnParticle(Particle.LAVA, groundTarget.clone().add(0, 1, 0), 3, 0.5, 0.5, 0.5, 0);
                        
                        // Warning sound
                        if (warningTicks % 20 == 0) { // Every 2 seconds
                            // The counter advances once per 2-tick run, so every 20 runs is 40
                            // ticks, which means a bass note every 2 seconds starting on the first
                            // run.
                            world.playSound(groundTarget, Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
                        }
                    }
                    
                    warningTicks++;
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not create ground warning: " + e.getMessage());
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
    
    /**
     * Does nothing when continuous lightning is disabled. Otherwise a timer starts 200 ticks (10
     * seconds) later and repeats every configured interval in seconds times 20 ticks until the
     * dragon dies. Each run schedules the configured number of strikes, each after its own random
     * delay.
     */
    private void startContinuousLightning(EnderDragon dragon) {
        if (!configManager.isContinuousLightningEnabled()) {
            return;
        }
        
        new BukkitRunnable() {
            @Override
            public void run() {
                if (dragon.isDead() || !dragon.isValid()) {
                    cancel();
                    return;
                }
                
                try {
                    Location dragonLoc = dragon.getLocation();
                    World world = dragon.getWorld();
                    
                    // Random lightning effect message
                    if (Math.random() < 0.7) { // 70% chance to show message
                        // About 70 percent of runs try to announce the thunder, and
                        // broadcastMessage still drops a repeat sent within 5 seconds of the last
                        // one.
                        broadcastMessage(ChatColor.YELLOW + "\u26a1 Sky is gathering with thunderclouds! \u26a1");
                    }
                    
                    // Create lightning around the dragon
                    int lightningStrikes = configManager.getContinuousLightningCount();
                    // Strikes fall in a square extending the configured radius to each side of the
                    // dragon's current x and z, 20 blocks below its height.
                    double radius = configManager.getContinuousLightningRadius();
                    
                    for (int i = 0; i < lightningStrikes; i++) {
                        // Create random position below the dragon
                        double randomX = dragonLoc.getX() + (Math.random() - 0.5) * radius * 2;
                        double randomZ = dragonLoc.getZ() + (Math.random() - 0.5) * radius * 2;
                        double y = dragonLoc.getY() - 20;
                        
                        Location lightningLoc = new Location(world, randomX, y, randomZ);
                        
                        // Check if the position is valid
                        if (lightningLoc.getY() < 0) {
                            // Example: a dragon at height 15 gives 15 - 20 = -5, which is raised
                            // to height 1.
                            lightningLoc.setY(1);
                        }
                        
                        // Create lightning effect or real lightning
                        // The world and the point are captured now. The choice between real and
                        // visual-only lightning is read from config when the strike fires, not
                        // when it is planned.
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                try {
                                    // Choose between real lightning or lightning effect based on config
                                    if (configManager.isContinuousLightningRealDamage()) {
                                        // Create REAL lightning strike
                                        world.strikeLightning(lightningLoc);
                                    } else {
                                        // Create lightning effect (visual only)
                                        world.strikeLightningEffect(lightningLoc);
                                    }
                                    
                                    // Lightning sound
                                    world.playSound(lightningLoc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.0f, 1.0f);
                                    
                                    // Lightning particles for both types
                                    world.spawnParticle(Particle.EXPLOSION, lightningLoc, 5, 2, 2, 2);
                                    try {
                                        // Arguments are evaluated left to right, so when valueOf
                                        // throws, add has not run yet. The fallback then also
                                        // spawns 5 blocks above the strike point. add changes the
                                        // captured location in place, which is read only once by
                                        // this single-run task.
                                        world.spawnParticle(Particle.valueOf("ELECTRIC_SPARK"), lightningLoc.add(0, 5, 0), 20, 3, 8, 3);
                                    } catch (IllegalArgumentException e) {
                                        world.spawnParticle(Particle.FIREWORK, lightningLoc.add(0, 5, 0), 20, 3, 8, 3);
                                    }
                                    
                                } catch (Exception e) {
                                    // A failed strike is logged inside its own delayed task, so it
                                    // does not stop the other strikes of the same run or later
                                    // runs.
                                    plugin.getLogger().warning("Could not strike continuous lightning: " + e.getMessage());
                                }
                            }
                        }.runTaskLater(plugin, (long)(Math.random() * 40)); // Random delay
                    }
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not execute continuous lightning: " + e.getMessage());
                }
            }
        }.runTaskTimer(plugin, 200L, configManager.getContinuousLightningInterval() * 20L); // Start after 10 seconds
    }
    
    /**
     * Runs once, from enhanceDragonForPhaseTwo. After one announcement, it places one help chest
     * for each player in the dragon's world within the configured range.
     */
    private void dropHelpChests(EnderDragon dragon) {
        if (!configManager.isHelpChestsEnabled()) {
            return;
        }
        
        broadcastMessage(ChatColor.GREEN + "\ud83d\udce6 Dragon is furious! Help chests are falling from the sky! \ud83d\udce6");
        
        // Drop chests near players within configured range
        for (Player player : dragon.getWorld().getPlayers()) {
            if (player.getLocation().distance(dragon.getLocation()) <= configManager.getHelpChestRange()) {
                // Each chest's position is chosen now, but the chest is placed 20 ticks later
                // inside createHelpChestForPlayer.
                createHelpChestForPlayer(player, dragon);
            }
        }
    }
    
    /**
     * Picks a random point near the player 10 blocks above their feet and finds ground below it.
     * After 20 ticks it places a chest there with an obsidian base and glowstone around it, fills
     * it for this player and tells them its block coordinates. Failures while picking the spot and
     * while placing are logged separately.
     */
    private void createHelpChestForPlayer(Player player, EnderDragon dragon) {
        try {
            Location playerLoc = player.getLocation();
            World world = playerLoc.getWorld();
            
            // Find safe ground location near player
            double radius = configManager.getHelpChestSpawnRadius();
            // The offset is up to the configured radius to either side on x and z. Example: radius
            // 8 gives offsets in [-8, 8).
            double randomX = playerLoc.getX() + (Math.random() - 0.5) * radius * 2;
            double randomZ = playerLoc.getZ() + (Math.random() - 0.5) * radius * 2;
            double y = playerLoc.getY() + 10; // Start from sky
            
            Location chestDropLoc = new Location(world, randomX, y, randomZ);
            
            // Find safe ground
            Location groundLoc = findSafeGroundLocation(chestDropLoc);
            
            // Place the chest after a short delay
            new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        // Place chest
                        Block chestBlock = groundLoc.getBlock();
                        // Whatever block is at the chosen spot is replaced by the chest. Because
                        // the spot is found 20 ticks earlier, terrain changes in between are not
                        // checked.
                        chestBlock.setType(Material.CHEST);
                        
                        // Create explosion-proof obsidian base
                        createExplosionProofArea(groundLoc);
                        
                        // Add lighting around chest
                        createChestLighting(groundLoc);
                        
                        // Fill chest with enhanced items
                        if (chestBlock.getState() instanceof Chest) {
                            // The instanceof check guards the cast in case the block did not end
                            // up as a chest.
                            Chest chest = (Chest) chestBlock.getState();
                            chest.setCustomName(ChatColor.GOLD + "\ud83d\udce6 " + player.getName() + "'s Enhanced Chest");
                            // The state is a copy, so the name reaches the placed chest only on
                            // update.
                            chest.update();
                            // The chest's inventory is filled after update, and only the custom
                            // name depends on that update.
                            fillEnhancedHelpChest(chest.getInventory(), player);
                        }
                        
                        // Visual effects
                        world.spawnParticle(Particle.FIREWORK, groundLoc, 30, 2, 3, 2);
                        world.spawnParticle(Particle.HAPPY_VILLAGER, groundLoc, 20, 1, 1, 1);
                        // The chest message at the end gives block coordinates, which round the
                        // fractional x and z of the chosen spot down.
                        world.spawnParticle(Particle.END_ROD, groundLoc, 15, 2, 2, 2);
                        
                        // Bright celebratory sound
                        world.playSound(groundLoc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
                        world.playSound(groundLoc, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.2f);
                        
                        // Notify player
                        player.sendMessage(ChatColor.GOLD + "\ud83d\udce6 Your enhanced glowing chest has arrived at " + 
                                         groundLoc.getBlockX() + ", " + groundLoc.getBlockY() + ", " + groundLoc.getBlockZ() + "!");
                        player.sendMessage(ChatColor.YELLOW + "\ud83d\udee1\ufe0f Chest is protected from explosions and illuminated!");
                        
                    } catch (Exception e) {
                        plugin.getLogger().warning("Could not create help chest: " + e.getMessage());
                    }
                }
            }.runTaskLater(plugin, 20L); // 1 second delay for dramatic effect
            
        } catch (Exception e) {
            plugin.getLogger().warning("Could not create help chest for player: " + e.getMessage());
        }
    }
    
    /**
     * Scans down one block at a time from the start height to height 1. It returns the position
     * just above the first solid block that has plain AIR over it, keeping the fractional x and z.
     * When nothing matches it returns the start point unchanged. Example: starting at 74 with
     * solid ground at 63 and air at 64 gives height 64.
     */
    private Location findSafeGroundLocation(Location startLoc) {
        // Find solid ground below the start location
        Location checkLoc = startLoc.clone();
        
        for (int y = (int)startLoc.getY(); y > 0; y--) {
            checkLoc.setY(y);
            Block block = checkLoc.getBlock();
            Block above = checkLoc.clone().add(0, 1, 0).getBlock();
            
            // Only Material.AIR counts as open space above, so a solid block with any other block
            // type over it is passed by.
            if (block.getType().isSolid() && above.getType() == Material.AIR) {
                return checkLoc.clone().add(0, 1, 0);
            }
        }
        
        // Fallback
        return startLoc;
    }
    
    /**
     * Turns the two layers directly below the chest, a 3 by 3 area at one and two blocks down (18
     * blocks), into obsidian. Only AIR, STONE and END_STONE are replaced, and any other block is
     * left as it is.
     */
    private void createExplosionProofArea(Location chestLoc) {
        World world = chestLoc.getWorld();
        if (world == null) return;
        
        // Create obsidian base around chest (3x3 area)
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = -2; y <= -1; y++) {
                    Location protectionLoc = chestLoc.clone().add(x, y, z);
                    Block block = protectionLoc.getBlock();
                    if (block.getType() == Material.AIR || block.getType() == Material.STONE || 
                        block.getType() == Material.END_STONE) {
                        block.setType(Material.OBSIDIAN);
                    }
                }
            }
        }
    }
    
    /**
     * Puts glowstone two blocks east, west, south and north of the chest at one block up, and one
     * more three blocks straight above. Each spot is filled only if it is plain AIR, so existing
     * blocks are never overwritten.
     */
    private void createChestLighting(Location chestLoc) {
        World world = chestLoc.getWorld();
        if (world == null) return;
        
        // Place glowstone around chest for better visibility
        Location[] lightLocations = {
            chestLoc.clone().add(2, 1, 0),   // East
            chestLoc.clone().add(-2, 1, 0),  // West
            chestLoc.clone().add(0, 1, 2),   // South
            chestLoc.clone().add(0, 1, -2),  // North
            chestLoc.clone().add(0, 3, 0)    // Above
        };
        
        for (Location lightLoc : lightLocations) {
            Block lightBlock = lightLoc.getBlock();
            if (lightBlock.getType() == Material.AIR) {
                lightBlock.setType(Material.GLOWSTONE);
            }
        }
        
        // Add visual beacon effect
        world.spawnParticle(Particle.END_ROD, chestLoc.clone().add(0, 2, 0), 10, 1, 1, 1, 0.02);
    }
    
    /**
     * Empties the inventory and then adds the item groups whose config switches are on: weapons,
     * armor, food and potions, and utility items. Any exception stops the filling and is logged,
     * so the items added before it stay in the chest.
     */
    private void fillEnhancedHelpChest(Inventory inventory, Player player) {
        try {
            // Clear chest first
            inventory.clear();
            
            if (configManager.isHelpChestWeaponsEnabled()) {
                // Enhanced Fighter Sword
                ItemStack sword = new ItemStack(Material.NETHERITE_SWORD);
                ItemMeta swordMeta = sword.getItemMeta();
                swordMeta.setDisplayName(ChatColor.GOLD + "\u2694\ufe0f Enhanced Dragon Fighter Sword");
                swordMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Sword specially enhanced for fighting dragons",
                    ChatColor.YELLOW + "\u2726 Sharpness V",
                    ChatColor.YELLOW + "\u2726 Unbreaking III", 
                    ChatColor.YELLOW + "\u2726 Mending I",
                    ChatColor.RED + "\ud83d\udd25 Extra damage against dragons"
                ));
                // The true flag lets addEnchant go past the usual level limits and item
                // restrictions. Fire Aspect II is added even though the lore lists only three
                // enchantments.
                swordMeta.addEnchant(Enchantment.SHARPNESS, 5, true);
                swordMeta.addEnchant(Enchantment.UNBREAKING, 3, true);
                swordMeta.addEnchant(Enchantment.MENDING, 1, true);
                swordMeta.addEnchant(Enchantment.FIRE_ASPECT, 2, true);
                sword.setItemMeta(swordMeta);
                inventory.addItem(sword);
                
                // Legendary Bow
                ItemStack bow = new ItemStack(Material.BOW);
                ItemMeta bowMeta = bow.getItemMeta();
                bowMeta.setDisplayName(ChatColor.AQUA + "\ud83c\udff9 Legendary Dragon Hunter Bow");
                bowMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Advanced bow for hunting dragons",
                    ChatColor.YELLOW + "\u2726 Power V",
                    ChatColor.YELLOW + "\u2726 Infinity I",
                    ChatColor.YELLOW + "\u2726 Unbreaking III",
                    ChatColor.AQUA + "\ud83c\udfaf Perfect accuracy"
                ));
                bowMeta.addEnchant(Enchantment.POWER, 5, true);
                bowMeta.addEnchant(Enchantment.INFINITY, 1, true);
                bowMeta.addEnchant(Enchantment.UNBREAKING, 3, true);
                bowMeta.addEnchant(Enchantment.PUNCH, 2, true);
                bow.setItemMeta(bowMeta);
                inventory.addItem(bow);
                
                // More arrows
                inventory.addItem(new ItemStack(Material.ARROW, 64));
                inventory.addItem(new ItemStack(Material.SPECTRAL_ARROW, 32));
            }
            
            if (configManager.isHelpChestArmorEnabled()) {
                // Enhanced Netherite Armor
                ItemStack helmet = new ItemStack(Material.NETHERITE_HELMET);
                ItemMeta helmetMeta = helmet.getItemMeta();
                helmetMeta.setDisplayName(ChatColor.DARK_PURPLE + "\ud83d\udc51 Enhanced Dragon Warrior Helmet");
                helmetMeta.addEnchant(Enchantment.PROTECTION, 4, true);
                helmetMeta.addEnchant(Enchantment.UNBREAKING, 3, true);
                helmetMeta.addEnchant(Enchantment.MENDING, 1, true);
                helmetMeta.addEnchant(Enchantment.RESPIRATION, 3, true);
                helmet.setItemMeta(helmetMeta);
                inventory.addItem(helmet);
                
                ItemStack chestplate = new ItemStack(Material.NETHERITE_CHESTPLATE);
                ItemMeta chestMeta = chestplate.getItemMeta();
                chestMeta.setDisplayName(ChatColor.DARK_PURPLE + "\ud83d\udee1\ufe0f Enhanced Dragon Warrior Armor");
                chestMeta.addEnchant(Enchantment.PROTECTION, 4, true);
                chestMeta.addEnchant(Enchantment.UNBREAKING, 3, true);
                chestMeta.addEnchant(Enchantment.MENDING, 1, true);
                chestplate.setItemMeta(chestMeta);
                inventory.addItem(chestplate);
            }
            
            if (configManager.isHelpChestFoodEnabled()) {
                // Enhanced food and healing potions
                inventory.addItem(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 5));
                inventory.addItem(new ItemStack(Material.COOKED_BEEF, 64));
                
                // Powerful Instant Healing potion
                ItemStack healingPotion = new ItemStack(Material.POTION, 8);
                PotionMeta healingMeta = (PotionMeta) healingPotion.getItemMeta();
                // Amplifier 1 on Instant Health is level II, and a duration of 1 tick is enough
                // for an instant effect. The true flag overwrites any effect of the same type
                // already on the meta.
                healingMeta.addCustomEffect(new PotionEffect(PotionEffectType.INSTANT_HEALTH, 1, 1), true);
                healingMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "\ud83d\udc96 Powerful Instant Healing");
                healingMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Instant healing with doubled power",
                    ChatColor.RED + "\u2764\ufe0f +8 instant hearts"
                ));
                healingPotion.setItemMeta(healingMeta);
                inventory.addItem(healingPotion);
                
                // Enhanced Strength potion
                ItemStack strengthPotion = new ItemStack(Material.POTION, 5);
                PotionMeta strengthMeta = (PotionMeta) strengthPotion.getItemMeta();
                // 9600 ticks is 8 minutes for Strength II here and Speed II below; 2400 ticks is 2
                // minutes for the regeneration potion.
                strengthMeta.addCustomEffect(new PotionEffect(PotionEffectType.STRENGTH, 9600, 1), true);
                strengthMeta.setDisplayName(ChatColor.RED + "\ud83d\udcaa Superior Strength");
                strengthMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Extraordinary strength for fighting dragons",
                    ChatColor.RED + "\u26a1 +6 extra damage"
                ));
                strengthPotion.setItemMeta(strengthMeta);
                inventory.addItem(strengthPotion);
                
                // Enhanced Speed potion
                ItemStack speedPotion = new ItemStack(Material.POTION, 3);
                PotionMeta speedMeta = (PotionMeta) speedPotion.getItemMeta();
                speedMeta.addCustomEffect(new PotionEffect(PotionEffectType.SPEED, 9600, 1), true);
                speedMeta.setDisplayName(ChatColor.AQUA + "\ud83c\udfc3 Superior Speed");
                speedMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Extraordinary speed to escape attacks",
                    ChatColor.AQUA + "\ud83d\udca8 +40% movement speed"
                ));
                speedPotion.setItemMeta(speedMeta);
                inventory.addItem(speedPotion);
                
                // Powerful Regeneration potion
                ItemStack regenPotion = new ItemStack(Material.POTION, 3);
                PotionMeta regenMeta = (PotionMeta) regenPotion.getItemMeta();
                regenMeta.addCustomEffect(new PotionEffect(PotionEffectType.REGENERATION, 2400, 1), true);
                regenMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "\ud83c\udf38 Powerful Regeneration");
                regenMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Continuous and powerful health regeneration",
                    ChatColor.LIGHT_PURPLE + "\ud83d\udc97 Fast gradual healing"
                ));
                regenPotion.setItemMeta(regenMeta);
                inventory.addItem(regenPotion);
                
                // Fire Resistance potion
                ItemStack fireResPotion = new ItemStack(Material.POTION, 3);
                PotionMeta fireResMeta = (PotionMeta) fireResPotion.getItemMeta();
                fireResMeta.addCustomEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 9600, 0), true);
                fireResMeta.setDisplayName(ChatColor.GOLD + "\ud83d\udd25 Fire Resistance");
                fireResMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Complete protection from dragon fire",
                    ChatColor.GOLD + "\ud83d\udee1\ufe0f Immunity against fire"
                ));
                fireResPotion.setItemMeta(fireResMeta);
                inventory.addItem(fireResPotion);
            }
            
            if (configManager.isHelpChestUtilityEnabled()) {
                // Utility items
                inventory.addItem(new ItemStack(Material.OBSIDIAN, 32));
                inventory.addItem(new ItemStack(Material.SCAFFOLDING, 64));
                
                // Enhanced pickaxe
                ItemStack pickaxe = new ItemStack(Material.NETHERITE_PICKAXE);
                ItemMeta pickMeta = pickaxe.getItemMeta();
                pickMeta.setDisplayName(ChatColor.YELLOW + "\u26cf\ufe0f Enhanced Warrior Pickaxe");
                pickMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Enhanced pickaxe for breaking blocks quickly",
                    ChatColor.YELLOW + "\u26a1 Efficiency V"
                ));
                pickMeta.addEnchant(Enchantment.EFFICIENCY, 5, true);
                pickMeta.addEnchant(Enchantment.UNBREAKING, 3, true);
                pickMeta.addEnchant(Enchantment.MENDING, 1, true);
                pickaxe.setItemMeta(pickMeta);
                inventory.addItem(pickaxe);
                
                // Teleport and escape tools
                inventory.addItem(new ItemStack(Material.ENDER_PEARL, 16));
                inventory.addItem(new ItemStack(Material.TOTEM_OF_UNDYING, 2));
                inventory.addItem(new ItemStack(Material.EXPERIENCE_BOTTLE, 16));
            }
            
        } catch (Exception e) {
            plugin.getLogger().warning("Could not fill enhanced help chest: " + e.getMessage());
        }
    }
    
    /**
     * Announces the hand-out, then gives each player within the configured reward range one stack
     * of the configured size, named so that onPlayerInteract will recognize it. The stack goes
     * into a free slot, or is dropped at the player's feet when there is none. Effects follow
     * around each player and the dragon.
     */
    private void giveFireChargesToPlayers(EnderDragon dragon) {
        broadcastMessage(ChatColor.RED + "\ud83d\udd25 Dragon is weakening! Magical Fire Charges appear in your inventory! \ud83d\udd25");
        broadcastMessage(ChatColor.YELLOW + "\ud83d\udca1 Use them to attack the dragon with doubled power!");
        
        for (Player player : dragon.getWorld().getPlayers()) {
            if (player.getLocation().distance(dragon.getLocation()) <= configManager.getFireChargeRewardRange()) {
                try {
                    // Create super powerful magical fire charge
                    ItemStack fireCharge = new ItemStack(Material.FIRE_CHARGE, configManager.getFireChargeAmount());
                    ItemMeta fireChargeMeta = fireCharge.getItemMeta();
                    // This display name has to keep containing the phrase onPlayerInteract looks
                    // for, or the handed-out charges cannot be thrown.
                    fireChargeMeta.setDisplayName(ChatColor.GOLD + "\ud83d\udd25 Dragon's Magical Fire Charge");
                    fireChargeMeta.setLore(Arrays.asList(
                        ChatColor.GRAY + "Enhanced fire charge specially for fighting dragons",
                        ChatColor.RED + "\u26a1 Doubled damage against dragons",
                        ChatColor.YELLOW + "\ud83c\udfaf Right-click to throw",
                        ChatColor.GOLD + "\ud83d\udca5 Powerful explosion on impact"
                    ));
                    fireCharge.setItemMeta(fireChargeMeta);
                    
                    // Check if player has inventory space
                    if (player.getInventory().firstEmpty() != -1) {
                        // firstEmpty returns -1 only when no slot is empty, so this branch runs
                        // whenever at least one empty slot exists.
                        player.getInventory().addItem(fireCharge);
                    } else {
                        // Drop near player if inventory is full
                        player.getWorld().dropItemNaturally(player.getLocation(), fireCharge);
                        player.sendMessage(ChatColor.YELLOW + "\ud83d\udce6 Your inventory is full! Fire Charges dropped beside you!");
                    }
                    
                    // Magical effects for player
                    player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 20, 1, 2, 1);
                    player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation(), 10, 1, 1, 1);
                    
                    // Celebratory sound
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                    player.playSound(player.getLocation(), Sound.ENTITY_BLAZE_AMBIENT, 1.0f, 1.5f);
                    
                    // The amount is read from config again for the message, so it matches the
                    // stack only while the setting is unchanged during the hand-out.
                    player.sendMessage(ChatColor.GOLD + "\ud83d\udd25 You received " + configManager.getFireChargeAmount() + " magical Fire Charges!");
                    player.sendMessage(ChatColor.YELLOW + "\ud83d\udca1 Use them by right-clicking to attack the dragon!");
                    
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not give fire charges to player: " + e.getMessage());
                }
            }
        }
        
        // Magical effects for the dragon
        Location dragonLoc = dragon.getLocation();
        World world = dragonLoc.getWorld();
        
        try {
            world.spawnParticle(Particle.EXPLOSION, dragonLoc, 20, 10, 5, 10);
            world.spawnParticle(Particle.FLAME, dragonLoc, 50, 15, 8, 15);
            world.spawnParticle(Particle.LAVA, dragonLoc, 30, 12, 6, 12);
            world.playSound(dragonLoc, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.8f);
            world.playSound(dragonLoc, Sound.ENTITY_ENDER_DRAGON_HURT, 2.0f, 0.7f);
            world.playSound(dragonLoc, Sound.ENTITY_BLAZE_DEATH, 1.5f, 0.5f);
        } catch (Exception e) {
            plugin.getLogger().warning("Could not create fire charge effects: " + e.getMessage());
        }
    }
    
    /**
     * Sends a message to every online player whose world is an End environment, in any such world.
     * A message whose first 20 characters match one sent less than 5000 ms earlier is dropped
     * without sending. The send time is stored only when the message is actually sent, so dropped
     * repeats do not extend the window.
     */
    private void broadcastMessage(String message) {
        long currentTime = System.currentTimeMillis();
        // Color codes count toward the 20 characters, two each. Two messages with the same color
        // and opening text share a key, and the second one within 5 seconds is dropped. Example:
        // two repeated ChatColor.DARK_RED lines. Messages shorter than 20 characters use their
        // whole text as the key.
        String messageKey = message.substring(0, Math.min(20, message.length())); // Use first 20 characters as key
        
        // Check if this message was recently sent (every 5 seconds)
        Long lastSent = lastMessageTime.get(messageKey);
        if (lastSent == null || currentTime - lastSent > 5000) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The environment is checked rather than a specific world, so players in any
                // End-type world get the message, even far from the dragon.
                if (player.getWorld().getEnvironment() == World.Environment.THE_END) {
                    player.sendMessage(message);
                }
            }
            lastMessageTime.put(messageKey, currentTime);
        }
    }
}
