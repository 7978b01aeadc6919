/*
 * Bootstraps the plugin. On enable it first builds the shared Utils, then checks for WorldGuard,
 * for an economy plugin and for a valid config, in that order. At the first check that fails it
 * disables itself and returns. Only after all three pass are the command executor and event
 * listeners created. The getters then hand these helpers to the rest of the plugin.
 */
package galnenix.smoothplot;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class SmoothPlot extends JavaPlugin {

    private Logger log = null;
    private ConfigHelper config = null;
    private WorldGuardHelper worldGuardHelper = null;
    private EconomyHelper economyHelper = null;
    private Utils utils = null;

    private Commands cmdExecutor = null;

    @Override
    public void onEnable() {

        // Initialize stuff before loading anything else
        log = getLogger();
        // Utils only stores the plugin reference here, and its config lookups happen at call time,
        // after the config has been loaded.
        utils = new Utils(this);

        // Is WorldGuard present on server?
        worldGuardHelper = new WorldGuardHelper(this);
        if (worldGuardHelper.getWorldGuardPlugin() == null) {

            log.severe(ChatColor.RED + "WorldGuard plugin not found! SmoothPlot will be disabled!");

            // Returning right after disabling leaves the later fields null.
            getPluginLoader().disablePlugin(this);
            return;
        }

        // Is there an economy plugin present on server?
        economyHelper = new EconomyHelper(this);

        if (!economyHelper.isEconomyPluginAvailable()) {

            log.severe(ChatColor.RED + "Economy plugin not found! SmoothPlot will be disabled!");

            getPluginLoader().disablePlugin(this);
            return;
        }

        // Load configuration, prepare plot data
        config = new ConfigHelper(this);

        if (!config.isValid()) {

            log.severe(ChatColor.RED + "Config file lacks basic informations. SmoothPlot will be disabled!");

            getPluginLoader().disablePlugin(this);
            return;
        }

        // Register command executor
        cmdExecutor = new Commands(this);
        // getCommand returns null when the command is not declared in the plugin description.
        PluginCommand smoothPlotCommand = getCommand("smoothplot");
        smoothPlotCommand.setExecutor(cmdExecutor);

        // Prefixes the declared usage text with yellow colour.
        smoothPlotCommand.setUsage(ChatColor.YELLOW + smoothPlotCommand.getUsage());

        // Register events listener
        new Listeners(this);

        // Print version info to console
        log.info("SmoothPlot v" + getDescription().getVersion() + " has been enabled!");
        // Any version string containing the letter b is treated as a beta build.
        if (getDescription().getVersion().contains("b")) {
            log.info("This is BETA BUILD version! Bugs are possible, if you find any please leave me a comment at http://dev.bukkit.org/bukkit-plugins/smoothplot/");
        }

    }

    @Override
    public void onDisable() {
        log.info("SmoothPlot has been disabled!");
    }

    /**
     * Each getter returns null if onEnable stopped before the matching step.
     */
    public WorldGuardHelper getWorldGuardHelper() {
        return worldGuardHelper;
    }

    public ConfigHelper getConfigHelper() {
        return config;
    }

    public EconomyHelper getEconomyHelper() {
        return economyHelper;
    }

    public Utils getUtils() {
        return utils;
    }

}
