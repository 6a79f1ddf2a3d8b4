// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> values;

    /**
     * Unchecked; Bukkit rejects files missing name, version or main.
     */
    public PluginDescriptionFile(InputStream in) { values = new Yaml().load(in); }
    public String getName() { return (String) values.get("name"); }
    public String getVersion() { return String.valueOf(values.get("version")); }
    public String getMain() { return (String) values.get("main"); }
    public Map<?, ?> getCommands() { return (Map<?, ?>) values.getOrDefault("commands", Map.of()); }
}
