/*
 * Lets a player who wears the sniffer head and is sneaking right-click a block to receive one
 * random item from RANDOM_ITEMS. The item goes into their inventory, or is dropped at their feet
 * if it does not fit. Two gates guard the ability: the shared "SNIFFER" cooldown in MobHeads, set
 * on each use, and activeCooldown, which locks the player for 20 ticks after a use. The quit,
 * held-item and inventory-click handlers clear activeCooldown early when the player leaves or no
 * longer wears the head.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class SnifferHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Matched exactly, including color codes and case. A copy renamed without these codes does
     * not count.
     */
    private final String SNIFFER_HEAD_NAME = "§2§lSniffer Head";

    public SnifferHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    /**
     * A short lock for each use, filled in onPlayerInteract and emptied by the 20-tick task or by
     * the handlers below.
     */
    private final Set<UUID> activeCooldown = new HashSet<>();
    private final Random random = new Random();

    /**
     * There are 25 entries, each picked with equal chance; COAL is listed twice, so it comes up 2
     * times in 25.
     */
    private static final Material[] RANDOM_ITEMS = {
            Material.DIAMOND, Material.EMERALD, Material.GOLD_INGOT, Material.IRON_INGOT,
            Material.BONE, Material.APPLE, Material.POTATO, Material.CARROT,
            Material.BREAD, Material.COAL, Material.REDSTONE, Material.LAPIS_LAZULI,
            Material.STRING, Material.WHEAT_SEEDS, Material.BEETROOT_SEEDS,
            Material.MELON_SEEDS, Material.PUMPKIN_SEEDS, Material.COD, Material.SALMON,
            Material.TROPICAL_FISH, Material.PUFFERFISH, Material.KELP, Material.SEAGRASS,
            Material.COAL, Material.COAL_ORE
    };

    private boolean isWearingSnifferHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        // A head with no display name is rejected here before any string compare.
        if (!meta.hasDisplayName()) return false;
        String displayName = meta.getDisplayName();
        return displayName.equals(SNIFFER_HEAD_NAME);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The interact event fires once for each hand; only the main hand passes, and a null hand
        // is let through.
        if (event.getHand() != null && event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();

        if (!isWearingSnifferHead(player)) return;

        if (!player.isSneaking()) return;
        // Only right-clicks on a block count, so clicks in the air and left clicks are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        // Check cooldown
        if (mobHeads.isOnCooldown(player.getUniqueId(), "SNIFFER")) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "SNIFFER");
            player.sendMessage(ChatColor.RED + "⏰ Sniffer ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Check active cooldown
        if (activeCooldown.contains(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Sniffer ability is currently active!");
            return;
        }

        // The block itself is not used beyond being present. The click is not cancelled here, so
        // the block's normal right-click behavior still happens.
        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null) return;

        // Start cooldown
        activeCooldown.add(player.getUniqueId());

        // Give random item
        Material itemType = RANDOM_ITEMS[random.nextInt(RANDOM_ITEMS.length)];
        ItemStack item = new ItemStack(itemType, 1);
        // addItem returns the stacks that did not fit, and each of them is dropped at the player's
        // location, so a full inventory does not lose the item.
        player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));

        // Turns the enum name into readable text; for example, LAPIS_LAZULI becomes "lapis
        // lazuli".
        String itemName = itemType.name().replace('_', ' ').toLowerCase();
        player.sendMessage(ChatColor.GREEN + "§a§lSNIFF! §7You sniffed out a " +
                ChatColor.YELLOW + itemName + ChatColor.GREEN + "!");

        // Set main cooldown
        mobHeads.setPlayerCooldown(player.getUniqueId(), "SNIFFER");

        // The lock is released after 20 ticks, one second, and this runs even if the player has
        // left in the meantime.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            activeCooldown.remove(player.getUniqueId());
        }, 20L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        activeCooldown.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Changing the hotbar slot does not touch the helmet, so this only clears the lock for a
        // player who was already not wearing the head.
        if (!isWearingSnifferHead(player)) {
            activeCooldown.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            // Remove cooldown if they're no longer wearing the item after a tick
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!isWearingSnifferHead(player)) {
                    activeCooldown.remove(player.getUniqueId());
                }
            }, 1L);
        }
    }
}
