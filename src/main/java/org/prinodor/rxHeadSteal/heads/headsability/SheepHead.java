/*
 * Gives a player wearing the Sheep Head a sneak-triggered Wool Shield, a ring of white wool walls
 * around them that disappears after 10 seconds, with a 30 second cooldown kept locally in
 * lastShieldTime rather than in MobHeads. Join, held-item and inventory-click events call
 * checkHeadStatus, which tracks wearers in wearingSheepHead and removes the shield when a wearer
 * takes the head off; quitting removes it too. activeShields records exactly which blocks each
 * shield placed, so removal reverts only those. cleanUp removes shields of online owners and
 * empties all three collections.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class SheepHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    /**
     * Players last seen wearing the head; used to detect taking it off.
     */
    private final Set<UUID> wearingSheepHead = new HashSet<>();
    /**
     * Owner UUID to the blocks their current shield turned from air into wool; the entry exists
     * only while that shield is up.
     */
    private final Map<UUID, List<Block>> activeShields = new HashMap<>();
    /**
     * Owner UUID to the System.currentTimeMillis() time of their last shield; a missing entry
     * reads as 0, so the first sneak is never on cooldown.
     */
    private final Map<UUID, Long> lastShieldTime = new HashMap<>();

    public SheepHead(RxHeadSteal plugin, MobHeads mobHeads) {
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
            // The inventory has not changed yet while the click event runs, so the helmet check
            // waits one tick to see the result.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        wearingSheepHead.remove(player.getUniqueId());
        // Removing the shield here also empties its activeShields entry, so the scheduled expiry
        // task later finds nothing and does nothing.
        removeEffects(player);
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (!isWearingSheepHead(player)) return;

        if (event.isSneaking()) {
            long currentTime = System.currentTimeMillis();
            long lastTime = lastShieldTime.getOrDefault(player.getUniqueId(), 0L);

            // Example: last shield at t=0 and a sneak at t=12500 gives 12500 ms, under 30000, so
            // the message shows 30 - 12 = 18 seconds; integer division rounds the elapsed time
            // down, so the shown wait can exceed the real one by under a second.
            if (currentTime - lastTime < 30000) { // 30 second cooldown
                player.sendMessage(ChatColor.RED + "Wool Shield is on cooldown! Wait " +
                        Math.max(0, 30 - ((currentTime - lastTime) / 1000)) + " seconds.");
                return;
            }

            createWoolShield(player);
            // The timestamp is written after the shield is built, even when every wall position
            // was occupied and no block was placed.
            lastShieldTime.put(player.getUniqueId(), currentTime);
        }
    }

    /**
     * The set changes only on transitions, so removeEffects runs once when a wearer takes the head
     * off, not on every check of someone who never wore it.
     */
    private void checkHeadStatus(Player player) {
        if (isWearingSheepHead(player)) {
            if (!wearingSheepHead.contains(player.getUniqueId())) {
                wearingSheepHead.add(player.getUniqueId());
            }
        } else {
            if (wearingSheepHead.contains(player.getUniqueId())) {
                wearingSheepHead.remove(player.getUniqueId());
                removeEffects(player);
            }
        }
    }

    private boolean isWearingSheepHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        // Name match includes the colour, as textures.yml and createSheepHeadItem set it.
        return displayName.equals(ChatColor.LIGHT_PURPLE + "Sheep Head");
    }

    private void createWoolShield(Player player) {
        Location playerLoc = player.getLocation();
        List<Block> shieldBlocks = new ArrayList<>();


        // The loops span a 7 by 7 footprint around the player's position and three layers from
        // feet level up; the condition keeps only the outer ring, 24 columns times 3 layers = 72
        // positions, leaving the 5 by 5 inside open.
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -3; z <= 3; z++) {
                    // Create hollow wool box
                    if (x == -3 || x == 3 || z == -3 || z == 3) {
                        Location blockLoc = playerLoc.clone().add(x, y, z);
                        Block block = blockLoc.getBlock();

                        // Only air is replaced, so existing blocks are never overwritten and never
                        // enter the list that removal clears.
                        if (block.getType() == Material.AIR) {
                            block.setType(Material.WHITE_WOOL);
                            shieldBlocks.add(block);
                        }
                    }
                }
            }
        }

        // A new shield replaces any older list for this player; with the 30 second cooldown
        // against a 10 second lifetime, the previous shield has normally expired by then.
        activeShields.put(player.getUniqueId(), shieldBlocks);
        player.sendMessage(ChatColor.GREEN + "Wool Shield activated! \uD83D\uDEE1\uFE0F");
        player.playSound(player.getLocation(), Sound.BLOCK_WOOL_PLACE, 1.0f, 1.0f);

        // Remove shield after 10 seconds
        new BukkitRunnable() {
            @Override
            public void run() {
                // If the shield was already removed by taking off the head or quitting, the entry
                // is gone and this call does nothing.
                removeWoolShield(player);
            }
        }.runTaskLater(plugin, 200L); // 10 seconds
    }

    private void removeWoolShield(Player player) {
        List<Block> shieldBlocks = activeShields.get(player.getUniqueId());
        if (shieldBlocks != null) {
            for (Block block : shieldBlocks) {
                // Recorded blocks that are no longer white wool, for example ones broken
                // meanwhile, are left as they are; only those still wool revert to air.
                if (block.getType() == Material.WHITE_WOOL) {
                    block.setType(Material.AIR);
                }
            }
            activeShields.remove(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + "Wool Shield has expired!");
            player.playSound(player.getLocation(), Sound.BLOCK_WOOL_BREAK, 1.0f, 1.0f);
        }
    }

    private void removeEffects(Player player) {
        removeWoolShield(player);
    }

    public void cleanUp() {
        // Iterates over a copy, since removing a shield drops its entry.
        new ArrayList<>(activeShields.keySet()).forEach(uuid -> {
            // Owners who are no longer online are skipped; their shields were already removed when
            // they quit.
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingSheepHead.clear();
        activeShields.clear();
        lastShieldTime.clear();
    }

    /**
     * Builds the item isWearingSheepHead accepts; only the colour-prefixed display name is
     * matched, not the lore.
     */
    public static ItemStack createSheepHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Sheep Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Sneak to create a wool wall",
                ChatColor.GRAY + "that blocks mob attacks for 10 seconds",
                "",
                ChatColor.LIGHT_PURPLE + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
