// Stand-in for the Bukkit server API (org.bukkit.block.Block): a block of the in-memory world, holding a sign's lines.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        lines = new String[] {"", "", "", ""};
    }

    public Sign getState() {
        return new Sign(lines.clone());
    }

    public void setLines(String[] lines) {
        this.lines = lines.clone();
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() {
        return world;
    }

    /**
     * Always true and drops nothing here; Bukkit drops the block's items and gives false for air.
     */
    public boolean breakNaturally() {
        setType(Material.AIR);
        return true;
    }
}
