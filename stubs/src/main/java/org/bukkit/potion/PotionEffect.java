// Stand-in for the Bukkit API of a Minecraft server: an effect with its duration in ticks and its amplifier (0 is
// level I).
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /**
     * The same effect one tick later, as the server counts it down.
     */
    public PotionEffect tick() {
        // Bukkit's PotionEffect has no such method; here an effect lasting Integer.MAX_VALUE never
        // counts down.
        return duration == Integer.MAX_VALUE ? this : new PotionEffect(type, duration - 1, amplifier, ambient, particles);
    }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1) + (duration == Integer.MAX_VALUE ? " (infinite)" : " (" + duration + " ticks)");
    }
}
