// Stand-in for the Bukkit server API (org.bukkit.configuration.file.FileConfiguration): the root section of a file,
// written back as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration(Map<?, ?> values) {
        super(values);
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), new Yaml().dumpAsMap(values));
    }
}
