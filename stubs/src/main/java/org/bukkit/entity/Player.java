// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
    private final String name;
    private String playerListName;

    public Player(String name, World world, Location location) { super(world, location); this.name = playerListName = name; }
    public String getName() { return name; }
    public void sendMessage(String message) { System.out.println("[to " + name + "] " + message); }
    public String getPlayerListName() { return playerListName; }
    public void setPlayerListName(String playerListName) { this.playerListName = playerListName; }

    /**
     * Fires no kick event, only the quit event; Bukkit fires a PlayerKickEvent first.
     */
    public void kickPlayer(String message) {
        System.out.println("[kick " + name + "] " + message);
        Bukkit.getServer().quit(this);
    }

    public String toString() { return "player " + name + ", list name '" + playerListName + "' at " + location + ", invulnerable " + invulnerable; }
}
