package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Implements the Dolphin Head ability.
 * When in water, gives players water breathing, regeneration, and dolphin's grace.
 */
public class DolphinHead implements Listener {
    /**
     * The bold code is part of the name, so a head counts only if its name carries both codes in
     * this order.
     */
    private final String DOLPHIN_HEAD_NAME = ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Dolphin Head";
    /**
     * This holds players who currently have the head's effects. Being in this set is what allows
     * those effects to be removed later, on leaving water, taking the head off, or quitting.
     */
    private final Set<UUID> inWater = new HashSet<>();  // Track players in water
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public DolphinHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }
    /**
     * Checks if a player is wearing the Dolphin Head
     */
    private boolean isWearingDolphinHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();

        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(DOLPHIN_HEAD_NAME);
    }

    /**
     * Checks if a player is in water
     */
    private boolean isInWater(Player player) {
        Block block = player.getLocation().getBlock();
        // Only the block at the player's feet is checked. Blocks that hold water but have another
        // material type do not count as water.
        return block.getType() == Material.WATER;
    }

    /**
     * Updates a player's water-based effects based on whether they're wearing a Dolphin Head and in water
     */
    private void updateDolphinEffects(Player player) {
        if (!isWearingDolphinHead(player)) {
            // Remove the water-related effects the head gave (to players tracked in water) if
            // player isn't wearing a dolphin head; those from potions or other heads stay
            if (inWater.remove(player.getUniqueId())) {
                player.removePotionEffect(PotionEffectType.WATER_BREATHING);
                player.removePotionEffect(PotionEffectType.REGENERATION);
                player.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
            }
            return;
        }

        boolean currentlyInWater = isInWater(player);
        boolean wasInWater = inWater.contains(player.getUniqueId());

        if (currentlyInWater) {
            // Apply water effects if player is in water
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 60, 0, true, false, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 0, true, false, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE, 60, 0, true, false, true));
            inWater.add(player.getUniqueId());
        } else if (wasInWater) {
            // Remove water effects if player has left the water
            player.removePotionEffect(PotionEffectType.WATER_BREATHING);
            player.removePotionEffect(PotionEffectType.REGENERATION);
            player.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
            inWater.remove(player.getUniqueId());
        }

    }

    /**
     * Monitors player movement to apply or remove water effects when entering or leaving water
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Move events fire very often, so updateDolphinEffects only reads the helmet and one block
        // before deciding.
        updateDolphinEffects(player);
    }

    /**
     * Update effects when player changes held item
     */
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        // Check after a small delay to allow the item change to process
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The check waits one tick because the inventory may still show the old state while
            // the event is being handled.
            updateDolphinEffects(event.getPlayer());
        }, 1L);
    }

    /**
     * Update effects when player changes inventory (including helmet slot)
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();

            // Check after a small delay
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                updateDolphinEffects(player);
            }, 1L);
        }
    }

    /**
     * Clean up data when player quits
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Remove the head's effects and clean up data
        if (inWater.remove(player.getUniqueId())) {
            player.removePotionEffect(PotionEffectType.WATER_BREATHING);
            player.removePotionEffect(PotionEffectType.REGENERATION);
            player.removePotionEffect(PotionEffectType.DOLPHINS_GRACE);
        }
    }
    }
