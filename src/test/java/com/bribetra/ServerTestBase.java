/*
 * Each test gets a fresh server rooted in a JUnit temporary folder, with all of its printed output
 * captured in memory. Helpers run console lines, advance to an absolute tick, rewrite config keys
 * and reload them, and look up the dragon, the End, players and their chat. startServer runs
 * before each test, so config.yml already exists by the time configure reads it.
 */
package com.bribetra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.ServerConsole;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder and loads the plugin as its console does
 * (plugin.yml, then the main class, then onEnable), then drives it with console lines.
 */
abstract class ServerTestBase {
    @TempDir
    Path folder;
    /**
     * Captures everything the server prints; the PrintStream flushes on each line and writes
     * UTF-8, so § signs and emoji read back unchanged.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;
    BribeTraPlugin plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // The main class named in plugin.yml must be BribeTraPlugin, or the cast fails before the
        // test body runs.
        plugin = (BribeTraPlugin) server.loadPlugin(getClass().getClassLoader());
    }

    void console(String... lines) {
        for (String line : lines) {
            ServerConsole.run(server, line);
        }
    }

    /**
     * Runs the server up to the given tick, counted from its start.
     */
    void tickTo(long tick) {
        // Advances by the difference from the current tick, so from tick 40, tickTo(460) runs 420
        // ticks; a target at or before the current tick gives 0 or less, and no tick runs.
        server.tick((int) (tick - server.getCurrentTick()));
    }

    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    Path configFile() {
        return folder.resolve("plugins/BribeTra/config.yml");
    }

    /**
     * Sets "section.key" in config.yml on disk and reloads it with the plugin's own command.
     */
    void configure(String... pathsAndValues) throws IOException {
        String text = Files.readString(configFile());
        // Arguments come in pairs of path and value, and each path has exactly two dot-separated
        // parts.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            String[] path = pathsAndValues[i].split("\\.");
            // The section is found by a newline before its name, so it must not be the file's
            // first line; then the first line after it with the key indented two spaces gets
            // everything after its colon replaced. For example, "phase-two.dragon-health" with
            // "250.0" turns that line into "  dragon-health: 250.0".
            int section = text.indexOf("\n" + path[0] + ":");
            text = text.substring(0, section)
                + text.substring(section).replaceFirst("(\n  " + path[1] + ":)[^\n]*", "$1 " + pathsAndValues[i + 1]);
        }
        Files.writeString(configFile(), text);
        console("bribetra reload");
    }

    EnderDragon dragon() {
        return server.getDragon();
    }

    World end() {
        return server.getWorld("world_the_end");
    }

    Player player(String name) {
        return server.getPlayer(name);
    }

    List<String> messages(String name) {
        return player(name).getMessages();
    }
}
