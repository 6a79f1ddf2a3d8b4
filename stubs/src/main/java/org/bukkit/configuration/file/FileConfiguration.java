// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;

public class FileConfiguration {
    protected final Map<String, Object> values;
    protected final Map<String, Object> defaults = new HashMap<>();

    protected FileConfiguration(Map<String, Object> values) { this.values = values; }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        // Defaults added here win over a caller's def argument; in Bukkit the explicit def wins.
        return value != null ? value : defaults.get(path);
    }

    public boolean isSet(String path) { return get(path) != null; }
    public void addDefault(String path, Object value) { defaults.put(path, value); }
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean bool ? bool : def; }
    public String getString(String path, String def) { return get(path) != null ? get(path).toString() : def; }
    public String getString(String path) { return getString(path, null); }
}
