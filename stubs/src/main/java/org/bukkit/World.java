// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() { return entities; }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Always builds an ArmorStand whatever the type; Bukkit spawns that type.
        T entity = type.cast(new ArmorStand(this, location));
        entities.add(entity);
        return entity;
    }
}
