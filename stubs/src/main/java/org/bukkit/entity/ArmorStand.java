// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean invisible, marker;

    public ArmorStand(World world, Location location) { super(world, location); }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public EntityEquipment getEquipment() { return equipment; }

    /**
     * This summary is what list prints; Bukkit's entities print no such line.
     */
    public String toString() {
        return "stand '" + customName + "' " + (customNameVisible ? "shown" : "hidden") + " at " + location
                + ", helmet " + equipment.getHelmet() + ", marker " + marker + ", invisible " + invisible;
    }
}
