package galnenix.smoothplot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Class that allows simple configuration methods and retrieving sections of the
 * config (which is generated based on 'defconfig.yml' file).
 */
public class ConfigHelper {

    private SmoothPlot smoothPlot;
    private FileConfiguration customConfig = null;
    private File customConfigFile = null;
    private ConfigurationSection settings;
    private ConfigurationSection plots;
    private ConfigurationSection translation;
    /**
     * Set only by the constructor and by the lazy load in getCustomConfig.
     */
    private boolean valid; // is currently loaded config valid

    // constructor
    public ConfigHelper(SmoothPlot plugin) {
        // set our main object
        smoothPlot = plugin;
        // create missing config files if necessary
        // load config and set valid field
        valid = reloadConfig();
    }

    /**
     * Generate complete, default config file from 'defconfig.yml' available by
     * jar resources.
     */
    protected void generateDefaultConfig() {
        Logger log = smoothPlot.getLogger();
        // The same path that reloadConfig loads from.
        File configFile = new File(smoothPlot.getDataFolder().getPath() + File.separator + "config.yml");
        // Also true when a directory occupies the path. createNewFile then returns false, and the
        // severe message is logged.
        if (!configFile.exists() || !configFile.isFile()) {
            log.warning("Config file not found - generating one based on defconfig.yml!");
            // create new file and copy the default config into it
            try {
                // Copies only into a freshly created file, so an existing config.yml is never
                // overwritten.
                if (configFile.createNewFile()) {
                    try (InputStream defConfigStr = smoothPlot.getResource("defconfig.yml");
                            FileOutputStream out = new FileOutputStream(configFile)) {
                        out.write(defConfigStr.readAllBytes());
                    }
                    log.info("Plugin config file created successfully!");
                } else {
                    log.severe("Could not create plugin config file! Plugin loading will continue, but it might NOT WORK at all!");
                }
            } catch (IOException e) {
                // Failures are only logged. reloadConfig then finds no sections and reports the
                // config as not valid.
                e.printStackTrace();
                log.severe("Could not create plugin config file! Plugin loading will continue, but it might NOT WORK at all!");
            }
        }
    }

    /**
     * Checks if current configuration has been loaded properly.
     *
     * @return true if current configuration has been loaded, false otherwise
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Function that attempts to generate default plugin files in case of
     * absence of them to allow plugin work properly.
     */
    public void generatePluginFiles() {
        // create plugin directory if it doesn't exist
        Logger log = smoothPlot.getLogger();
        File pluginFolder = new File(smoothPlot.getDataFolder().getPath());
        // The data folder must exist before config.yml can be created inside it, so the folder is
        // handled first.
        if (pluginFolder.exists() && pluginFolder.isDirectory()) {
            // plugin folder already exist, call next generation stage
            generateDefaultConfig();
        } else {
            log.warning("Plugin folder does not exist - creating...");
            // plugin folder doesn't exist - we need to create it then
            if (pluginFolder.mkdirs()) {
                log.info("Plugin folder created successfully!");
                generateDefaultConfig();
            } else {
                log.severe("Could not create plugin folder! Plugin loading will continue, but it might NOT WORK at all!");
            }
        }
    }

    /**
     * Returns true if plot by given type has every plot parameter set. It could
     * occur, that some plot parameters aren't set and plugin may have issues.
     *
     * @param type name of plot declaration
     * @return true if every plot parameter is set, false otherwise
     */
    public boolean isPlotDeclarationOkay(String type) {
        // Checks only that the keys are present. A key holding a value of the wrong type still
        // counts. Extra keys are ignored. For example, a type with six of the seven keys returns
        // false.
        ConfigurationSection plot = plots.getConfigurationSection(type);
        if (plot != null) { // plot of given type was found
            Set<String> keys = plot.getKeys(false);
            HashMap<String, Boolean> available = new HashMap<>();
            available.put("max-per-player", false);
            available.put("expand-up", false);
            available.put("expand-down", false);
            available.put("price", false);
            available.put("include-border", false);
            available.put("max-width", false);
            available.put("allowed-worlds", false);
            // Only direct children are listed, so a key nested deeper does not count.
            for (String key : keys) { // add avaliable keys to our little hashmap
                if (available.containsKey(key)) {
                    available.put(key, true);
                }
            }
            for (String name : available.keySet()) { // check if every key has been set
                if (!available.get(name)) { // if not, return false
                    return false;
                }
            }
            return true; // return true if everything is alright
        } else { // given plot type was not found
            return false;
        }
    }

    /**
     * Load (or reload) config from config.yml file.
     *
     * @return true if config has loaded successfully, false otherwise
     *
     */
    public boolean reloadConfig() {
        // Runs first so that the default file exists before loading. The File object is created
        // once and then reused.
        generatePluginFiles();
        if (customConfigFile == null) {
            customConfigFile = new File(smoothPlot.getDataFolder(), "config.yml");
        }
        // Each reload builds a new configuration object. Section references taken before the
        // reload stay attached to the old one.
        customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
        // load sections
        settings = customConfig.getConfigurationSection("settings");
        plots = customConfig.getConfigurationSection("plots");
        translation = customConfig.getConfigurationSection("translation");
        // check status
        if (settings != null && plots != null && translation != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return currently loaded config file.
     *
     * @return current FileConfiguration
     */
    public FileConfiguration getCustomConfig() {
        // The first access triggers a load and also refreshes valid.
        if (customConfig == null) {
            valid = reloadConfig();
        }
        return customConfig;
    }

    /**
     * Save current config to default location (config.yml).
     */
    public void saveCustomConfig() {
        // There is nothing to save before the first load.
        if (customConfig == null || customConfigFile == null) {
            return;
        }
        try {
            getCustomConfig().save(customConfigFile);
        } catch (IOException ex) {
            smoothPlot.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
        }
    }

    /**
     * Returns 'settings' section of the config.
     *
     * @return ConfigurationSection of 'settings' section
     */
    public ConfigurationSection getSettings() {
        return settings;
    }

    /**
     * Returns 'plots' section of the config.
     *
     * @return ConfigurationSection of 'plots' section
     */
    public ConfigurationSection getPlots() {
        return plots;
    }

    /**
     * Returns 'translation' section of the config.
     *
     * @return ConfigurationSection of 'translation' section
     */
    public ConfigurationSection getTranslation() {
        return translation;
    }

    /**
     * Returns section of the config with details of plot type.
     *
     * @param type name of the plot declaration
     * @return ConfigurationSection with details of given plot type
     */
    public ConfigurationSection getPlotSection(String type) {
        // Returns null for an unknown plot type.
        return plots.getConfigurationSection(type);
    }

    /**
     * Returns prefix of the chat messages with successes (also colorized).
     *
     * @return success prefix of the chat messages
     */
    public String getChatSuccessPrefix() {
        // '&' becomes '§', so "&a[OK] " yields "§a[OK] ". The same conversion applies to the other
        // two prefixes.
        return settings.getString("chat-success-prefix").replaceAll("&", "§");
    }

    /**
     * Returns prefix of the chat messages with warnings (also colorized).
     *
     * @return warning prefix of the chat messages
     */
    public String getChatWarningPrefix() {
        return settings.getString("chat-warning-prefix").replaceAll("&", "§");
    }

    /**
     * Returns prefix of the chat messages with errors (also colorized).
     *
     * @return error prefix of the chat messages
     */
    public String getChatErrorPrefix() {
        return settings.getString("chat-error-prefix").replaceAll("&", "§");
    }

    /**
     * Returns plot sign header.
     *
     * @return plot sign header (or default one, '[Plot]')
     */
    public String getPlotHeader() {
        // The header is returned without color conversion, unlike the chat prefixes.
        String header = settings.getString("header-plot");
        if (header != null) {
            return header;
        } else {
            return "[Plot]";
        }
    }

    /**
     * Returns invitation sign header.
     *
     * @return invitation sign header (or default one, '[Invite]')
     */
    public String getInvitationHeader() {
        String header = settings.getString("header-invitation");
        if (header != null) {
            return header;
        } else {
            return "[Invite]";
        }
    }

    /**
     * Returns for-sale sign header.
     *
     * @return for-sale sign header (or default one, '[For Sale]')
     */
    public String getForSaleHeader() {
        String header = settings.getString("header-for-sale");
        if (header != null) {
            return header;
        } else {
            return "[For Sale]";
        }
    }

}
