// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final World world;
    protected Location location;
    protected boolean invulnerable, customNameVisible;
    protected String customName;
    /**
     * Set only by move lines; Bukkit's velocity follows the entity's actual motion.
     */
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(World world, Location location) { this.world = world; this.location = location; }
    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return world; }
    public void teleport(Location to) { location = to.clone(); }
    public void remove() { world.getEntities().remove(this); }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public void setCustomName(String customName) { this.customName = customName; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    /**
     * Ignored here; in Bukkit turning gravity off keeps the entity from falling.
     */
    public void setGravity(boolean gravity) {}
    public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }

    public void setMetadata(String key, MetadataValue value) {
        removeMetadata(key, value.getOwningPlugin());
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public void removeMetadata(String key, Plugin plugin) {
        metadata.getOrDefault(key, new ArrayList<>()).removeIf(value -> value.getOwningPlugin() == plugin);
    }
}
