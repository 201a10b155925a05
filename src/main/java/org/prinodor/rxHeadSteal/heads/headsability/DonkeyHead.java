/*
 * Gives each player wearing a gold-named "Donkey Head" player head a personal 9-slot inventory
 * that opens when they start sneaking. Backpacks are kept only in memory, keyed by player UUID.
 * Join, held-item and inventory-click events refresh a set of current wearers and create a
 * backpack the first time a wearer is seen. Closing any view with the backpack title stores that
 * inventory under the player who closed it. cleanUp hands the contents back to owners who are
 * online, then empties both collections.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class DonkeyHead implements Listener  {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    // Track backpack inventories and players wearing the donkey head
    private final Map<UUID, Inventory> backpacks = new HashMap<>();
    /**
     * Filled and emptied by checkHeadStatus and cleared by cleanUp; the sneak handler reads the
     * helmet directly instead of this set.
     */
    private final Set<UUID> wearingDonkeyHead = new HashSet<>();
    /**
     * Used both to create backpacks and to recognise them on close, so any inventory view with
     * exactly this title is treated as a backpack.
     */
    private final String BACKPACK_TITLE = ChatColor.GOLD + "Donkey Backpack";

    public DonkeyHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        checkHeadStatus(event.getPlayer());
    }

    @EventHandler
    public void onInventoryChange(PlayerItemHeldEvent event) {
        checkHeadStatus(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            // Runs one tick later because the click event fires before the inventory changes, so a
            // helmet put on or taken off by this click is only visible afterwards.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
    }

    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (!isWearingDonkeyHead(player)) {
            // Player is not wearing a donkey head, do nothing
            return;
        }

        // Open the backpack only when sneaking
        if (event.isSneaking()) {
            openBackpack(player);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();

        // Matches by view title rather than by inventory identity, then saves the closed inventory
        // as this player's backpack.
        if (event.getView().getTitle().equals(BACKPACK_TITLE)) {
            // Save the backpack contents
            backpacks.put(player.getUniqueId(), event.getInventory());

        }
    }

    private void checkHeadStatus(Player player) {
        UUID uuid = player.getUniqueId();

        if (isWearingDonkeyHead(player)) {
            wearingDonkeyHead.add(uuid);
            // Create backpack if needed
            if (!backpacks.containsKey(uuid)) {
                // A 9-slot chest-style inventory with no holder, titled so that onInventoryClose
                // recognises it.
                Inventory backpack = Bukkit.createInventory(null, 9, BACKPACK_TITLE);
                backpacks.put(uuid, backpack);
            }
        } else {
            if (wearingDonkeyHead.contains(uuid)) {
                wearingDonkeyHead.remove(uuid);
            }
        }
    }

    private boolean isWearingDonkeyHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();

        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        // Requires an exact match that includes the gold colour code, so an uncoloured or renamed
        // head does not count.
        return displayName.equals(ChatColor.GOLD + "Donkey Head");
    }

    private void openBackpack(Player player) {
        UUID uuid = player.getUniqueId();
        Inventory inv = backpacks.get(uuid);

        // Covers a wearer whose backpack checkHeadStatus has not created yet, so the first sneak
        // still opens an empty 9-slot backpack.
        if (inv == null) {
            // Create new inventory if it doesn't exist
            inv = Bukkit.createInventory(null, 9, BACKPACK_TITLE);
            backpacks.put(uuid, inv);
        }

        player.openInventory(inv);
    }

    private void removeBackpack(Player player) {
    }

    // Give each online owner his backpack's items (dropped at his feet if they do not fit), then
    // clear all tracked backpacks and wearers
    public void cleanUp() {
        backpacks.forEach((uuid, backpack) -> {
            Player owner = Bukkit.getPlayer(uuid);
            // Bukkit.getPlayer gives null for owners who are not online, and their backpacks are
            // skipped.
            if (owner == null) return;
            // Empty slots come back as null and are passed over.
            for (ItemStack item : backpack.getContents()) {
                if (item != null) {
                    // addItem returns the stacks that did not fit, and each one is dropped at the
                    // owner's location, so nothing handed back is left out.
                    owner.getInventory().addItem(item).values()
                            .forEach(left -> owner.getWorld().dropItemNaturally(owner.getLocation(), left));
                }
            }
            // Emptying the backpack after handing its items out leaves them only in the owner's
            // inventory or on the ground.
            backpack.clear();
        });
        backpacks.clear();
        wearingDonkeyHead.clear();
    }

    // Create the donkey head item
    public static ItemStack createDonkeyHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.GOLD + "Donkey Head");

        // Empty strings show as blank spacer lines in the tooltip.
        List<String> lore = Arrays.asList(
                ChatColor.GRAY + "Donkey Backpack",
                "",
                ChatColor.GRAY + "• Gain 9 extra inventory slots",
                ChatColor.GRAY + "• Sneak + Right Click to open backpack",
                ChatColor.GRAY + "• Items drop if head is removed",
                "",
                ChatColor.GOLD + "Rare Head Ability"
        );

        meta.setLore(lore);
        head.setItemMeta(meta);
        return head;
    }
}
