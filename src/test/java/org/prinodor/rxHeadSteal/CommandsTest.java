/*
 * Runs each /headsteal and /banbox subcommand as a player or from the console, and checks the
 * exact reply. It also checks side effects: inventories, items dropped in the world, blocks
 * placed, and values saved in the data files. The say helper clears a player's messages before
 * each command, so a reply can be compared whole. The held, headSlots and dropped helpers count
 * items by display name with colours stripped. Some tests edit the YAML files on disk and then
 * reload or restart, to show the files are read back.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 9: every /headsteal and /banbox subcommand, one test per row, run as a player (or the console). */
class CommandsTest extends ServerTest {

    /** Runs a command line as the player and returns what he was sent by it, colours stripped. */
    private static String say(PlayerImpl p, String line) {
        // Clearing first means chat() holds only this command's output, so replies of several
        // lines can be compared exactly.
        p.messages().clear();
        p.command(line);
        return p.chat();
    }

    private String console(String line) {
        server.dispatchCommand(server, line);
        // Returns only the last console line, which is the reply to this command.
        return server.consoleMessages().get(server.consoleMessages().size() - 1);
    }

    private static String name(ItemStack item) {
        // Colour codes are stripped so names compare as plain text; a null item gives a null name.
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    /** How many items of this display name the player holds. */
    private static int held(PlayerImpl p, String displayName) {
        int n = 0;
        for (ItemStack item : p.getInventory().getContents()) {
            // Items without metadata are skipped, so plain stacks of the same material never
            // count; amounts are added across every stack.
            if (item != null && item.hasItemMeta() && displayName.equals(name(item))) {
                n += item.getAmount();
            }
        }
        return n;
    }

    /** How many of his 36 storage slots hold a player head. */
    private static int headSlots(PlayerImpl p) {
        int n = 0;
        // Slots 0 to 35 are the hotbar and main storage, so armour and off-hand slots are left
        // out.
        for (int i = 0; i < 36; i++) {
            ItemStack item = p.getInventory().getItem(i);
            n += item != null && item.getType() == Material.PLAYER_HEAD ? 1 : 0;
        }
        return n;
    }

    /** The display names of the items lying in the world. */
    private List<String> dropped() {
        // Only dropped item entities in the default world are listed, each by its plain display
        // name.
        return server.defaultWorld().getEntities().stream().filter(e -> e instanceof Item).map(e -> name(((Item) e).getItemStack())).toList();
    }

    private Inventory top(PlayerImpl p) {
        return p.getOpenInventory().getTopInventory();
    }

    /**
     * Gives the block material at whole-block coordinates in the default world.
     */
    private Material at(int x, int y, int z) {
        return server.defaultWorld().getBlockAt(x, y, z).getType();
    }

    private static void edit(File file, String key, Object value) throws Exception {
        // The file on disk is changed only; the plugin sees the change after a reload or a
        // restart.
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set(key, value);
        yml.save(file);
    }

    /** A player with 3 lives withdraws 2 and dies a natural death: at 0 lives, with no banbox, he is banned. */
    private void outOfLives(String name) {
        PlayerImpl p = join(name);
        p.command("headsteal withdrawlife 2");
        // A hundred damage kills a player who has 20 health.
        p.damage(100);
        assertTrue(server.getBanList(null).isBanned(name));
    }

    @Test
    void headstealAloneShowsHelpUnknownAndConsoleAreRefused() {
        PlayerImpl steve = join("Steve");
        String help = say(steve, "headsteal");
        assertTrue(help.startsWith("[Head Steal] Available commands:\n/headsteal heads - "), help);
        // The help reply is 16 separate messages, and the alias hs gives the same text.
        assertEquals(16, steve.messages().size());
        assertEquals(help, say(steve, "hs"));
        assertEquals("Unknown subcommand! Use /headsteal for help.", say(steve, "headsteal nosuch"));
        // The console gets the refusal with its § colour code still in place, because console
        // lines are not stripped.
        assertEquals("§cThis command can only be used by players!", console("headsteal"));
        assertEquals("§cThis command can only be used by players!", console("headsteal listheads"));
    }

    @Test
    void headsOpensTheCollectionForThoseAllowed() {
        PlayerImpl steve = join("Steve");
        assertEquals("You don't have permission to use the heads GUI!", say(steve, "headsteal heads"));
        // The title is still Crafting, the player's own view, so no menu was opened.
        assertEquals("Crafting", steve.getOpenInventory().getTitle());

        PlayerImpl admin = joinOp("Admin");
        assertEquals("Opening mob heads collection...", say(admin, "headsteal heads"));
        // The collection fills two pages: OPERATOR sits in slot 0, Zombie Head in slot 27 and the
        // next-page button in slot 53.
        assertEquals("Mob Heads Collection (Page 1/2)", ChatColor.stripColor(admin.getOpenInventory().getTitle()));
        assertEquals("OPERATOR", name(top(admin).getItem(0)));
        assertEquals("Zombie Head", name(top(admin).getItem(27)));
        assertEquals("Next Page →", name(top(admin).getItem(53)));
    }

    @Test
    void banboxBuildsTheBoxOnceAndRemoveClearsIt() {
        PlayerImpl admin = joinOp("Admin");
        assertEquals("Banbox created successfully!", say(admin, "headsteal banbox"));
        // Facing +z from (0.5, 64, 0.5): walls x -2..2, z 0..8, roof y 67, floor y 63; the inside stays air.
        assertEquals(Material.OBSIDIAN, at(-2, 64, 0));
        assertEquals(Material.OBSIDIAN, at(2, 66, 8));
        assertEquals(Material.OBSIDIAN, at(0, 67, 4));
        assertEquals(Material.OBSIDIAN, at(0, 63, 4));
        assertEquals(Material.AIR, at(0, 64, 4));
        // The centre of the box, (1, 65, 5), is saved under shared-banbox in banbox-data.yml.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile("banbox-data.yml"));
        assertEquals("world", data.getString("shared-banbox.world"));
        assertEquals(List.of(1.0, 65.0, 5.0), List.of(data.getDouble("shared-banbox.x"),
                data.getDouble("shared-banbox.y"), data.getDouble("shared-banbox.z")));

        assertTrue(say(admin, "headsteal banbox").startsWith("A banbox is already located somewhere in this world!"));
        assertEquals("Banbox removed successfully!", say(admin, "headsteal banbox remove"));
        // Removing the box deletes the whole shared-banbox section from the file.
        assertNull(YamlConfiguration.loadConfiguration(dataFile("banbox-data.yml")).get("shared-banbox"));
        assertEquals("No banbox exists to remove!", say(admin, "headsteal banbox remove"));
    }

    @Test
    void removebanboxRemovesTheBox() {
        PlayerImpl admin = joinOp("Admin");
        // removebanbox needs a box to exist; after removing it, a new one can be built.
        assertEquals("You don't have a banbox to remove!", say(admin, "headsteal removebanbox"));
        admin.command("headsteal banbox");
        assertEquals("Your banbox has been removed!", say(admin, "headsteal removebanbox"));
        assertEquals("Banbox created successfully!", say(admin, "headsteal banbox"));
    }

    @Test
    void listbanboxesShowsWhereTheBoxIs() {
        PlayerImpl admin = joinOp("Admin");
        assertEquals("No banboxes exist.", say(admin, "headsteal listbanboxes"));
        admin.command("headsteal banbox");
        String list = say(admin, "headsteal listbanboxes");
        assertTrue(list.startsWith("=== Active Banboxes ===\n"), list);
        // The listing shows the world and the centre rounded down to whole blocks.
        assertTrue(list.endsWith(" - world (1, 65, 5)"), list);
        assertEquals("You don't have permission to list banboxes!", say(join("Steve"), "headsteal listbanboxes"));
    }

    @Test
    void listdeadListsBannedAndDeadPlayersWithTotals() {
        PlayerImpl admin = joinOp("Admin");
        assertEquals("No players are currently banned or dead.", say(admin, "headsteal listdead"));
        outOfLives("Steve");
        // Steve is both banned and dead, so he is counted in each list, which makes a total of 2.
        assertEquals("""
                === Banned Players ===
                Steve
                Total: 1 players

                === Dead Players (Life System) ===
                Steve
                Total: 1 players

                === Total Players in Revive List ===
                Total: 2 players""", say(admin, "headsteal listdead"));
    }

    @Test
    void revivePardonsABannedPlayer() {
        PlayerImpl admin = joinOp("Admin");
        assertEquals("Usage: /headsteal revive <player>", say(admin, "headsteal revive"));
        assertEquals("Player 'Steve' is not banned!", say(admin, "headsteal revive Steve"));
        outOfLives("Steve");
        // A banned player cannot join until he is revived.
        assertNull(join("Steve"));
        assertEquals("Successfully revived Steve!", say(admin, "headsteal revive Steve"));
        assertNotNull(join("Steve"));
    }

    @Test
    void giveHandsHeadsToTargetOrSelf() {
        PlayerImpl admin = joinOp("Admin");
        PlayerImpl steve = join("Steve");
        assertEquals("Gave ZOMBIE head to Steve!", say(admin, "headsteal give Steve zombie"));
        assertEquals("You received a ZOMBIE head!", ChatColor.stripColor(steve.messages().get(steve.messages().size() - 1)));
        assertEquals(1, held(steve, "Zombie Head"));
        // Without a player name the head goes to the sender, who gets both the receive line and
        // the confirmation.
        assertEquals("You received a CREEPER head!\nGave CREEPER head to Admin!", say(admin, "headsteal give creeper"));
        assertEquals(1, held(admin, "Creeper Head"));

        PlayerImpl alex = join("Alex");
        assertEquals("Gave ALL heads to Alex!", say(admin, "headsteal give Alex ALL"));
        assertEquals(36, headSlots(alex)); // 54 different heads: his 36 slots fill up, the other 18 drop
        assertEquals(18, dropped().size());
        assertEquals("OPERATOR", name(alex.getInventory().getItem(0)));

        // An unknown type or an offline player changes nothing: Steve still holds one Zombie Head.
        assertEquals("Unknown head type: NOSUCH", say(admin, "headsteal give Steve nosuch"));
        assertEquals("Player 'Ghost' is not online!", say(admin, "headsteal give Ghost ZOMBIE"));
        assertEquals(1, held(steve, "Zombie Head"));
    }

    @Test
    void giveallHandsEveryHead() {
        PlayerImpl admin = joinOp("Admin");
        PlayerImpl steve = join("Steve");
        // giveall hands out the same 54 heads as give ALL, filling 36 slots and dropping the other
        // 18.
        assertEquals("Gave 54 mob heads to Steve!", say(admin, "headsteal giveall Steve"));
        assertTrue(steve.chat().endsWith("You received 54 mob heads!"));
        assertEquals(36, headSlots(steve));
        assertEquals(18, dropped().size());
        assertEquals("Player 'Ghost' is not online!", say(admin, "headsteal giveall Ghost"));
    }

    @Test
    void setcooldownChangesAndSavesAHeadCooldown() {
        PlayerImpl admin = joinOp("Admin");
        assertEquals("Set cooldown for ZOMBIE to 20 seconds!", say(admin, "headsteal setcooldown zombie 20"));
        // -1 is the fallback, so reading 20 proves the value was saved under
        // heads.cooldowns.ZOMBIE.
        assertEquals(20, YamlConfiguration.loadConfiguration(dataFile("config.yml")).getInt("heads.cooldowns.ZOMBIE", -1));
        admin.command("headsteal heads");
        // The menu lore shows the new cooldown for the zombie head, while the head in slot 1 still
        // shows its 30 seconds.
        assertTrue(top(admin).getItem(27).getItemMeta().getLore().contains("§7Cooldown: §e20 seconds"));
        assertTrue(top(admin).getItem(1).getItemMeta().getLore().contains("§7Cooldown: §e30 seconds"));

        // A negative or non-numeric value is refused and leaves the saved 20 in place.
        assertEquals("Cooldown must be 0 or positive!", say(admin, "headsteal setcooldown ZOMBIE -5"));
        assertEquals("Invalid number format! Please enter a valid number of seconds.",
                say(admin, "headsteal setcooldown ZOMBIE abc"));
        assertEquals(20, YamlConfiguration.loadConfiguration(dataFile("config.yml")).getInt("heads.cooldowns.ZOMBIE", -1));
    }

    /** Sneaks anew and returns what the sneak made him see. */
    private static String sneak(PlayerImpl p) {
        // Releasing and clearing messages first means the returned chat shows only what the new
        // press caused.
        p.sneak(false);
        p.messages().clear();
        p.sneak(true);
        return p.chat();
    }

    @Test
    void cooldownBypassLetsAnAbilityIgnoreItsCooldown() {
        PlayerImpl admin = joinOp("Admin");
        PlayerImpl steve = join("Steve");
        steve.wear(head("WOLF"));
        assertEquals("You have summoned 5 loyal wolves!", sneak(steve));
        assertTrue(sneak(steve).startsWith("⏰ Wolf summoning ability is on cooldown!"));

        // With the bypass on, the wolves come again straight after the cooldown message; turning
        // it off brings the cooldown back.
        assertEquals("Enabled cooldown bypass for Steve!", say(admin, "headsteal cooldown Steve enable"));
        assertEquals("You have summoned 5 loyal wolves!", sneak(steve));
        assertEquals("Disabled cooldown bypass for Steve!", say(admin, "headsteal cooldown Steve DISABLE"));
        assertTrue(sneak(steve).startsWith("⏰ Wolf summoning ability is on cooldown!"));
        // An unknown action leaves the bypass off, so the cooldown still applies.
        assertEquals("Invalid action! Use 'enable' or 'disable'.", say(admin, "headsteal cooldown Steve maybe"));
        assertTrue(sneak(steve).startsWith("⏰"));
    }

    @Test
    void listheadsShowsTheTotalAndEveryHeadByRarity() {
        String list = say(join("Steve"), "headsteal listheads");
        // Heads are grouped from Mythical down to Common, with OPERATOR alone in Mythical.
        assertTrue(list.startsWith("=== Available Mob Heads ===\nTotal: 54 heads\n\nMythical Heads:\n  • OPERATOR\n"
                + "Legendary Heads:\n  • WARDEN\n  • WITHER\n  • ENDERDRAGON\nRare Heads:\n  • ENDERMAN\n"), list);
        assertTrue(list.contains("\nCommon Heads:\n  • HORSE\n"), list);
        // Splitting with limit -1 keeps empty pieces, so the number of pieces minus one is the
        // number of bullets: one per head.
        assertEquals(54, list.split("•", -1).length - 1);
    }

    @Test
    void reloadReadsEditedFilesFromDisk() throws Exception {
        assertEquals("You don't have permission to reload configuration files!", say(join("Steve"), "headsteal reload"));
        // Edits to config, texture and banbox files are made on disk before the reload, and the
        // checks below show each one is read.
        edit(dataFile("config.yml"), "heads.cooldowns.ZOMBIE", 7);
        edit(dataFile("config.yml"), "menus.heads.title", "&2Trophies");
        edit(dataFile("textures.yml"), "ZOMBIE.name", "§aRotten Head");
        edit(dataFile("banbox-data.yml"), "shared-banbox.world", "world");
        edit(dataFile("banbox-data.yml"), "shared-banbox.x", 10.5);

        PlayerImpl admin = joinOp("Admin");
        assertEquals("Configuration files reloaded successfully!", say(admin, "headsteal reload"));
        admin.command("headsteal heads");
        assertEquals("Trophies (Page 1/2)", ChatColor.stripColor(admin.getOpenInventory().getTitle()));
        assertEquals("Rotten Head", name(top(admin).getItem(27)));
        assertTrue(top(admin).getItem(27).getItemMeta().getLore().contains("§7Cooldown: §e7 seconds"));
        // Only world and x were written, so y and z read as 0, and x 10.5 is shown rounded down to
        // 10.
        assertTrue(say(admin, "headsteal listbanboxes").endsWith(" - world (10, 0, 0)"));
    }

    @Test
    void withdrawlifeTurnsLivesIntoLifeItemsKeepingTheLast() throws Exception {
        PlayerImpl steve = join("Steve");
        // Steve starts with 3 lives: withdrawing 2 gives two Life items and saves 1 in lives.yml.
        assertEquals("Withdrew solid lives. Remaining: 1 (Last life protected)", say(steve, "headsteal withdrawlife 2"));
        assertEquals(2, held(steve, "Life"));
        assertEquals(1, YamlConfiguration.loadConfiguration(dataFile("lives.yml")).getInt(steve.getUniqueId().toString()));
        // With one life left, withdrawing is refused and no Life item is added.
        assertTrue(say(steve, "headsteal withdrawlife").startsWith("❌ You can't withdraw your last life!"));
        assertEquals(2, held(steve, "Life"));

        PlayerImpl alex = join("Alex");
        // Filling all 36 storage slots leaves no room, so the Life item is dropped in the world.
        for (int i = 0; i < 36; i++) {
            alex.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
        alex.command("headsteal withdrawlife 1");
        assertEquals(List.of("Life"), dropped(), "a full inventory drops it");

        server.stop();
        // The stop must log no errors before lives.enabled is switched off for the restart.
        assertEquals(List.of(), server.errors());
        edit(dataFile("config.yml"), "lives.enabled", false);
        startAgain();
        assertEquals("The life system is disabled!", say(join("Steve"), "headsteal withdrawlife"));
    }

    @Test
    void getlifeGivesLifeItems() {
        PlayerImpl admin = joinOp("Admin");
        // Seventy items take more than one stack, and held adds the stacks together.
        assertEquals("You received 70 life item(s)!", say(admin, "headsteal getlife 70"));
        assertEquals(70, held(admin, "Life"));
        assertEquals("Invalid amount! Please enter a valid number.", say(admin, "headsteal getlife x"));
        assertEquals(70, held(admin, "Life"));
    }

    @Test
    void tabCompletionFollowsPermissions() {
        PlayerImpl admin = joinOp("Admin");
        PlayerImpl steve = join("Steve");
        // A non-op is offered only the three subcommands he may use.
        assertEquals(List.of("listheads", "unbanrecipe", "withdrawlife"), steve.tabComplete("headsteal "));
        assertEquals(List.of("give", "giveall", "getlife"), admin.tabComplete("hs g"));
        // Player names are suggested to ops only, matched regardless of case.
        assertEquals(List.of("Steve"), admin.tabComplete("headsteal give st"));
        assertEquals(List.of(), steve.tabComplete("headsteal give st"));
        assertEquals(List.of("ZOMBIE", "ZOMBIFIED_PIGLIN", "ZOMBIE_VILLAGER"), admin.tabComplete("headsteal give Steve zom"));
        assertEquals(List.of("remove"), admin.tabComplete("headsteal banbox R"));
        // Only 1 and 2 are offered, because of Steve's 3 lives the last one cannot be withdrawn.
        assertEquals(List.of("1", "2"), steve.tabComplete("headsteal withdrawlife "));
        assertEquals(List.of("enable"), admin.tabComplete("headsteal cooldown Steve e"));
    }

    @Test
    void banboxCommandBuildsAndRemovesTheBox() {
        // The /banbox command refuses the console and non-ops before building anything.
        assertEquals("§cThis command can only be used by players!", console("banbox"));
        assertEquals("You don't have permission to use the banbox feature!", say(join("Steve"), "banbox"));
        PlayerImpl admin = joinOp("Admin");
        assertEquals("Banbox created successfully!", say(admin, "banbox"));
        assertEquals(Material.OBSIDIAN, at(-2, 64, 0));
        assertEquals(Material.OBSIDIAN, at(0, 63, 4));
        // The refusal to build a second box also tells the op how to remove the first.
        assertTrue(say(admin, "banbox").startsWith("A banbox is already located somewhere in this world!\nUse /banbox remove"));
        assertEquals("Banbox removed successfully!", say(admin, "banbox REMOVE"));
        assertEquals("No banbox exists to remove!", say(admin, "banbox remove"));
        // A box removed with /banbox can be built again through /headsteal banbox.
        assertEquals("Banbox created successfully!", say(admin, "headsteal banbox"));
    }
}
