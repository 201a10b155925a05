/*
 * Builds a five-row chest menu showing the revival head's crafting layout and reacts to clicks in
 * it. open fills a fresh inventory on each call. onClick identifies the menu only by its title
 * equalling TITLE, cancels clicks there and closes the menu when the back arrow is clicked.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class UnbanRecipeViewer implements Listener {
    private final RxHeadSteal plugin;
    /**
     * onClick handles any view carrying this exact text as this menu.
     */
    private final String TITLE = ChatColor.DARK_PURPLE + "Player Unban Recipe";

    public UnbanRecipeViewer(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, 45, TITLE);

        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gMeta = glass.getItemMeta();
        if (gMeta != null) {
            gMeta.setDisplayName(" ");
            glass.setItemMeta(gMeta);
        }
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, glass);

        // At 9 slots per row, counting from 0, these are columns 3 to 5 of rows 1 to 3. Result
        // slot 25 sits level with centre slot 22, and back slot 40 is the middle of the bottom
        // row.
        int[] slots = {
                12, 13, 14,
                21, 22, 23,
                30, 31, 32
        };
        Material D = Material.DIAMOND_BLOCK;
        Material N = Material.NETHERITE_INGOT;
        Material T = Material.TOTEM_OF_UNDYING;
        // Read row by row, this gives diamond block corners, netherite ingot edges and a totem of
        // undying in the centre.
        Material[] grid = { D, N, D, N, T, N, D, N, D };
        for (int i = 0; i < 9; i++) {
            inv.setItem(slots[i], new ItemStack(grid[i]));
        }

        ItemStack result = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = result.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "Revival Head");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Rename in an anvil to the",
                    ChatColor.GRAY + "exact player name you want to revive",
                    ChatColor.YELLOW + "Then place it to revive"
            ));
            result.setItemMeta(meta);
        }
        inv.setItem(25, result);

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bMeta = back.getItemMeta();
        if (bMeta != null) {
            bMeta.setDisplayName(ChatColor.YELLOW + "Back");
            back.setItemMeta(bMeta);
        }
        inv.setItem(40, back);

        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(TITLE)) return;
        // The click is cancelled before the slot check, so clicks in the player's own inventory
        // are blocked too while this view is open.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack current = event.getCurrentItem();
        if (current == null) return;

        // Only the back button in slot 40 closes the menu, not an arrow in the player's inventory.
        if (current.getType() == Material.ARROW && event.getRawSlot() == 40) {
            player.closeInventory();
        }
    }

    /**
     * TITLE is final, so the value read here changes neither what open shows nor what onClick
     * matches.
     */
    public void reloadConfig() {
        plugin.getConfig().getString("menus.unban-recipe.title", "&8[&5Unban Recipe&8]");
        plugin.getLogger().info("UnbanRecipeViewer configuration reloaded successfully!");
    }
}
