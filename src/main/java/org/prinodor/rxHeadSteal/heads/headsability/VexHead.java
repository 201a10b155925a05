package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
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
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Listener for the Vex head ability: sneaking while wearing it teleports the player through the
 * first wall in view, with cooldown handled by the shared MobHeads system under the key "VEX".
 */
public class VexHead implements Listener {

    /**
     * Compared with the helmet name's color codes, as textures.yml names the head; an anvil rename
     * cannot type them.
     */
    private final String VEX_HEAD_NAME = "§7§lVex Head";

    /**
     * Entries are only ever removed here, on quit, held-item change or inventory click, so
     * containsKey on this map is always false.
     */
    private final Map<UUID, Boolean> isPhasing = new HashMap<>();

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public VexHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }

    /**
     * Only a PLAYER_HEAD whose display name equals VEX_HEAD_NAME counts; a head with no
     * meta or no display name is treated as an empty name and fails.
     */
    private boolean isWearingVexHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();

        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        } else {
            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
            return displayName.equals(VEX_HEAD_NAME);
        }
    }

    // Check if a player is on cooldown using the shared MobHeads system
    private boolean isOnCooldown(Player player) {
        return mobHeads.isOnCooldown(player.getUniqueId(), "VEX");
    }

    // Get remaining cooldown time in seconds using the shared MobHeads system
    private long getRemainingCooldown(Player player) {
        return mobHeads.getRemainingCooldown(player.getUniqueId(), "VEX");
    }

    // Set player on cooldown using the shared MobHeads system
    private void setCooldown(Player player) {
        mobHeads.setPlayerCooldown(player.getUniqueId(), "VEX");
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        if (!isWearingVexHead(player)) {
            return;
        }

        // Fires on both press and release of sneak; only the press triggers the ability, so one
        // tap of shift costs one use.
        if (!event.isSneaking()) {
            return;
        }

        // Check cooldown using the shared MobHeads system
        if (isOnCooldown(player)) {
            long remaining = getRemainingCooldown(player);
            String cooldownMessage = "§c⏰ This head ability is on cooldown! Please wait " + remaining + " seconds.";
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', cooldownMessage));
            return;
        }

        // Check for wall and phase
        if (phaseThroughWall(player)) {
            // Set cooldown after successful phase using the shared system
            setCooldown(player);
        }
    }

    /**
     * Samples points at 1 to 10 blocks along the look direction. The first non-air sample is the
     * wall; the first later sample with air at both feet and head height is the landing spot.
     * Returns true only after teleporting.
     */
    private boolean phaseThroughWall(Player player) {
        Location playerLoc = player.getLocation();
        Vector direction = playerLoc.getDirection().normalize();

        // First, find the wall in front of the player
        // We'll check multiple blocks in the direction the player is looking
        boolean foundWall = false;

        // Whole-block steps along a diagonal can skip a block corner, so a thin wall hit at an
        // angle may go undetected.
        for (int distance = 1; distance <= 10; distance++) {
            Location checkLoc = playerLoc.clone().add(direction.clone().multiply(distance));
            Block block = checkLoc.getBlock();

            // The first non-air block is our wall
            if (!foundWall) {
                // Only Material.AIR counts as empty, so water, grass or cave air are walls and are
                // also rejected as landing space.
                if (block.getType() != Material.AIR) {
                    foundWall = true;
                }
            } else {
                // Past the wall: look for two air blocks (feet and head) to land in
                Location phaseLoc = checkLoc;
                Location aboveLoc = phaseLoc.clone().add(0, 1, 0);

                if (phaseLoc.getBlock().getType() == Material.AIR && aboveLoc.getBlock().getType() == Material.AIR) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 20*3, 0, true, true));

                    // Land on the centre of the floor of the block that was checked, so the body
                    // stays inside the two checked blocks.
                    Location teleportLoc = phaseLoc.clone().add(phaseLoc.getBlockX() + 0.5 - phaseLoc.getX(), phaseLoc.getBlockY() - phaseLoc.getY(), phaseLoc.getBlockZ() + 0.5 - phaseLoc.getZ());
                    player.teleport(teleportLoc);

                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_VEX_AMBIENT, 1.0f, 1.0f);
                    player.sendMessage(ChatColor.LIGHT_PURPLE + "You phased through the wall!");

                    // Runs after 3 seconds, matching the effect length, and removes the phase's
                    // own (ambient, at most 3 s) invisibility; a potion's stays.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        PotionEffect effect = player.getPotionEffect(PotionEffectType.INVISIBILITY);
                        if (effect != null && effect.isAmbient() && effect.getDuration() <= 20*3) {
                            player.removePotionEffect(PotionEffectType.INVISIBILITY);
                        }
                    }, 20*3);

                    return true;
                }
            }
        }

        // If we reach here, no phase target was found
        if (!foundWall) {
            player.sendMessage(ChatColor.YELLOW + "No wall detected nearby to phase through!");
        } else {
            player.sendMessage(ChatColor.YELLOW + "There is not enough space to phase through this wall!");
        }
        return false;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        isPhasing.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        if (!isWearingVexHead(player)) {
            isPhasing.remove(player.getUniqueId());
            return;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The helmet slot changes only after the click is processed, so the check waits one tick
        // to see the new helmet.
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!isWearingVexHead(player)) {
                    isPhasing.remove(player.getUniqueId());
                }
            }, 1L);
        }
    }

    /**
     * Set the cooldown duration for VEX heads
     * @param headType The head type (should be "VEX")
     * @param cooldownSeconds The new cooldown duration in seconds
     */
    public void setHeadCooldown(String headType, int cooldownSeconds) {
        // Any other head type is ignored without a message; the original casing of headType is
        // passed on to MobHeads.
        if (headType.equalsIgnoreCase("VEX")) {
            mobHeads.setHeadCooldown(headType, cooldownSeconds);
            plugin.getLogger().info("Set VEX head cooldown to " + cooldownSeconds + " seconds using MobHeads system");
        }
    }
}
