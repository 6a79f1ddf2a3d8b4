/*
 * Drives the plugin end to end through Server and checks what it prints to standard output. start
 * writes an optional config.yml into a temporary plugins folder, sends System.out into the shared
 * buffer, builds the Server, which loads and enables the plugin through this class loader, and
 * joins Alice. Each later run clears the buffer and returns only what its own lines printed.
 * Assertions compare exact console text, so colour codes, coordinates and the list layout must
 * match character for character, and a wait line counts 20 ticks per second.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BetterafkTest {
    /**
     * Each expected line ends in the newline that println adds, and 0 minutes holds because every
     * AFK spell here lasts only seconds.
     */
    private static final String STARTED = "[Broadcast] §dAlice §7is now §c§lAFK§7.\n";
    private static final String ENDED = "[Broadcast] §dAlice §7was AFK for §c0 minutes§7.\n";
    /**
     * Alice's list line at the spot every join uses, (0.5, 64, 0.5); AFK_ALICE differs only by the
     * tag on the list name.
     */
    private static final String ALICE = "player Alice, list name 'Alice' at (0.50, 64.00, 0.50) yaw 0, invulnerable false\n";
    private static final String AFK_ALICE = "player Alice, list name 'Alice §c§lAFK' at (0.50, 64.00, 0.50) yaw 0, invulnerable false\n";
    /**
     * The two name stands as list prints them, in spawn order, above Alice's y of 64.
     */
    private static final String NAME_STANDS = """
            stand '§c§lAFK' shown at (0.50, 66.40, 0.50) yaw 0, helmet null, marker true, invisible true
            stand '§7since 0 minutes' shown at (0.50, 66.10, 0.50) yaw 0, helmet null, marker true, invisible true
            """;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * A fresh folder for each test, so no config.yml or bStats file from another test is picked
     * up.
     */
    @TempDir
    Path plugins;
    private Server server;

    /** Writes the config (none when null), starts the server, joins Alice and runs the lines. */
    private String start(String config, String... lines) throws Exception {
        if (config != null) {
            Files.createDirectories(plugins.resolve("betterafk"));
            Files.writeString(plugins.resolve("betterafk/config.yml"), config);
        }
        // Redirected before the Server is built, so the plugin's enable log is captured too.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new Server(getClass().getClassLoader(), plugins.toFile());
        server.run("join Alice");
        for (String line : lines) server.run(line);
        // Holds everything since the redirect: the enable log, the join output and the given
        // lines.
        return out.toString(StandardCharsets.UTF_8);
    }

    /** With afk.timeout 0 and these settings, Alice is AFK a second in. */
    private String afk(String settings) throws Exception {
        // wait 1.1 is round(1.1 * 20) = 22 ticks, just past one second.
        return start("afk: {timeout: 0}\n" + settings, "wait 1.1");
    }

    private String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enableWritesConfigAndStartsMetrics() throws Exception {
        String log = start(null);
        assertTrue(log.startsWith("[betterafk] Fully customisable.") && log.contains("[betterafk] If you need help"), log);
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
                Files.readString(plugins.resolve("betterafk/config.yml")));
        assertTrue(Files.readString(plugins.resolve("bStats/config.yml")).contains("serverUuid"));
    }

    @Test
    void afkCommandTogglesAndConsoleIsRefused() throws Exception {
        assertTrue(start("afk: {timeout: 2}", "Alice /afk").endsWith(STARTED));
        // A line starting with / comes from the console, which the command refuses.
        assertEquals("[to console] User command!\n", run("/afk"));
        assertTrue(run("list").contains("list name 'Alice §c§lAFK'"));
        // With timeout 2, the 2.5 seconds after the refused console command print nothing, and
        // Alice's second /afk prints only the end message.
        assertEquals(ENDED, run("wait 2.5", "Alice /afk", "wait 1"));
    }

    @Test
    void goingAfkTagsNameAndShowsStands() throws Exception {
        assertTrue(afk("").endsWith(STARTED));
        // Besides the two name stands, a third unnamed, hidden stand with a BARRIER helmet sits
        // lower at y 65.20.
        assertEquals(AFK_ALICE + NAME_STANDS
                + "stand 'null' hidden at (0.50, 65.20, 0.50) yaw 22, helmet BARRIER, marker true, invisible true\n",
                run("wait 0.5", "list"));
    }

    @Test
    void standsFollowTheAfkPlayer() throws Exception {
        afk("");
        // Moving Alice 0.4 along x carries every stand to x 0.90 within a second.
        String list = run("move Alice 0.9 64 0.5", "wait 1", "list");
        assertTrue(list.contains("shown at (0.90, 66.40, 0.50)") && list.contains("hidden at (0.90, 65.20, 0.50)"), list);
    }

    @Test
    void walkingEndsAfk() throws Exception {
        afk("immortality: {delay: 0}");
        assertEquals(ENDED, run("move Alice 2.5 64 0.5"));
        assertEquals("player Alice, list name 'Alice' at (2.50, 64.00, 0.50) yaw 0, invulnerable false\n", run("list"));
    }

    @Test
    void smallMovesAndFastMovesKeepAfk() throws Exception {
        afk("");
        // Moves of 0.45 and 0.52 blocks keep AFK, as does the 3-block jump sent with velocity (0,
        // -0.5, 0) in the optional move arguments; a later plain move back to the start ends it.
        assertEquals("", run("move Alice 0.95 64 0.5", "move Alice 1.02 64 0.5", "move Alice 3.5 64 0.5 0 -0.5 0"));
        assertEquals(ENDED, run("move Alice 0.5 64 0.5"));
    }

    @Test
    void kickAfterKickTime() throws Exception {
        afk("kick: {time: 0}");
        // kickPlayer prints this line and quits Alice through the server, so list then shows
        // neither her nor any stand.
        assertEquals("[kick Alice] §7You were §ckicked §7for being AFK too long!\n", run("wait 1"));
        assertEquals("", run("list"));
    }

    @Test
    void invulnerableAfterDelay() throws Exception {
        afk("immortality: {delay: 2}");
        // /afk ends the timed AFK, and 2.5 seconds of stillness with timeout 0 start it again; the
        // invulnerability message needs the further second.
        assertEquals(ENDED + STARTED, run("Alice /afk", "wait 2.5"));
        assertTrue(run("wait 1").endsWith("[to Alice] §7You are now §dinvulnerable §7due to AFK mode!\n"));
        assertTrue(run("list").contains("invulnerable true"));
    }

    @Test
    void quitRemovesStands() throws Exception {
        assertTrue(afk("immortality: {delay: 0}").contains(STARTED));
        // Rejoining gives back the same Player object, yet it shows no tag, no stands and
        // invulnerable false.
        assertEquals("", run("quit Alice", "list"));
        assertEquals(ALICE, run("join Alice", "list"));
    }

    @Test
    void disableRemovesStandsAndInvulnerability() throws Exception {
        afk("immortality: {delay: 0}");
        // After stop no stand is listed and Alice is not invulnerable, while her list name keeps
        // the AFK tag.
        assertEquals(AFK_ALICE, run("stop", "list"));
    }

    @Test
    void switchedOffPartsAreLeftOutAndCodesTranslated() throws Exception {
        assertTrue(afk("""
                holograms: {barrier: false}
                kick: {enabled: false, time: 0}
                immortality: {enabled: false, delay: 0}
                tab_prefix: {enabled: false}
                messages: {afk: {chat_afk_start: '&a%player% is &laway'}}
                """).endsWith("[Broadcast] §aAlice is §laway\n"));
        // With the barrier, tab prefix and immortality off, only the name stands appear and
        // Alice's line stays plain.
        assertEquals(ALICE + NAME_STANDS, run("wait 1.5", "list"));
    }
}
