/*
 * Checks the plugin's life cycle and its single command. It covers the enable and disable log
 * lines, config.yml copied from the jar only when none exists, the help and info text, reload
 * picking up edits made on disk, and the refusal of players without permission.
 */
package com.bribetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {

    @Test
    void startWritesConfigFromJarAndRegistersListenerThenStops() throws Exception {
        // The output must begin with exactly these two lines, so nothing may be logged before or
        // between them.
        assertTrue(output().startsWith("[INFO] Dragon Rebirth Plugin has been enabled!\n[INFO] Dragon Rebirth Plugin enabled successfully!\n"));
        try (InputStream jarConfig = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // The copied config must equal the jar's resource byte for byte when read as UTF-8
            // text.
            assertEquals(new String(jarConfig.readAllBytes(), "UTF-8"), Files.readString(configFile()));
        }
        // The dragon manager must be the only registered listener.
        assertEquals(List.of(plugin.getDragonManager()), server.getPluginManager().getListeners());
        server.stop();
        assertTrue(output().endsWith("[INFO] Dragon Rebirth Plugin has been disabled!\n"));
    }

    @Test
    void existingConfigIsKeptAtStart() throws Exception {
        Files.writeString(configFile(), "phase-two:\n  dragon-health: 321.0\n");
        // startServer runs a second time here on the same folder, after the @BeforeEach start has
        // already copied the default, so the plugin meets the one-key file written just before.
        startServer();
        assertEquals("phase-two:\n  dragon-health: 321.0\n", Files.readString(configFile()));
        assertEquals(321.0, plugin.getConfigManager().getDragonHealth());
    }

    @Test
    void helpAndInfoFromPluginYml() {
        console("bribetra", "bribetra info");
        assertTrue(output().contains("=== Dragon Rebirth Plugin ===\n/bribetra reload - Reload configuration\n/bribetra info - Plugin information\n"));
        assertTrue(output().contains("=== Dragon Rebirth Info ===\nVersion: 1.0.0\nDeveloper: [BribeTra]\n"
            + "Description: Minecraft Dragon Rebirth Addon - the Ender Dragon rises again for a harder second phase\n"));
    }

    @Test
    void reloadMakesEditedConfigTakeEffect() throws Exception {
        configure("phase-two.dragon-health", "250.0", "special-attacks.frost-shock", "false");
        assertTrue(output().contains("Dragon Rebirth configuration reloaded successfully!"));
        assertEquals(250.0, plugin.getConfigManager().getDragonHealth());
        assertEquals(false, plugin.getConfigManager().isFrostShockEnabled());
    }

    @Test
    void playerWithoutPermissionIsRefusedEverySubcommandAndUnknownGetsUsage() throws Exception {
        console("join bob 0 61 0");
        // The file on disk now says 300, but the refused reload never reads it, so the health
        // stays at the default 400.
        Files.writeString(configFile(), "phase-two:\n  dragon-health: 300.0\n");
        console("as bob bribetra", "as bob bribetra info", "as bob bribetra reload");
        assertEquals(List.of("§cYou don't have permission to use this command!", "§cYou don't have permission to use this command!",
            "§cYou don't have permission to use this command!"), messages("bob"));
        assertEquals(400.0, plugin.getConfigManager().getDragonHealth());

        console("op bob", "as bob bribetra info", "as bob bribetra nonsense");
        // Index 4 follows the three refusals and the info header at index 3.
        assertEquals("§eVersion: 1.0.0", messages("bob").get(4));
        assertEquals("/bribetra [reload|info]", messages("bob").get(messages("bob").size() - 1));
    }
}
