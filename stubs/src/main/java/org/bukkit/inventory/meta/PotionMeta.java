// Stand-in for the Bukkit API of a Minecraft server: a potion's meta with its custom effects.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

public class PotionMeta extends ItemMeta {
    private List<PotionEffect> customEffects = new ArrayList<>();

    /**
     * Adds the effect; one of the same type is replaced only when overwrite is true.
     */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (PotionEffect existing : customEffects) {
            if (existing.getType() == effect.getType()) {
                if (!overwrite) {
                    return false;
                }
                // A replaced effect moves to the end of the list here; Bukkit puts the new one in
                // the old one's place.
                customEffects.remove(existing);
                break;
            }
        }
        return customEffects.add(effect);
    }

    @Override
    public String describe() {
        return super.describe() + " " + customEffects;
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.customEffects = new ArrayList<>(customEffects);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && customEffects.equals(((PotionMeta) other).customEffects);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + customEffects.hashCode();
    }
}
