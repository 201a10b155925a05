/*
 * Lets a player wearing the Pig Head dig out a cube of blocks around and beneath them by starting
 * to sneak. The sneak handler checks the head, then the PIG cooldown kept by MobHeads, then a
 * local 3-second guard in lastDigTime, and only when all pass calls createDigHole and records both
 * cooldowns. createDigHole schedules a scan over the 125 positions of a 5x5x5 cube centred one
 * block below the feet, queueing a removal task for each block that is not air, bedrock or
 * barrier, then queues a burst of smoke.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class PigHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    private static final String PIG_HEAD_NAME = "§d§lPig Head";
    /**
     * Time of each player's last successful dig, in epoch milliseconds, compared against
     * DIG_COOLDOWN.
     */
    private final Map<UUID, Long> lastDigTime = new HashMap<>();
    /**
     * 3000 ms, i.e. 3 seconds between digs, checked separately from the MobHeads PIG cooldown.
     */
    private static final long DIG_COOLDOWN = 3000;

    public PigHead(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Only trigger when sneak begins (not when releasing sneak)
        if (!event.isSneaking()) {
            return;
        }

        // Check if player is wearing a Pig Head
        if (!isWearingPigHead(player)) {
            return;
        }

        // Check cooldown
        if (mobHeads.isOnCooldown(player.getUniqueId(), "PIG")) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "PIG");
            player.sendMessage("§cPig ability is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        // Additional short delay to prevent accidental double-triggers
        long currentTime = System.currentTimeMillis();
        if (lastDigTime.containsKey(player.getUniqueId())) {
            long timeSinceLastDig = currentTime - lastDigTime.get(player.getUniqueId());
            if (timeSinceLastDig < DIG_COOLDOWN) {
                // Integer division truncates: with 2500 ms left the message reads 2 seconds, and
                // with under 1000 ms left it reads 0.
                long remaining = (DIG_COOLDOWN - timeSinceLastDig) / 1000;
                player.sendMessage("§cYou must wait " + remaining + " seconds before digging again!");
                return;
            }
        }

        // Create a 5x5x5 hole below the player
        createDigHole(player);

        // Update cooldowns
        lastDigTime.put(player.getUniqueId(), currentTime);
        // Both timestamps are set only after the hole is scheduled, so a rejected attempt never
        // restarts either cooldown.
        mobHeads.setPlayerCooldown(player.getUniqueId(), "PIG");
    }

    private void createDigHole(Player player) {
        Location playerLoc = player.getLocation();
        // Start one block below the player
        Location centerLoc = playerLoc.clone().subtract(0, 1, 0);

        // Play a sound effect
        player.playSound(player.getLocation(), Sound.BLOCK_GRAVEL_BREAK, 1.0f, 0.8f);

        // Scan the area on the main thread, as world reads must be; block changes follow a tick later
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Create a 5x5x5 hole (2 blocks radius in each direction from center)
            for (int x = -2; x <= 2; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -2; z <= 2; z++) {
                        // Offsets -2 to 2 on each axis around one below the feet, so the cube
                        // reaches from three blocks below the feet up to head height.
                        Location blockLoc = centerLoc.clone().add(x, y, z);
                        Block block = blockLoc.getBlock();

                        // Don't break air, bedrock, or barriers
                        if (block.getType() != Material.AIR &&
                                block.getType() != Material.BEDROCK &&
                                block.getType() != Material.BARRIER) {
                            // Create particle effect for each block being removed
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                // The block data is captured before the block becomes air so the
                                // particles show the broken material.
                                BlockData data = block.getBlockData();
                                block.setType(Material.AIR);
                                // Add some dust particles when blocks are removed
                                blockLoc.getWorld().spawnParticle(
                                        Particle.BLOCK,
                                        blockLoc.clone().add(0.5, 0.5, 0.5),
                                        10,
                                        0.3, 0.3, 0.3,
                                        0.1,
                                        data
                                );
                            });
                        }
                    }
                }
            }

            // Add some smoke particles around the hole
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Fifty smoke puffs at random points around the centre: Math.random() - 0.5 lies
                // in [-0.5, 0.5), times 5 gives offsets in [-2.5, 2.5) on each axis.
                for (int i = 0; i < 50; i++) {
                    double x = centerLoc.getX() + (Math.random() - 0.5) * 5;
                    double y = centerLoc.getY() + (Math.random() - 0.5) * 5;
                    double z = centerLoc.getZ() + (Math.random() - 0.5) * 5;
                    Location particleLoc = new Location(centerLoc.getWorld(), x, y, z);
                    particleLoc.getWorld().spawnParticle(
                            Particle.SMOKE,
                            particleLoc,
                            1,
                            0, 0, 0, 0
                    );
                }
            });
        });

        // Sent straight away, before the scheduled tasks have removed any block.
        player.sendMessage("§d§lPig Head §7- Created a 5x5x5 hole below you!");
    }

    private boolean isWearingPigHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        // Check for custom name
        if (helmet.hasItemMeta()) {
            ItemMeta meta = helmet.getItemMeta();
            // Exact match on the colour-coded name; a head with no custom name fails.
            return meta != null && meta.hasDisplayName() &&
                    meta.getDisplayName().equals(PIG_HEAD_NAME);
        }

        return false;
    }
}
