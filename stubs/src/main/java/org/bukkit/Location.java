// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Locale;
import org.bukkit.util.Vector;

public class Location {
    private double x, y, z;
    private float yaw;

    /**
     * No world argument or pitch, unlike Bukkit's Location, which carries both.
     */
    public Location(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vector toVector() { return new Vector(x, y, z); }

    public Location clone() { Location copy = new Location(x, y, z); copy.yaw = yaw; return copy; }
    public String toString() { return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f) yaw %.0f", x, y, z, yaw); }
}
