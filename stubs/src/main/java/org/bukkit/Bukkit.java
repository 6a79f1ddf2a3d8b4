// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static PluginManager getPluginManager() { return server.pluginManager; }
    public static BukkitScheduler getScheduler() { return server; }
    /**
     * Only prints to standard output; Bukkit also messages every online player.
     */
    public static void broadcastMessage(String message) { System.out.println("[Broadcast] " + message); }
    public static String getName() { return "Stand-in"; }
    public static String getVersion() { return "1.0"; }
    public static boolean getOnlineMode() { return true; }
}
