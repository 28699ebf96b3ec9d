/*
 * Wraps the plugin's FileConfiguration in typed getters for the dragon fight's tuning values,
 * toggles and messages. The constructor loads the configuration once, and loadConfig can be called
 * again later to re-read the file. Each getter looks up its dotted key on every call instead of
 * caching it, so a reload takes effect on the next call. Each getter also returns a hard-coded
 * fallback when its key is absent.
 */
package com.bribetra;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Configuration Manager
 */
public class ConfigManager {
    
    private final BribeTraPlugin plugin;
    /**
     * Replaced on each loadConfig call; every getter reads only this reference, so it must be
     * refreshed after the plugin re-reads its file.
     */
    private FileConfiguration config;
    
    public ConfigManager(BribeTraPlugin plugin) {
        this.plugin = plugin;
        // Loading in the constructor means the getters never see a null config, even before any
        // reload.
        loadConfig();
    }
    
    public void loadConfig() {
        // reloadConfig re-reads config.yml from the data folder into a new object, so getConfig
        // must be called afterwards; keeping an older reference would return stale values.
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    // Phase Two Settings
    public double getDragonHealth() {
        // A dotted key addresses a nested YAML section, here dragon-health under phase-two; if the
        // key is missing or not a number, 400.0 is returned.
        return config.getDouble("phase-two.dragon-health", 400.0);
    }
    
    public double getDragonSpeed() {
        return config.getDouble("phase-two.dragon-speed", 0.4);
    }
    
    public double getDamageReduction() {
        // No range check is made, so any number in the file, including a negative one, reaches
        // callers unchanged.
        return config.getDouble("phase-two.damage-reduction", 0.80);
    }
    
    public int getSpecialAttackInterval() {
        // A fractional value is cut down by the Number conversion, so 15.7 in the file yields 15.
        return config.getInt("phase-two.special-attack-interval", 15);
    }
    
    // Special Attacks
    public boolean isFireballBarrageEnabled() {
        // The toggles fall back to their default unless the YAML value is a real boolean, so a
        // quoted "false" string still yields true here.
        return config.getBoolean("special-attacks.fireball-barrage", true);
    }
    
    public boolean isLightningStrikeEnabled() {
        return config.getBoolean("special-attacks.lightning-strike", true);
    }
    
    public boolean isPoisonBreathEnabled() {
        return config.getBoolean("special-attacks.poison-breath", true);
    }
    
    public boolean isSummonMinionsEnabled() {
        return config.getBoolean("special-attacks.summon-minions", true);
    }
    
    public int getFireballCount() {
        return config.getInt("special-attacks.fireball-count", 8);
    }
    
    public int getMinionCount() {
        return config.getInt("special-attacks.minion-count", 6);
    }
    
    // Advanced Attacks
    public boolean isEnergyDrainEnabled() {
        return config.getBoolean("special-attacks.energy-drain", true);
    }
    
    public boolean isFrostShockEnabled() {
        return config.getBoolean("special-attacks.frost-shock", true);
    }
    
    public boolean isDarkVortexEnabled() {
        return config.getBoolean("special-attacks.dark-vortex", true);
    }
    
    public int getDarkVortexDuration() {
        return config.getInt("special-attacks.dark-vortex-duration", 100);
    }
    
    public double getDarkVortexRange() {
        return config.getDouble("special-attacks.dark-vortex-range", 25.0);
    }
    
    public double getDarkVortexPullStrength() {
        return config.getDouble("special-attacks.dark-vortex-pull-strength", 0.5);
    }
    
    public double getDarkVortexDamage() {
        return config.getDouble("special-attacks.dark-vortex-damage", 3.0);
    }
    
    public int getFireStormDuration() {
        return config.getInt("special-attacks.fire-storm-duration", 60);
    }
    
    public int getEnergyDrainAmount() {
        return config.getInt("special-attacks.energy-drain-amount", 8);
    }
    
    public double getFrostDamage() {
        return config.getDouble("special-attacks.frost-damage", 4.0);
    }
    
    // Messages
    public String getPhaseTwoStartMessage() {
        // Messages fall back to fixed text with emoji when the key is absent; any non-null value
        // found is returned in its toString form.
        return config.getString("messages.phase-two-start", "⚡ التنين لم يُهزم بعد! ⚡");
    }
    
    public String getDragonRebornMessage() {
        return config.getString("messages.dragon-reborn", "🐉 التنين عاد أقوى من ذي قبل! 🐉");
    }
    
    public String getVictoryMessage() {
        return config.getString("messages.victory", "🎉 تم هزيمة تنين الـ End في المرحلة الثانية! أحسنت! 🎉");
    }
    
    // Area Settings
    public int getMaxAttackRange() {
        return config.getInt("area.max-attack-range", 50);
    }
    
    public int getPoisonRange() {
        return config.getInt("area.poison-range", 30);
    }
    
    // Meteor Rain Settings
    public boolean isMeteorRainEnabled() {
        return config.getBoolean("special-attacks.meteor-rain", true);
    }
    
    public int getMeteorRainCount() {
        return config.getInt("special-attacks.meteor-rain-count", 15);
    }
    
    public double getMeteorRainRadius() {
        return config.getDouble("special-attacks.meteor-rain-radius", 30.0);
    }
    
    public float getMeteorExplosionPower() {
        // Read as a double and narrowed to float, so precision beyond float is lost; the default
        // 3.0 stays exactly 3.0f.
        return (float) config.getDouble("special-attacks.meteor-explosion-power", 3.0);
    }
    
    public int getMeteorRainDuration() {
        return config.getInt("special-attacks.meteor-rain-duration", 30);
    }
    
    public int getMeteorRainInterval() {
        return config.getInt("special-attacks.meteor-rain-interval", 8);
    }
    
    // Meteor Ground Block Settings
    public int getMeteorGroundDuration() {
        return config.getInt("special-attacks.meteor-ground-duration", 12000); // 10 minutes
    }
    
    // Continuous Lightning Settings
    public int getContinuousLightningInterval() {
        return config.getInt("continuous-lightning.interval", 10);
    }
    
    public int getContinuousLightningCount() {
        return config.getInt("continuous-lightning.strikes-per-wave", 3);
    }
    
    public double getContinuousLightningRadius() {
        return config.getDouble("continuous-lightning.radius", 40.0);
    }
    
    public boolean isContinuousLightningRealDamage() {
        // Unlike most toggles here, this one defaults to false, so the setting stays off unless
        // the file turns it on.
        return config.getBoolean("continuous-lightning.real-damage", false);
    }
    
    public boolean isContinuousLightningEnabled() {
        return config.getBoolean("continuous-lightning.enabled", true);
    }
    
    // ========== HELP CHESTS SETTINGS ==========
    
    public boolean isHelpChestsEnabled() {
        // Each help-chest include flag is read on its own; none of those getters consult this
        // switch, so they can report true while help chests are disabled.
        return config.getBoolean("help-chests.enabled", true);
    }
    
    public double getHelpChestRange() {
        return config.getDouble("help-chests.range", 60.0);
    }
    
    public double getHelpChestSpawnRadius() {
        return config.getDouble("help-chests.spawn-radius", 15.0);
    }
    
    public boolean isHelpChestWeaponsEnabled() {
        return config.getBoolean("help-chests.include-weapons", true);
    }
    
    public boolean isHelpChestArmorEnabled() {
        return config.getBoolean("help-chests.include-armor", true);
    }
    
    public boolean isHelpChestFoodEnabled() {
        return config.getBoolean("help-chests.include-food", true);
    }
    
    public boolean isHelpChestUtilityEnabled() {
        return config.getBoolean("help-chests.include-utility", true);
    }
    
    // ========== FIRE CHARGE REWARD SETTINGS ==========
    
    public boolean isFireChargeRewardEnabled() {
        return config.getBoolean("fire-charge-reward.enabled", true);
    }
    
    public double getFireChargeHealthThreshold() {
        // Returned as a plain number with no conversion or bounds; 50.0 is used when the key is
        // absent.
        return config.getDouble("fire-charge-reward.health-threshold", 50.0);
    }
    
    public int getFireChargeAmount() {
        return config.getInt("fire-charge-reward.amount", 10);
    }
    
    public double getFireChargeRewardRange() {
        return config.getDouble("fire-charge-reward.range", 60.0);
    }
}
