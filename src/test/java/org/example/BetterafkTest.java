package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BetterafkTest {
    private static final PrintStream CONSOLE = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @TempDir
    Path plugins;
    private Server server;

    /** Writes the config (none when null), starts the server with the plugin, and joins the given players. */
    private String start(String config, String... players) throws Exception {
        if (config != null) {
            Files.createDirectories(plugins.resolve("betterafk"));
            Files.writeString(plugins.resolve("betterafk/config.yml"), config);
        }
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new Server(getClass().getClassLoader(), plugins.toFile());
        for (String player : players) server.run("join " + player);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    @AfterEach
    void restoreConsole() {
        System.setOut(CONSOLE);
    }

    @Test
    void job1EnableWritesConfigStartsMetricsAndRegistersCommand() throws Exception {
        String log = start(null);
        assertTrue(log.contains("[betterafk] Fully customisable. Change values and messages in config.yml!"), log);
        assertTrue(log.contains("[betterafk] If you need help or have a bug please contact me"), log);
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
                Files.readString(plugins.resolve("betterafk/config.yml")));
        assertTrue(Files.readString(plugins.resolve("bStats/config.yml")).contains("serverUuid:"));
        assertEquals("[to console] User command!\n", run("/afk"));
    }
}
