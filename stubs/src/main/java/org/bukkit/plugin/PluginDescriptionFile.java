// Stand-in for the Bukkit API of a Minecraft server: a plugin's plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<?, ?>> commands = new LinkedHashMap<>();
    private final Map<String, Map<?, ?>> permissions = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> yaml = new Yaml().load(in);
        name = required(yaml, "name");
        main = required(yaml, "main");
        version = required(yaml, "version");
        description = (String) yaml.get("description");
        if (yaml.get("author") != null) {
            authors.add(yaml.get("author").toString());
        }
        if (yaml.get("authors") instanceof List) {
            for (Object author : (List<?>) yaml.get("authors")) {
                authors.add(author.toString());
            }
        }
        sections(yaml.get("commands"), commands);
        sections(yaml.get("permissions"), permissions);
    }

    private static String required(Map<?, ?> yaml, String key) {
        Object value = yaml.get(key);
        if (value == null) {
            // Bukkit throws InvalidDescriptionException instead, and also rejects names with
            // invalid characters; this stub only checks that the key is present.
            throw new IllegalArgumentException("plugin.yml has no " + key);
        }
        return value.toString();
    }

    private static void sections(Object node, Map<String, Map<?, ?>> into) {
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                into.put(entry.getKey().toString(), entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : Map.of());
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAuthors() {
        // Bukkit hands out an immutable list, but this one is the stub's own and callers can
        // change it.
        return authors;
    }

    /**
     * Each command by name, with its settings such as usage.
     */
    public Map<String, Map<?, ?>> getCommands() {
        return commands;
    }

    /**
     * Each permission by name, with its settings such as default.
     */
    public Map<String, Map<?, ?>> getPermissions() {
        return permissions;
    }
}
