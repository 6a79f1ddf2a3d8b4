/*
 * Tracks player inactivity on a Bukkit server and marks players AFK, either after a configured
 * idle timeout or through the /afk command. A repeating one-second task compares each player's
 * last counted movement with the timeout and calls setAFK. setAFK broadcasts a message, may append
 * a tab-list suffix and spawns marker armor stands whose references are stored as player metadata.
 * While a player is AFK, per-player tasks rotate the barrier stand, kick after the kick time and
 * grant invulnerability after a delay, and each task cancels once the isAFK map no longer reports
 * the player as AFK. Movement, the command, quitting and disabling all remove the stands and clear
 * invulnerability.
 */
package org.example;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as both the plugin and its own listener, so event handlers and scheduled tasks share the
 * per-player maps below; runTaskTimer and runTaskLater run on the server thread, like these
 * events.
 */
public class betterafk extends JavaPlugin implements Listener {

    /**
     * Time of the last counted movement in epoch milliseconds. It is written on join, by the move
     * handler and when AFK ends.
     */
    private final HashMap<UUID, Long> lastMoveTime = new HashMap<>();
    /**
     * Per-player AFK flag; every read uses getOrDefault, so a missing entry counts as not AFK, and
     * the AFK tasks poll it to decide when to cancel.
     */
    private final HashMap<UUID, Boolean> isAFK = new HashMap<>();
    /**
     * Epoch milliseconds at which the current AFK period began; read for the elapsed minutes in
     * the end message, by the kick check, and by the immortality task to tell whether its period
     * is still the current one.
     */
    private final HashMap<UUID, Long> afkStartTime = new HashMap<>();
    private final HashMap<UUID, Boolean> immortalityMessageSent = new HashMap<>();
    /**
     * Milliseconds: the config gives seconds, multiplied by 1000 on load, so the default 180
     * becomes 180000.
     */
    private long afkTimeout;
    private boolean barrierEnabled;
    private boolean kickEnabled;
    /**
     * Milliseconds counted from AFK start rather than from the last movement; the default 600 s
     * becomes 600000.
     */
    private long kickTime;
    private String kickMessage;
    private boolean immortalityEnabled;
    /**
     * Milliseconds, divided by 50 into ticks when scheduled, so 300000 becomes 6000 ticks.
     */
    private long immortalityDelay;
    private String immortalityMessage;
    private String chatAFKStartMessage;
    private String chatAFKEndMessage;
    private String hologramLine1;
    private String hologramLine2;
    private boolean tabPrefixEnabled;
    /**
     * Colour codes are already translated on load, and the value is appended to the end of the
     * list name.
     */
    private String tabPrefixValue;

    @Override
    public void onEnable() {
        int pluginId = 24410;
        new Metrics(this, pluginId);

        // Players already online on enable get invulnerability cleared and a non-AFK entry, but no
        // lastMoveTime, so the check task counts no idle time for them until a move event records
        // one.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setInvulnerable(false);
            this.isAFK.put(player.getUniqueId(), false);
        }

        // Writes the bundled config.yml only if it is absent, so loadConfigValues reads the file
        // and falls back to the coded defaults for missing keys.
        this.saveDefaultConfig();
        this.loadConfigValues();
        this.getLogger().info("Fully customisable. Change values and messages in config.yml!");
        this.getLogger().info("If you need help or have a bug please contact me via discord (add exampleuser) - Thanks for supporting :)");
        Bukkit.getPluginManager().registerEvents(this, this);
        // Players toggle their own state; any other sender, such as the console, only gets a
        // reply.
        this.getCommand("afk").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) {
                this.toggleAFK(player);
            } else {
                sender.sendMessage("User command!");
            }
            return true;
        });
        // Started after loadConfigValues because every run reads afkTimeout.
        this.startAFKCheck();
    }

    public void onDisable() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            this.removeHologram(player, "afk_hologram1");
            this.removeHologram(player, "afk_hologram2");
            // The barrier key is only cleared when barriers are enabled, matching setAFK, which
            // only stores it then.
            if (this.barrierEnabled) {
                this.removeHologram(player, "afk_barrier");
            }

            if (this.isAFK.getOrDefault(player.getUniqueId(), false)) {
                player.setInvulnerable(false);
                this.isAFK.remove(player.getUniqueId());
                this.afkStartTime.remove(player.getUniqueId());
            }
        }

    }

    /**
     * Runs every 20 ticks, one second at the normal tick rate, with its first run after the same
     * delay.
     */
    private void startAFKCheck() {
        (new BukkitRunnable() {
            public void run() {
                long currentTime = System.currentTimeMillis();

                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (!betterafk.this.isAFK.getOrDefault(player.getUniqueId(), false)) {
                        // With no recorded movement the default is now, so the difference is 0 and
                        // the player is not flagged.
                        long lastTime = betterafk.this.lastMoveTime.getOrDefault(player.getUniqueId(), currentTime);
                        // With the default 180000 ms, a player who last moved at time t is flagged
                        // on the first run at or after t plus 180 s.
                        if (currentTime - lastTime >= betterafk.this.afkTimeout) {
                            betterafk.this.setAFK(player, true);
                        }
                    } else {
                        // The stands have no gravity and do not follow the player, so this
                        // per-second teleport keeps the label over an AFK player who is pushed or
                        // falls.
                        betterafk.this.updateHologramPosition(player);
                    }
                }

            }
        }).runTaskTimer(this, 20L, 20L);
    }

    /**
     * Applies the requested state without checking the current one; the check task only passes
     * true for non-AFK players, the move handler only passes false for AFK players, and toggleAFK
     * passes the opposite of the flag.
     */
    private void setAFK(Player player, boolean afk) {
        UUID uuid = player.getUniqueId();
        this.isAFK.put(uuid, afk);
        if (afk) {
            // Kept as a local so the immortality task can compare it with afkStartTime and tell
            // whether a later AFK period has begun.
            long startTime = System.currentTimeMillis();
            this.afkStartTime.put(uuid, startTime);
            this.immortalityMessageSent.put(uuid, false);
            Bukkit.broadcastMessage(this.formatMessage(this.chatAFKStartMessage.replace("%player%", player.getName())));
            if (this.tabPrefixEnabled) {
                player.setPlayerListName(player.getPlayerListName() + this.tabPrefixValue);
            }

            // Two marker stands, 2.4 and 2.1 blocks above the feet, make a two-line label; being
            // invisible markers without gravity, only their names show.
            ArmorStand hologram1 = player.getWorld().spawn(player.getLocation().add(0.0D, 2.4D, 0.0D), ArmorStand.class);
            hologram1.setCustomName(this.formatMessage(this.hologramLine1));
            hologram1.setCustomNameVisible(true);
            hologram1.setInvisible(true);
            hologram1.setMarker(true);
            hologram1.setGravity(false);
            ArmorStand hologram2 = player.getWorld().spawn(player.getLocation().add(0.0D, 2.1D, 0.0D), ArmorStand.class);
            // At spawn, %time% and %unit% are filled with 0 and minutes.
            hologram2.setCustomName(this.formatMessage(this.hologramLine2.replace("%time%", "0").replace("%unit%", "minutes")));
            hologram2.setCustomNameVisible(true);
            hologram2.setInvisible(true);
            hologram2.setMarker(true);
            hologram2.setGravity(false);
            // Stored as metadata so removeHologram and updateHologramPosition can find the stands
            // by key.
            player.setMetadata("afk_hologram1", new FixedMetadataValue(this, hologram1));
            player.setMetadata("afk_hologram2", new FixedMetadataValue(this, hologram2));
            if (this.barrierEnabled) {
                ArmorStand barrierStand = player.getWorld().spawn(player.getLocation().add(0.0D, 1.2D, 0.0D), ArmorStand.class);
                barrierStand.setInvisible(true);
                barrierStand.setMarker(true);
                barrierStand.setGravity(false);
                // Wearing the barrier item as a helmet shows the block at about head height.
                barrierStand.getEquipment().setHelmet(new ItemStack(Material.BARRIER));
                player.setMetadata("afk_barrier", new FixedMetadataValue(this, barrierStand));
                (new BukkitRunnable() {
                    private float yaw = 0.0F;

                    public void run() {
                        if (!betterafk.this.isAFK.getOrDefault(uuid, false)) {
                            barrierStand.remove();
                            this.cancel();
                        } else {
                            Location loc = barrierStand.getLocation();
                            loc.setYaw(this.yaw);
                            barrierStand.teleport(loc);
                            this.yaw += 2.0F;
                            if (this.yaw >= 360.0F) {
                                this.yaw = 0.0F;
                            }

                        }
                    }
                }).runTaskTimer(this, 0L, 1L);
            }

            if (this.kickEnabled) {
                (new BukkitRunnable() {
                    public void run() {
                        if (!betterafk.this.isAFK.getOrDefault(uuid, false)) {
                            this.cancel();
                        } else {
                            // With the default 600 s, a player is kicked within about a second
                            // after 10 minutes of AFK, whenever they last moved; the kick fires
                            // the quit event, whose handler clears the maps.
                            if (System.currentTimeMillis() - betterafk.this.afkStartTime.get(uuid) >= betterafk.this.kickTime) {
                                player.kickPlayer(betterafk.this.formatMessage(betterafk.this.kickMessage));
                                this.cancel();
                            }

                        }
                    }
                }).runTaskTimer(this, 20L, 20L);
            }

            if (this.immortalityEnabled) {
                (new BukkitRunnable() {
                    public void run() {
                        // The start-time check stops a task left over from an earlier AFK period
                        // after the player left and re-entered AFK, so invulnerability follows
                        // only the current period's delay.
                        if (!betterafk.this.isAFK.getOrDefault(uuid, false) || betterafk.this.afkStartTime.get(uuid) != startTime) {
                            this.cancel();
                        } else {
                            player.setInvulnerable(true);
                            player.sendMessage(betterafk.this.formatMessage(betterafk.this.immortalityMessage));
                        }
                    }
                }).runTaskLater(this, this.immortalityDelay / 50L);
            }

        } else {
            // Whole minutes, truncated: 119 seconds gives 1 and the singular "minute"; a missing
            // start time gives 0 "minutes".
            long elapsedTime = (System.currentTimeMillis() - this.afkStartTime.getOrDefault(uuid, System.currentTimeMillis())) / 60000L;
            String elapsedTimeText = elapsedTime == 1L ? "minute" : "minutes";
            Bukkit.broadcastMessage(this.formatMessage(this.chatAFKEndMessage.replace("%player%", player.getName()).replace("%time%", String.valueOf(elapsedTime)).replace("%unit%", elapsedTimeText)));
            // Stripped only while the name still ends with the suffix; replace then removes every
            // occurrence of that text.
            if (this.tabPrefixEnabled && player.getPlayerListName().endsWith(this.tabPrefixValue)) {
                player.setPlayerListName(player.getPlayerListName().replace(this.tabPrefixValue, ""));
            }

            this.removeHologram(player, "afk_hologram1");
            this.removeHologram(player, "afk_hologram2");
            if (this.barrierEnabled) {
                this.removeHologram(player, "afk_barrier");
            }

            player.setInvulnerable(false);
            this.afkStartTime.remove(uuid);
            // Resetting the idle clock stops the check task from flagging the player again at its
            // next run, for example right after /afk turns AFK off.
            this.lastMoveTime.put(uuid, System.currentTimeMillis());
        }

    }

    private String formatMessage(String message) {
        // Turns & codes such as &c into the section-sign codes that chat uses.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Removes only the first value's stand, if it is an ArmorStand, then drops this plugin's
     * metadata under the key; with no metadata it only makes the removal call.
     */
    private void removeHologram(Player player, String metadataKey) {
        List<MetadataValue> metadataValues = player.getMetadata(metadataKey);
        if (!metadataValues.isEmpty()) {
            MetadataValue value = metadataValues.get(0);
            if (value.value() instanceof ArmorStand) {
                ArmorStand hologram = (ArmorStand) value.value();
                hologram.remove();
            }
        }

        player.removeMetadata(metadataKey, this);
    }

    /**
     * Uses the same offsets as at spawn; missing keys are skipped, so it also works with barriers
     * disabled.
     */
    private void updateHologramPosition(Player player) {
        List<MetadataValue> metadata1 = player.getMetadata("afk_hologram1");
        List<MetadataValue> metadata2 = player.getMetadata("afk_hologram2");
        List<MetadataValue> barrierMetadata = player.getMetadata("afk_barrier");
        ArmorStand stand;
        if (!metadata1.isEmpty() && metadata1.get(0).value() instanceof ArmorStand) {
            stand = (ArmorStand) metadata1.get(0).value();
            stand.teleport(player.getLocation().add(0.0D, 2.4D, 0.0D));
        }

        if (!metadata2.isEmpty() && metadata2.get(0).value() instanceof ArmorStand) {
            stand = (ArmorStand) metadata2.get(0).value();
            stand.teleport(player.getLocation().add(0.0D, 2.1D, 0.0D));
        }

        if (!barrierMetadata.isEmpty() && barrierMetadata.get(0).value() instanceof ArmorStand) {
            stand = (ArmorStand) barrierMetadata.get(0).value();
            stand.teleport(player.getLocation().add(0.0D, 1.2D, 0.0D));
        }

    }

    /**
     * Starts a fresh idle clock on each join, since onPlayerQuit removed the previous entries.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        this.lastMoveTime.put(player.getUniqueId(), System.currentTimeMillis());
        this.isAFK.put(player.getUniqueId(), false);
    }

    /**
     * Non-AFK players refresh lastMoveTime on every move event, even a head turn. For AFK players,
     * moves of 0.1 block or less (squared 0.01) are ignored. AFK ends only when the player enters
     * another block with a velocity of at most 0.1, so being pushed or falling does not count.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (this.isAFK.getOrDefault(player.getUniqueId(), false)) {
            double distanceSquared = event.getFrom().toVector().distanceSquared(event.getTo().toVector());
            if (distanceSquared <= 0.01D) {
                return;
            }

            if (event.getFrom().getBlockX() != event.getTo().getBlockX() || event.getFrom().getBlockY() != event.getTo().getBlockY() || event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
                if (player.getVelocity().length() > 0.1D) {
                    return;
                }

                this.setAFK(player, false);
            }
        }

        // Reached by non-AFK players, by AFK players moving within one block, and right after AFK
        // ends.
        this.lastMoveTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Once the maps are cleared, each remaining AFK task reads not AFK on its next run and
     * cancels, and the barrier task also removes its stand.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        this.removeHologram(player, "afk_hologram1");
        this.removeHologram(player, "afk_hologram2");
        if (this.barrierEnabled) {
            this.removeHologram(player, "afk_barrier");
        }

        player.setInvulnerable(false);
        UUID uuid = player.getUniqueId();
        this.lastMoveTime.remove(uuid);
        this.isAFK.remove(uuid);
        this.afkStartTime.remove(uuid);
    }

    private void toggleAFK(Player player) {
        // A missing entry counts as not AFK, so the first use turns AFK on.
        boolean currentlyAFK = this.isAFK.getOrDefault(player.getUniqueId(), false);
        this.setAFK(player, !currentlyAFK);
    }

    /**
     * Timing keys are in seconds and become milliseconds here; messages keep their & codes until
     * formatMessage runs when they are sent, except the tab value, which is translated now.
     */
    private void loadConfigValues() {
        this.afkTimeout = this.getConfig().getLong("afk.timeout", 180L) * 1000L;
        this.barrierEnabled = this.getConfig().getBoolean("holograms.barrier", true);
        this.kickEnabled = this.getConfig().getBoolean("kick.enabled", true);
        this.kickTime = this.getConfig().getLong("kick.time", 600L) * 1000L;
        this.kickMessage = this.getConfig().getString("kick.message", "&7You were &ckicked &7for being AFK too long!");
        this.immortalityEnabled = this.getConfig().getBoolean("immortality.enabled", true);
        this.immortalityDelay = this.getConfig().getLong("immortality.delay", 300L) * 1000L;
        this.immortalityMessage = this.getConfig().getString("immortality.message", "&7You are now &dinvulnerable &7due to AFK mode!");
        this.chatAFKStartMessage = this.getConfig().getString("messages.afk.chat_afk_start", "&d%player% &7is now &c&lAFK&7.");
        this.chatAFKEndMessage = this.getConfig().getString("messages.afk.chat_afk_end", "&d%player% &7was AFK for &c%time% %unit%&7.");
        this.hologramLine1 = this.getConfig().getString("messages.afk.hologram_line1", "&c&lAFK");
        this.hologramLine2 = this.getConfig().getString("messages.afk.hologram_line2", "&7since %time% %unit%");
        this.tabPrefixEnabled = this.getConfig().getBoolean("tab_prefix.enabled", true);
        this.tabPrefixValue = this.formatMessage(this.getConfig().getString("tab_prefix.value", " &c&lAFK"));
    }
}
