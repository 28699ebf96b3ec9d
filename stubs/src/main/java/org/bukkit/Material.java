// Stand-in for the Bukkit API of a Minecraft server: the blocks and items the plugin names.
package org.bukkit;

/**
 * Holds only these constants; Bukkit's Material lists every block and item.
 */
public enum Material {
    AIR(false), STONE(true), END_STONE(true), OBSIDIAN(true), GLOWSTONE(true), CHEST(true),
    FIRE_CHARGE(false), NETHERITE_SWORD(false), BOW(false), ARROW(false), SPECTRAL_ARROW(false),
    NETHERITE_HELMET(false), NETHERITE_CHESTPLATE(false), ENCHANTED_GOLDEN_APPLE(false),
    COOKED_BEEF(false), POTION(false), SCAFFOLDING(false), NETHERITE_PICKAXE(false),
    ENDER_PEARL(false), TOTEM_OF_UNDYING(false), EXPERIENCE_BOTTLE(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
