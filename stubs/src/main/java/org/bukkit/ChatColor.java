// Stand-in for the Bukkit API of a Minecraft server: chat colour and format codes.
package org.bukkit;

public enum ChatColor {
    RED('c'), GOLD('6'), YELLOW('e'), GREEN('a'), DARK_RED('4'), AQUA('b'),
    LIGHT_PURPLE('d'), DARK_PURPLE('5'), GRAY('7'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * The text without its colour and format codes.
     */
    public static String stripColor(String text) {
        // Strips § and any next character; Bukkit strips only valid codes.
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }
}
