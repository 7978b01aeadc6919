// Stand-in for the Bukkit server API (org.bukkit.Material): signs and a few plain blocks for plot borders.
package org.bukkit;

public enum Material {
    AIR, SIGN_POST, WALL_SIGN, STONE, DIRT, COBBLESTONE, GRASS, WOOD, FENCE
}
