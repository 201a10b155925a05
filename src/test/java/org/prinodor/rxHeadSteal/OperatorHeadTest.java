/*
 * Drives the operator head's control panel through simulated player actions. Setup has one player
 * wear the head and a second player join, then ticks once before any test acts. Each test opens
 * the panel by toggling sneak and clicks slots by number. It then checks the inventory title, the
 * world blocks, player locations and chat lines that result.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 8: the OPERATOR panel with Steve wearing the head and Alex online. */
class OperatorHeadTest extends ServerTest {
    private PlayerImpl steve;
    private PlayerImpl alex;

    @BeforeEach
    void steveWearsTheHeadAndAlexIsOnline() {
        steve = join("Steve");
        steve.wear(head("OPERATOR"));
        alex = join("Alex");
        // The single tick lets the heads' deferred re-check see the newly worn helmet, so the
        // panel is available when a test first sneaks.
        server.tick();
    }

    /** Sneaks (again) to open the panel. */
    private void openPanel() {
        // Releasing first makes the next press a fresh sneak start even if the player is already
        // sneaking, so every call reopens the panel.
        steve.sneak(false);
        steve.sneak(true);
        assertTrue(steve.getOpenInventory().getTitle().endsWith("OPERATOR CONTROL PANEL"));
    }

    private String nameAt(int slot) {
        ItemStack item = steve.getOpenInventory().getTopInventory().getItem(slot);
        // Colour codes are stripped so asserts compare plain names; an empty slot yields null
        // rather than throwing.
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    private Material at(int x, int y, int z) {
        return server.defaultWorld().getBlockAt(x, y, z).getType();
    }

    @Test
    void teleportMenuListsAlexAndAClickTeleports() {
        alex.move(new Location(server.defaultWorld(), 20.5, 64, -7.5));
        openPanel();
        // Slot 20 of the panel leads to the teleport menu, where the other online player appears
        // at slot 11.
        steve.click(20);
        assertTrue(steve.getOpenInventory().getTitle().endsWith("TELEPORT MENU"));
        assertEquals("Alex", nameAt(11));
        steve.click(11);
        assertEquals(alex.getLocation(), steve.getLocation());
        assertTrue(steve.chat().contains("Teleported to Alex!"));
    }

    @Test
    void blockControlPlacesGoldWhereSteveLooksAndBackReturns() {
        steve.look(0, 45); // ahead and down: the grass at (0, 63, 2)
        openPanel();
        steve.click(29);
        assertTrue(steve.getOpenInventory().getTitle().endsWith("BLOCK CONTROL"));
        assertEquals("💛 Gold Block", nameAt(12));
        steve.click(12);
        // The gold is expected one block above the targeted grass, at y 64, not in place of the
        // grass at y 63.
        assertEquals(Material.GOLD_BLOCK, at(0, 64, 2));
        assertTrue(steve.chat().contains("Placed 💛 Gold Block where you are looking!"), steve.chat());
        steve.click(49);
        assertTrue(steve.getOpenInventory().getTitle().endsWith("OPERATOR CONTROL PANEL"));
    }

    @Test
    void fireModeOnSetsFireAboveAClickedBlockAndOffStops() {
        openPanel();
        steve.click(19);
        assertTrue(steve.chat().contains("Fire mode is now ON!"));
        steve.closeInventory();
        // With fire mode on, right-clicking the block at (3, 63, 3) must put fire in the air block
        // directly above it.
        steve.rightClickBlock(server.defaultWorld().getBlockAt(3, 63, 3));
        assertEquals(Material.FIRE, at(3, 64, 3));
        openPanel();
        steve.click(19);
        assertTrue(steve.chat().contains("Fire mode is now OFF!"));
        steve.closeInventory();
        // After the second click on slot 19 turns fire mode off, the same kind of right-click must
        // leave the block above as air.
        steve.rightClickBlock(server.defaultWorld().getBlockAt(5, 63, 5));
        assertEquals(Material.AIR, at(5, 64, 5));
    }
}
