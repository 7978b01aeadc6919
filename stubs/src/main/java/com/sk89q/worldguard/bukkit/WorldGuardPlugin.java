// Stand-in for WorldGuard's plugin (com.sk89q.worldguard.bukkit.WorldGuardPlugin): one region manager per world.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {

    private final Map<String, RegionManager> managers = new HashMap<>();

    public RegionManager getRegionManager(World world) {
        // A new manager starts empty, unlike WorldGuard's, which loads the world's saved regions.
        return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
    }
}
