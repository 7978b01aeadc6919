// Stand-in for the Bukkit server API (org.bukkit.plugin.PluginDescriptionFile): a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) {
        // No checks here, unlike Bukkit, which throws InvalidDescriptionException when name,
        // version or main is missing or malformed.
        values = new Yaml().load(stream);
    }

    public PluginDescriptionFile(String name, String version, String main) {
        values = Map.of("name", name, "version", version, "main", main, "commands", Map.of());
    }

    public String getName() {
        return (String) values.get("name");
    }

    public String getMain() {
        return (String) values.get("main");
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) values.getOrDefault("commands", Map.of());
    }
}
