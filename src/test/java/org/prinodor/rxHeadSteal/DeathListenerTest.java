/*
 * Runs a test server through player deaths with the life system both off and on. With it off, a
 * kill by another player drops the victim's named head, bans and kicks him, and lists him under
 * listdead until someone places that head. With it on, the same kill leaves the player online and
 * unbanned, and the lost life only shows when he rejoins. The dropped helper scans the default
 * world's Item entities for a display name and returns the first match, or null.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 5: DeathListener with the life system off, and its silence with it on. */
class DeathListenerTest extends ServerTest {

    @Test
    void withLivesOffAKillDropsTheHeadAndBansUntilItIsPlaced() throws Exception {
        // The server is stopped before config.yml is edited, so the plugin reads the edited file
        // when startAgain brings it back.
        server.stop();
        // String.replace changes every "enabled: true" in the file, and the test relies on that
        // text being what switches the life system off.
        Files.writeString(dataFile("config.yml").toPath(),
                Files.readString(dataFile("config.yml").toPath()).replace("enabled: true", "enabled: false"));
        startAgain();
        PlayerImpl steve = joinOp("Steve");
        PlayerImpl alex = join("Alex");
        PlayerImpl bob = join("Bob");
        // Bob dies with no killer, so the test expects no head and no ban; only a kill by another
        // player sets them off.
        bob.damage(20);
        assertTrue(bob.isOnline() && !bob.isBanned());
        assertNull(dropped("Bob's Head"));
        // Passing steve as the damager makes this a kill by Steve, whose name then appears in the
        // kick message.
        alex.damage(20, steve);
        ItemStack head = dropped("Alex's Head");
        assertEquals("Alex", ((SkullMeta) head.getItemMeta()).getOwningPlayer().getName());
        assertEquals("§cYou have been banned: Your head was taken by Steve", alex.kickMessage());
        // The test takes a null from join to mean the banned Alex could not log in.
        assertNull(join("Alex"));
        steve.command("headsteal listdead");
        assertTrue(steve.chat().contains("=== Players Who Dropped Heads ===\nAlex\n"), steve.chat());
        // Steve places Alex's dropped head on top of the block at (10, 63, 10), which should lift
        // the ban and empty the dead list.
        steve.getInventory().setItemInMainHand(head);
        steve.placeOn(server.defaultWorld().getBlockAt(10, 63, 10));
        // The earlier chat is cleared, so the assertEquals below compares only the second listdead
        // reply.
        steve.messages().clear();
        steve.command("headsteal listdead");
        assertEquals("No players are currently banned or dead.", steve.chat());
        assertTrue(join("Alex").isOnline());
    }

    @Test
    void withLivesOnDeathsAreLeftToLifelistener() {
        // This test keeps the shipped config, in which the life system is on.
        PlayerImpl steve = joinOp("Steve");
        PlayerImpl alex = join("Alex");
        alex.damage(20, steve);
        assertTrue(alex.isOnline() && !alex.isBanned());
        assertNull(alex.kickMessage());
        assertNull(dropped("Alex's Head"));
        steve.command("headsteal listdead");
        // Chat still holds earlier lines, such as the join message, so only the text after the
        // last newline is compared.
        assertEquals("No players are currently banned or dead.", steve.chat().substring(steve.chat().lastIndexOf('\n') + 1));
        // The join message still shows 3 lives; the loss only shows in the message sent on the
        // next join, which reads 2.
        assertTrue(alex.chat().contains("Lives: 3 (Max: 3)"));
        alex.respawn();
        alex.quit();
        assertTrue(join("Alex").chat().contains("Lives: 2 (Max: 3)"));
    }

    /**
     * The filter calls getItemMeta on each dropped item, so every item in the world must have meta
     * when this runs.
     */
    private ItemStack dropped(String name) {
        return server.defaultWorld().getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack())
                .filter(i -> name.equals(i.getItemMeta().getDisplayName())).findFirst().orElse(null);
    }
}
