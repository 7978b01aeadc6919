// Stand-in for the Bukkit server API (org.bukkit.plugin.java.JavaPlugin): the base of a plugin, given its server,
// plugin.yml and data folder by the host before it is enabled.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        description.getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(name, String.valueOf(values.getOrDefault("usage", "")));
            commands.put(name.toLowerCase(), command);
            Object aliases = values.getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List ? (List<?>) aliases : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    public Logger getLogger() {
        // A plain java.util.logging logger named after the plugin; Bukkit gives a PluginLogger
        // that puts the plugin's name before each message.
        return Logger.getLogger(getName());
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public PluginLoader getPluginLoader() {
        return server.getPluginLoader();
    }
}
