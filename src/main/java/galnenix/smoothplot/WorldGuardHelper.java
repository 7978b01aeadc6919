/*
 * Wraps WorldGuard for plot handling. It scans blocks around a sign to find a plot's corners, and
 * it creates cuboid regions named from the owner's derived id, the plot type and a slot number.
 * createRegion ties these together: it validates locations and type against the config, takes the
 * first free slot from getFreePlotNumber, sets the owner and an optional parent, then saves the
 * world's region manager. The other methods read the wgPlugin field that the constructor's lookup
 * fills.
 */
package galnenix.smoothplot;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

@SuppressWarnings("deprecation")
public class WorldGuardHelper {

    /**
     * These are the outcomes of createRegion. SuccessButNoParent means the region was added and
     * saved, but the requested parent was missing or could not be set.
     */
    public enum ErrorCode {
        Success,
        WorldGuardNotInitialized,
        LocationsWorldMismatch,
        DisallowedWorld,
        UnknownPlotType,
        MaxPlotsReached,
        PlotWidthLimit,
        NullLocation,
        SuccessButNoParent,
        FailedWithUnknownReason
    }

    private WorldGuardPlugin wgPlugin = null;
    private SmoothPlot smoothPlot = null;

    public WorldGuardHelper(SmoothPlot plugin) {

        smoothPlot = plugin;

        // Called only to fill wgPlugin; the caller checks the result through
        // getWorldGuardPlugin().
        getWorldGuardPlugin();
    }

    /**
     * Returns the cached instance if there is one. Otherwise it looks WorldGuard up by name and
     * caches it only if it is a WorldGuardPlugin. A missing or different plugin gives null and
     * leaves the cache empty, so the next call looks again.
     */
    public WorldGuardPlugin getWorldGuardPlugin() {

        if (wgPlugin != null) {
            return wgPlugin;
        }

        Plugin plugin = smoothPlot.getServer().getPluginManager().getPlugin("WorldGuard");

        if (plugin instanceof WorldGuardPlugin) {
            wgPlugin = (WorldGuardPlugin) plugin;
            return wgPlugin;
        }
        return null;
    }

    /**
     * Returns the lowest slot from 1 to max-per-player whose region name is free in the owner's
     * current world. It returns -1 for a type with no section, and 0 when all slots are taken, the
     * player is offline or max-per-player is 0. Example: with max 3 and slots 1 and 2 used, it
     * returns 3.
     */
    public int getFreePlotNumber(Player owner, String type) {

        int freePlot;

        if (owner.isOnline()) {

            // get plots configuration section for this type of plots
            ConfigurationSection plotType = smoothPlot.getConfigHelper().getPlots().getConfigurationSection(type);

            if (plotType == null) {
                return -1;
            }

            int maxPlots = plotType.getInt("max-per-player");

            for (freePlot = 1; freePlot <= maxPlots; freePlot++) {

                // check if plot selected by freePlot variable exist
                // if not, then it will certainly do for a free plot
                if (!doesRegionExist(getRegionNameFor(owner, type, freePlot), owner.getWorld())) {
                    return freePlot;
                }

            }
        } else {
            smoothPlot.getLogger().severe("Attempted to get offline player's world!");
        }

        return 0;
    }

    /**
     * Returns the first region at the location that lists the given name as an owner and is a
     * plot, or null.
     */
    public ProtectedRegion getPlotAt(Location loc, String owner) {

        ApplicableRegionSet regions = wgPlugin.getRegionManager(loc.getWorld()).getApplicableRegions(loc);

        for (ProtectedRegion region : regions) {

            if (region.getOwners().contains(owner)) {

                // Plot ids have the form id-type-slot. Only ids that split into exactly three
                // parts, with a middle part naming a section under plots, count as plots.
                String[] data = region.getId().split("-");

                if (data.length == 3 && smoothPlot.getConfigHelper().getCustomConfig().getConfigurationSection("plots").getConfigurationSection(data[1]) != null) {
                    return region;
                }

            }

        }

        return null;
    }

    /**
     * Returns the type part of a plot id. It returns an empty string for a null region or an id
     * that does not have three parts. When allowInvalid is false, the type must also pass
     * isPlotDeclarationOkay.
     */
    public String getPlotType(ProtectedRegion region, boolean allowInvalid) {

        if (region != null) {

            String data[] = region.getId().split("-");

            if (data.length == 3) {

                if (allowInvalid) {
                    return data[1];
                } else {
                    if (smoothPlot.getConfigHelper().isPlotDeclarationOkay(data[1])) {
                        return data[1];
                    }
                }

            }

        }

        return "";

    }

    /**
     * Builds names such as <id>-<type>-2. The base 36 id part contains no hyphen, so the
     * three-part split used elsewhere holds as long as the type has none. It returns null when no
     * id could be derived.
     */
    public String getRegionNameFor(Player owner, String type, int id) {

        String iuuid = smoothPlot.getUtils().getInternalUUID(owner);

        if (iuuid == null) {
            return null;
        }

        return iuuid + "-" + type + "-" + id;
    }

    /**
     * Adds the name to the member list and writes it back; the region manager is not saved here.
     */
    public void addRegionMember(ProtectedRegion region, String owner) {
        DefaultDomain domain = region.getMembers();
        domain.addPlayer(owner);
        region.setMembers(domain);
    }

    /**
     * Returns false both when the region is absent and when WorldGuard was not found.
     */
    public boolean doesRegionExist(String name, World world) {

        if (wgPlugin != null) {
            RegionManager regionManager = wgPlugin.getRegionManager(world);
            return (regionManager.getRegion(name) != null);
        } else {
            smoothPlot.getLogger().severe("WorldGuard is not initialized (doesRegionExist() failed)!");
        }

        return false;
    }

    /**
     * Walks along x, then along z, at the sign's height, looking for blocks of the given
     * materials. It returns the max corner then the min corner, or two nulls if no border is found
     * within max-width steps.
     */
    public Location[] getPlotCorners(Location signLoc, String type, List<Material> materials, boolean includeBorder) {

        int maxWidth = smoothPlot.getConfigHelper().getPlots().getConfigurationSection(type).getInt("max-width");

        World world = signLoc.getWorld();

        int borderMax_X = 0;
        int borderMin_X = 0;
        int borderMax_Z = 0;
        int borderMin_Z = 0;

        // Each walk steps in the positive direction first. On hitting a border it records the
        // maximum and turns back past the sign until the next border gives the minimum. maxWidth
        // caps both legs together. Example: with a sign at x 10 and borders at 13 and 5, x 10 to
        // 13 takes 4 steps and 12 back to 5 takes 8 more, so 12 steps in all.
        boolean loopDirection = true;
        int x = signLoc.getBlockX();

        for (int count = 0; count < maxWidth; count++) {

            if (materials.contains(world.getBlockAt(x, signLoc.getBlockY(), signLoc.getBlockZ()).getType())) {

                if (!loopDirection) {

                    borderMin_X = x;
                    break;

                }

                borderMax_X = x;
                loopDirection = false;

            } else if (count == maxWidth - 1) {
                // When reached max iterations and border wasn't found then give up
                // and return array of nulls
                return new Location[] {null, null};
            }

            x = incOrDecValue(x, loopDirection);
        }

        loopDirection = true;
        int z = signLoc.getBlockZ();

        for (int count = 0; count < maxWidth; count++) {

            if (materials.contains(world.getBlockAt(signLoc.getBlockX(), signLoc.getBlockY(), z).getType())) {

                if (!loopDirection) {

                    borderMin_Z = z;
                    break;

                }

                borderMax_Z = z;
                loopDirection = false;

            } else if (count == maxWidth - 1) {
                // When reached max iterations and border wasn't found then give up
                // and return array of nulls
                return new Location[] {null, null};
            }

            z = incOrDecValue(z, loopDirection);

        }

        // Pulls each side in by one so the corners lie just inside the border; 13 and 5 become 12
        // and 6.
        if (!includeBorder) {
            borderMax_X--;
            borderMin_X++;
            borderMax_Z--;
            borderMin_Z++;
        }

        return new Location[] {new Location(world, borderMax_X, signLoc.getBlockY(), borderMax_Z), new Location(world, borderMin_X, signLoc.getBlockY(), borderMin_Z)};
    }

    /**
     * Checks run in this order: WorldGuard, null locations, same world, allowed worlds, declared
     * type, free slot. The first failure returns its code before any region is added.
     */
    public ErrorCode createRegion(Location loc1, Location loc2, Player owner, String type, String parent) {

        if (wgPlugin != null) {

            if (loc1 != null && loc2 != null) {

                if (loc1.getWorld().getName().equals(loc2.getWorld().getName())) {

                    // Check if the world is in the plot type's list of allowed worlds
                    // If not then return DisallowedWorld error code
                    if (smoothPlot.getConfigHelper().getPlotSection(type) != null && !smoothPlot.getConfigHelper().getPlotSection(type).getStringList("allowed-worlds").contains(loc1.getWorld().getName())) {

                        return ErrorCode.DisallowedWorld;
                    }

                    // Get RegionManager for the world of the location
                    RegionManager regionManager = wgPlugin.getRegionManager(loc1.getWorld());

                    // Check if the plot type is declared properly
                    if (!smoothPlot.getConfigHelper().isPlotDeclarationOkay(type)) {
                        return ErrorCode.UnknownPlotType;
                    }

                    ConfigurationSection plotSection = smoothPlot.getConfigHelper().getPlots().getConfigurationSection(type);

                    // Expand region vertically as configured
                    BlockVector bv1 = new BlockVector(loc1.getBlockX(), loc1.getBlockY() + plotSection.getInt("expand-up"), loc1.getBlockZ());
                    BlockVector bv2 = new BlockVector(loc2.getBlockX(), loc2.getBlockY() - plotSection.getInt("expand-down"), loc2.getBlockZ());

                    // Get first free region id (it's a number appended after region name)
                    // It returns 0 when there is no free id and -1 for an unknown plot type
                    int freePlotIndex = getFreePlotNumber(owner, type);

                    // Check if there are any free plot IDs
                    if (freePlotIndex < 1) {
                        return ErrorCode.MaxPlotsReached;
                    }

                    // Create region object
                    ProtectedCuboidRegion region = new ProtectedCuboidRegion(getRegionNameFor(owner, type, freePlotIndex), bv1, bv2);

                    // Set region owners
                    DefaultDomain owners = new DefaultDomain();
                    // Only the owner's name is stored, and that name is what getPlotAt matches
                    // against.
                    owners.addPlayer(owner.getName());
                    region.setOwners(owners);

                    boolean successParent = false;

                    // Sets region parent, if any
                    if (!parent.isEmpty()) {

                        if (regionManager.hasRegion(parent)) {

                            // Set parent
                            try {
                                region.setParent(regionManager.getRegion(parent));
                                successParent = true;
                            } catch (ProtectedRegion.CircularInheritanceException e) {
                                e.printStackTrace();
                            }

                        }

                    } else {
                        successParent = true;
                    }

                    // The region is added before saving, so it stays in the manager even when the
                    // save fails.
                    regionManager.addRegion(region);

                    try {
                        regionManager.save();
                        if (successParent) {
                            return ErrorCode.Success;
                        }
                        return ErrorCode.SuccessButNoParent;
                    } catch (StorageException e) {
                        e.printStackTrace();
                    }

                    return ErrorCode.FailedWithUnknownReason;

                } else {
                    return ErrorCode.LocationsWorldMismatch;
                }

            } else {
                return ErrorCode.NullLocation;
            }

        } else {
            return ErrorCode.WorldGuardNotInitialized;
        }
    }

    /**
     * Steps one block forward or back for the corner scan.
     */
    protected int incOrDecValue(int v, boolean increment) {

        return increment ? v + 1 : v - 1;

    }

}
