// Stand-in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion: the box between two corners.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.BlockVector;

public class ProtectedCuboidRegion extends ProtectedRegion {

    private final BlockVector min, max;

    public ProtectedCuboidRegion(String id, BlockVector a, BlockVector b) {
        super(id);
        min = new BlockVector(Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ()));
        max = new BlockVector(Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()));
    }

    @Override
    public BlockVector getMinimumPoint() {
        return min;
    }

    @Override
    public BlockVector getMaximumPoint() {
        return max;
    }

    @Override
    public boolean contains(int x, int y, int z) {
        return x >= min.getBlockX() && x <= max.getBlockX() && y >= min.getBlockY() && y <= max.getBlockY()
                && z >= min.getBlockZ() && z <= max.getBlockZ();
    }
}
