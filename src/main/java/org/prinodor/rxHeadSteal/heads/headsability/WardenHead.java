package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Listener for the Warden head ability: sneaking while wearing it fires a sonic boom along the
 * look direction that damages and debuffs nearby living entities. The cooldown is kept in MobHeads
 * under "WARDEN".
 */
public class WardenHead implements Listener {

    private final String WARDEN_HEAD_NAME = "§3§lWarden Head";
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public WardenHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }

    private boolean isWearingWardenHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();

        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        } else {
            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

            return displayName.equals(WARDEN_HEAD_NAME);
        }
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Only the press of sneak triggers the ability; the release also fires this event and is
        // ignored.
        if (!event.isSneaking() || !isWearingWardenHead(player)) {
            return;
        }

        UUID uuid = player.getUniqueId();
        if (mobHeads.isOnCooldown(uuid, "WARDEN")) {
            long remaining = mobHeads.getRemainingCooldown(uuid, "WARDEN");
            player.sendMessage(ChatColor.RED + "⏰ Warden Head ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Shoot the sonic boom
        shootSonicBoom(player);

        // Set cooldown using MobHeads system
        mobHeads.setPlayerCooldown(uuid, "WARDEN");
    }

    /**
     * Advances one block per tick for 75 ticks, so a shot takes 3.75 seconds to finish.
     */
    private void shootSonicBoom(Player player) {
        // Sound effect
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.0f, 1.0f);

        // Get the direction player is looking
        Vector direction = player.getLocation().getDirection().normalize();
        Vector origin = player.getLocation().toVector();

        // Create a particle trail that goes forward
        new BukkitRunnable() {
            // Measured in blocks from the position and along the direction taken when the shot starts.
            int distance = 0;
            final int maxDistance = 75; // Maximum distance for the sonic boom

            @Override
            public void run() {
                if (distance >= maxDistance) {
                    cancel();
                    return;
                }

                // Get the position at the current distance along the direction vector
                Vector pos = origin.clone().add(direction.clone().multiply(distance));

                // Spawn particles at the current position
                player.getWorld().spawnParticle(
                        Particle.SONIC_BOOM,
                        pos.toLocation(player.getWorld()),
                        3, 0, 0, 0, 0
                );

                player.getWorld().spawnParticle(
                        Particle.EXPLOSION,
                        pos.toLocation(player.getWorld()),
                        1, 0.5, 0.5, 0.5, 0
                );

                // Damage entities in the area
                for (LivingEntity entity : player.getWorld().getLivingEntities()) {
                    // Check if entity is near the particle position
                    if (entity.getLocation().distance(pos.toLocation(player.getWorld())) <= 3.5) {
                        // Don't hurt the shooter
                        if (entity != player) {
                            // Apply damage
                            entity.damage(100.0, player);

                            // Add debuffs
                            entity.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 20 * 10, 1, true, true));
                            entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20 * 10, 2, true, true));
                            entity.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 20 * 10, 1, true, true));
                            entity.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 20 * 10, 1, true, true));

                            // Play sound for hit target
                            entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1.0f, 1.0f);

                            if (entity instanceof Player) {
                                entity.sendMessage(ChatColor.DARK_RED + "You were hit by " + player.getName() + "'s sonic boom!");
                            }
                        }
                    }
                }

                distance++;
            }
        }.runTaskTimer(plugin, 0L, 1L); // Run every tick

        // Message to player
        player.sendMessage(ChatColor.DARK_RED + "You unleashed a devastating sonic boom!");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
    }

    /**
     * Set the cooldown duration for WARDEN heads
     * @param headType The head type (should be "WARDEN")
     * @param cooldownSeconds The new cooldown duration in seconds
     */
    public void setHeadCooldown(String headType, int cooldownSeconds) {
        if (headType.equalsIgnoreCase("WARDEN")) {
            mobHeads.setHeadCooldown(headType, cooldownSeconds);
            plugin.getLogger().info("Set WARDEN head cooldown to " + cooldownSeconds + " seconds using MobHeads system");
        }
    }
}
