// Stand-in for WorldGuard's com.sk89q.worldguard.protection.managers.RegionManager: the regions of one world,
// kept in memory, so save() has nothing more to write.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public class RegionManager {

    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /**
     * Matches the ID exactly as written, unlike WorldGuard, which ignores case in region IDs.
     */
    public ProtectedRegion getRegion(String id) {
        return regions.get(id);
    }

    public boolean hasRegion(String id) {
        return regions.containsKey(id);
    }

    public void removeRegion(String id) {
        regions.remove(id);
    }

    public Collection<ProtectedRegion> getRegions() {
        return regions.values();
    }

    /**
     * Writes nothing and never throws, unlike WorldGuard's, which stores regions and can fail with
     * StorageException.
     */
    public void save() throws StorageException {
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(location.getBlockX(), location.getBlockY(), location.getBlockZ())) {
                found.add(region);
            }
        }
        return new ApplicableRegionSet(found);
    }
}
