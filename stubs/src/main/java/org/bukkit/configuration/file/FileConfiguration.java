// Stand-in for the Bukkit API of a Minecraft server: a YAML file's settings, read by dotted paths. A missing key
// or a value of the wrong kind gives the caller's default.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    /**
     * The settings in the file; none when it does not exist or is empty.
     */
    public static FileConfiguration load(File file) throws IOException {
        if (!file.isFile()) {
            return new FileConfiguration(Map.of());
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            Object loaded = new Yaml().load(in);
            return new FileConfiguration(loaded instanceof Map ? (Map<?, ?>) loaded : Map.of());
        }
    }

    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        // A number or boolean at the path gives the default here, where Bukkit's getString returns
        // its text.
        return value instanceof String ? (String) value : def;
    }
}
