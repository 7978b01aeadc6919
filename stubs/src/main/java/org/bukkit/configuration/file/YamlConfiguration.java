// Stand-in for the Bukkit server API (org.bukkit.configuration.file.YamlConfiguration): YAML read by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object values = new Yaml().load(reader);
            if (values instanceof Map) {
                return new YamlConfiguration((Map<?, ?>) values);
            }
        } catch (Exception e) {
            // Bukkit logs a failed load through its logger; here it goes to standard error.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return new YamlConfiguration(new LinkedHashMap<>());
    }
}
