/*
 * Exercises the life system under the shipped config, which allows at most 3 lives: the lives
 * count on join and the repeating action bar, gains and losses on death, redeeming Life items, and
 * reviving a player by placing his head. The lives helper reads the count straight from lives.yml
 * by UUID, while the where, bars, droppedHead and owner helpers read positions, action bars
 * without colour codes, dropped heads and skull owners. A player's last death either bans him or,
 * once banbox has built the box, traps him at BOX. Placing his head revives him where it is
 * placed.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import org.bukkit.BanList;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 13, life system and revival rows: lives on join, deaths, Life items, revival by head. */
class LivesTest extends ServerTest {
    /**
     * BOX is kept as an x, y, z list so it can be compared directly with the result of where.
     */
    private static final List<Double> BOX = List.of(101.0, 65.0, 105.0);

    @Test
    void joinTellsLivesAndActionBarRepeatsEveryTwoSeconds() {
        PlayerImpl alex = join("Alex");
        assertTrue(alex.chat().contains("Lives: 3 (Max: 3)"), alex.chat());
        // The first bar appears by tick 40, no second bar appears by tick 79, and the second
        // appears on tick 80, so the bar repeats every 40 ticks, which is two seconds.
        server.tick(40);
        assertEquals(List.of("❤ Life 3"), bars(alex));
        server.tick(39);
        assertEquals(1, alex.actionBars().size());
        server.tick(1);
        assertEquals(List.of("❤ Life 3", "❤ Life 3"), bars(alex));
    }

    @Test
    void killerGainsALifeBelowMaxAndTheVictimLosesOne() {
        PlayerImpl steve = join("Steve");
        PlayerImpl alex = join("Alex");
        // Steve drops to 2 lives first, because a killer already at the maximum would have nothing
        // to gain.
        steve.command("headsteal withdrawlife 1");
        assertEquals(2, lives("Steve"));
        alex.damage(20, steve);
        assertEquals(2, lives("Alex"));
        assertEquals(3, lives("Steve"));
        assertTrue(steve.chat().contains("You gained 1 life from killing Alex!"));
    }

    @Test
    void naturalDeathCostsALifeOnlyWhileConfigured() throws Exception {
        PlayerImpl alex = join("Alex");
        alex.damage(20);
        assertEquals(2, lives("Alex"));
        // editConfig reloads the plugin, so after lose-life is turned off a second natural death
        // leaves Alex at 2.
        editConfig("lose-life: true", "lose-life: false");
        // Alex must respawn before he can be damaged to death again.
        alex.respawn();
        alex.damage(20);
        assertEquals(2, lives("Alex"));
    }

    @Test
    void lastLifeDropsTheHeadThenBansOrSendsToTheBanbox() {
        PlayerImpl alex = join("Alex");
        // Withdrawing 2 of the 3 lives leaves 1, so the next death is the last.
        alex.command("headsteal withdrawlife 2");
        alex.damage(20);
        assertEquals("Alex", owner(droppedHead("Alex's Head")));
        assertTrue(server.getBanList(BanList.Type.NAME).isBanned("Alex"));
        assertEquals("§cYou have been banned: Out of lives", alex.kickMessage());
        assertFalse(alex.isOnline());

        // Once the banbox exists, a last death sends Bob to the box straight away instead of
        // banning him.
        banbox();
        PlayerImpl bob = join("Bob");
        bob.command("headsteal withdrawlife 2");
        bob.damage(20);
        assertEquals("Bob", owner(droppedHead("Bob's Head")));
        assertEquals(BOX, where(bob));
        assertTrue(bob.isOnline() && !bob.isBanned());
    }

    @Test
    void deadPlayerRespawnsIntoTheBanbox() {
        banbox();
        PlayerImpl alex = join("Alex");
        alex.command("headsteal withdrawlife 2");
        alex.damage(20);
        alex.respawn();
        // Just after respawning, Alex is still at the world spawn of (0.5, 64, 0.5); the move to
        // the box comes 10 ticks later.
        assertEquals(List.of(0.5, 64.0, 0.5), where(alex));
        server.tick(10);
        assertEquals(BOX, where(alex));
    }

    @Test
    void lifeItemRedeemsOneLifeUpToMax() {
        PlayerImpl steve = joinOp("Steve");
        steve.command("headsteal withdrawlife 1");
        steve.command("headsteal getlife 1");
        // The test expects both commands to put a Life item in the main hand, 2 in all.
        assertEquals(2, steve.getInventory().getItemInMainHand().getAmount());
        Block ground = server.defaultWorld().getBlockAt(5, 63, 5);
        // Using the item on the ground redeems one life, taking Steve from 2 to 3 and using up one
        // item.
        steve.placeOn(ground);
        assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());
        assertEquals(3, lives("Steve"));
        assertTrue(bars(steve).contains("+1 Life (3/3)"), bars(steve).toString());
        // At 3 of 3 the use is refused, the item is kept, and no block is placed above the ground.
        steve.placeOn(ground);
        assertTrue(bars(steve).contains("Already at max lives (3/3)"), bars(steve).toString());
        assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());
        assertEquals(3, lives("Steve"));
        assertEquals(Material.AIR, ground.getRelative(0, 1, 0).getType());

        // Withdrawing again brings Steve to 2 and adds an item. The stack is cut to one and moved
        // to the off hand, so that only the off hand's item can be used.
        steve.command("headsteal withdrawlife 1");
        steve.getInventory().getItemInMainHand().setAmount(1);
        steve.getInventory().setItemInOffHand(steve.getInventory().getItemInMainHand());
        steve.getInventory().setItemInMainHand(null);
        steve.placeOn(ground);
        assertEquals(3, lives("Steve"));
        assertEquals(Material.AIR, steve.getInventory().getItemInOffHand().getType(), "the off hand's item is used");
    }

    @Test
    void placingATrappedPlayersHeadRevivesHimAndALivingOnesPlacesNormally() {
        banbox();
        PlayerImpl steve = join("Steve");
        PlayerImpl alex = join("Alex");
        alex.command("headsteal withdrawlife 2");
        // With 1 life left, this kill is Alex's last. He respawns and is moved into the box 10
        // ticks later.
        alex.damage(20, steve);
        alex.respawn();
        server.tick(10);
        ItemStack heads = droppedHead("Alex's Head");
        heads.setAmount(2);
        steve.getInventory().setItemInMainHand(heads);
        // Placing the head on (10, 63, 10) revives Alex with 1 life and moves him to (10, 64, 10),
        // on top of that block.
        steve.placeOn(server.defaultWorld().getBlockAt(10, 63, 10));
        assertEquals(1, lives("Alex"));
        assertEquals(List.of(10.0, 64.0, 10.0), where(alex));
        assertTrue(alex.chat().contains("You have been revived by Steve!"));
        assertEquals("PLAYER_HEAD x1", steve.getInventory().getItemInMainHand().getType() + " x"
                + steve.getInventory().getItemInMainHand().getAmount(), "one head of the two is used");
        // The revival uses the head without leaving a head block at (10, 64, 10).
        assertEquals(Material.AIR, server.defaultWorld().getBlockAt(10, 64, 10).getType());

        // Bob is online and not trapped, so placing his head is expected to go through as a normal
        // block placement.
        ItemStack bobsHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) bobsHead.getItemMeta();
        meta.setOwningPlayer(join("Bob"));
        bobsHead.setItemMeta(meta);
        steve.getInventory().setItemInMainHand(bobsHead);
        assertFalse(steve.placeOn(server.defaultWorld().getBlockAt(12, 63, 12)).isCancelled());
        assertEquals(Material.PLAYER_HEAD, server.defaultWorld().getBlockAt(12, 64, 12).getType());
    }

    @Test
    void renamedRevivalHeadRevivesTheNamedPlayer() {
        banbox();
        PlayerImpl steve = join("Steve");
        PlayerImpl alex = join("Alex");
        // Bob joins only so the plugin knows him as a player who is neither banned nor trapped.
        join("Bob");
        alex.command("headsteal withdrawlife 2");
        alex.damage(20);
        ItemStack d = new ItemStack(Material.DIAMOND_BLOCK);
        ItemStack n = new ItemStack(Material.NETHERITE_INGOT);
        // The 3x3 grid is filled row by row, with diamond blocks in the corners, netherite ingots
        // on the edges and a totem in the centre. After 60 ticks the crafted revival head is found
        // as a dropped item.
        steve.craft(d, n, d, n, new ItemStack(Material.TOTEM_OF_UNDYING), n, d, n, d);
        server.tick(60);
        ItemStack revivalHeads = droppedHead("§eRename to Target Player Name");
        revivalHeads.setAmount(2);
        steve.getInventory().setItemInMainHand(revivalHeads);
        Block ground = server.defaultWorld().getBlockAt(10, 63, 10);
        // A null name is how this test leaves the head unnamed, which must bring back the rename
        // hint.
        rename(steve, null);
        steve.placeOn(ground);
        assertTrue(steve.chat().contains("Rename this head in an anvil to the exact player name before placing."));
        // Bob is online and free, so a head named after him must be refused.
        rename(steve, "Bob");
        steve.placeOn(ground);
        assertTrue(steve.chat().contains("Player 'Bob' is not banned or in banbox."));
        rename(steve, "Alex");
        steve.placeOn(ground);
        assertEquals(1, lives("Alex"));
        assertEquals(List.of(10.0, 64.0, 10.0), where(alex));
        assertTrue(alex.chat().contains("You have been revived by Steve!"));
        assertEquals("PLAYER_HEAD x1", steve.getInventory().getItemInMainHand().getType() + " x"
                + steve.getInventory().getItemInMainHand().getAmount(), "one head of the two is used");
    }

    @Test
    void playerRevivedWhileOfflineJoinsAtTheSpot() {
        PlayerImpl steve = join("Steve");
        PlayerImpl alex = join("Alex");
        alex.command("headsteal withdrawlife 2");
        alex.damage(20, steve);
        // Without a banbox, the last death bans Alex, so he cannot join while his head is placed.
        assertNull(join("Alex"));
        steve.getInventory().setItemInMainHand(droppedHead("Alex's Head"));
        steve.placeOn(server.defaultWorld().getBlockAt(10, 63, 10));
        // Alex was revived while offline, so on rejoining he has 1 life and, 10 ticks later, is
        // moved to the spot above where his head was placed.
        alex = join("Alex");
        assertTrue(alex.chat().contains("Lives: 1 (Max: 3)"), alex.chat());
        server.tick(10);
        assertEquals(List.of(10.0, 64.0, 10.0), where(alex));
    }

    // An op makes the banbox at (100.5, 64, 100.5) facing +z, so its centre is BOX, then walks away.
    private void banbox() {
        PlayerImpl op = joinOp("Op");
        op.teleport(new Location(server.defaultWorld(), 100.5, 64, 100.5));
        op.command("banbox");
        op.teleport(new Location(server.defaultWorld(), 0.5, 64, 0.5));
    }

    private int lives(String name) {
        // getOfflinePlayer maps the name to the UUID under which lives.yml stores the count, and
        // -1 means there is no entry for that player.
        String id = server.getOfflinePlayer(name).getUniqueId().toString();
        return YamlConfiguration.loadConfiguration(dataFile("lives.yml")).getInt(id, -1);
    }

    private List<String> bars(PlayerImpl p) {
        // Removing colour codes lets the bars be compared with plain text such as "❤ Life 3".
        return p.actionBars().stream().map(ChatColor::stripColor).toList();
    }

    private static List<Double> where(PlayerImpl p) {
        return List.of(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ());
    }

    private ItemStack droppedHead(String name) {
        // Returns the first dropped item whose display name matches, or null if there is none.
        return server.defaultWorld().getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack())
                .filter(i -> name.equals(i.getItemMeta().getDisplayName())).findFirst().orElse(null);
    }

    private static String owner(ItemStack head) {
        return ((SkullMeta) head.getItemMeta()).getOwningPlayer().getName();
    }

    private static void rename(PlayerImpl p, String name) {
        // The held stack's meta is read, changed and written back onto that same stack, so the
        // hand's item is renamed without replacing it.
        ItemStack held = p.getInventory().getItemInMainHand();
        ItemMeta meta = held.getItemMeta();
        meta.setDisplayName(name);
        held.setItemMeta(meta);
    }

    // Edits config.yml on disk and has an op run /headsteal reload.
    private void editConfig(String from, String to) throws Exception {
        // String.replace changes every match in the file, and the reload makes the plugin read the
        // changed file.
        Files.writeString(dataFile("config.yml").toPath(), Files.readString(dataFile("config.yml").toPath()).replace(from, to));
        joinOp("Admin").command("headsteal reload");
    }
}
