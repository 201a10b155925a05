/*
 * Checks that the plugin enables, writes config.yml and registers as RxHeadSteal, then stops, sets
 * max-lives to 0 in the file and restarts, expecting 3 back in both the loaded config and the
 * file.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void enablesThroughPluginYmlAndRewritesInvalidMaxLives() throws Exception {
        assertTrue(plugin.isEnabled());
        assertTrue(dataFile("config.yml").exists());
        assertTrue(server.getPluginManager().getPlugin("RxHeadSteal") == plugin);

        server.stop();
        // With (?m), ^ and $ match at each line, so only the max-lives line is replaced.
        Files.writeString(dataFile("config.yml").toPath(),
                Files.readString(dataFile("config.yml").toPath()).replaceAll("(?m)^max-lives: .*$", "max-lives: 0"));
        startAgain();
        assertEquals(3, plugin.getConfig().getInt("max-lives"));
        assertEquals(3, YamlConfiguration.loadConfiguration(dataFile("config.yml")).getInt("max-lives"));
    }
}
