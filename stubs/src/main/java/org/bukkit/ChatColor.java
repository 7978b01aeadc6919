// Stand-in for the Bukkit server API (org.bukkit.ChatColor): the colours SmoothPlot uses.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), BLUE('9'), DARK_AQUA('3'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
