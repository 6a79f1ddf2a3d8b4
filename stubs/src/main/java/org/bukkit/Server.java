// Stand-in for a Minecraft server: loads a plugin jar, then runs console lines.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.bukkit.util.Vector;

public class Server implements BukkitScheduler {
    final PluginManager pluginManager = new PluginManager();
    /**
     * playerData keeps each Player after quit, so a rejoin gets the same object with its metadata
     * and invulnerability; Bukkit builds a new Player at each login.
     */
    private final Map<String, Player> players = new LinkedHashMap<>(), playerData = new HashMap<>();
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final World world = new World();
    private final CommandSender console = message -> System.out.println("[to console] " + message);
    private final JavaPlugin plugin;
    private long tick;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.run(line);
            } catch (Exception e) {
                System.out.println("Error: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        server.run("stop");
        System.exit(0);
    }

    public Server(ClassLoader loader, File pluginsFolder) throws Exception {
        Bukkit.server = this;
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()));
        plugin.setEnabled(true);
    }

    public void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> {
                Player player = playerData.computeIfAbsent(words[1], name -> new Player(name, world, new Location(0.5, 64, 0.5)));
                player.setPlayerListName(words[1]);
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "move" -> {
                Player player = players.get(words[1]);
                Location to = new Location(number(words, 2), number(words, 3), number(words, 4));
                player.setVelocity(new Vector(number(words, 5), number(words, 6), number(words, 7)));
                pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
                player.teleport(to);
            }
            case "wait" -> {
                // Time moves only inside wait, one tick per real 50 ms sleep, so scheduled tasks
                // run nowhere else; a Bukkit server ticks continuously.
                for (long end = tick + Math.round(Double.parseDouble(words[1]) * 20); tick < end; ) {
                    Thread.sleep(50);
                    tick();
                }
            }
            case "list" -> {
                players.values().forEach(System.out::println);
                world.getEntities().forEach(System.out::println);
            }
            case "quit" -> quit(players.get(words[1]));
            case "stop" -> plugin.setEnabled(false);
            case "" -> { }
            default -> {
                int at = words[0].startsWith("/") ? 0 : 1;
                CommandSender sender = at == 0 ? console : players.get(words[0]);
                String label = words[at].substring(1);
                plugin.getCommand(label).execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
            }
        }
    }

    private static double number(String[] words, int index) { return index < words.length ? Double.parseDouble(words[index]) : 0; }

    private void tick() {
        tick++;
        tasks.removeIf(BukkitTask::isCancelled);
        tasks.forEach(task -> task.runIfDue(tick));
    }

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, tick + delay, period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin owner, Runnable runnable) { return schedule(runnable, 0, 0); }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }
}
