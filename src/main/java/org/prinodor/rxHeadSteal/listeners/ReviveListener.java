/*
 * Turns the placing of certain player heads into a revival: the head is not placed, one head is
 * taken from the placer, and the target's ban, dead mark or dropped-head flag is cleared. A head
 * with an owning player qualifies only if that owner is banned, dead or flagged; a head tagged
 * revival_head names its target by display name. startRevivalProcess updates BanboxManager and
 * Lifelistener, teleports an online target to the placed block or stores the location for
 * Lifelistener's join and respawn handlers, then runs titles and a 20-step particle animation that
 * ends in a server-wide broadcast. Which state is checked depends on the life system: the dead set
 * when lives are on, the dropped-head flag when they are off.
 */
package org.prinodor.rxHeadSteal.listeners;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class ReviveListener implements Listener {

    private final RxHeadSteal plugin;

    public ReviveListener(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onHeadPlace(BlockPlaceEvent event) {
        Player placer = event.getPlayer();
        ItemStack placedItem = event.getItemInHand();

        // Only player heads are considered; every other block placement is left alone.
        if (placedItem.getType() == Material.PLAYER_HEAD) {
            SkullMeta skullMeta = (SkullMeta) placedItem.getItemMeta();
            if (skullMeta != null) {
                // Case 1: Real player head with OwningPlayer
                if (skullMeta.getOwningPlayer() != null) {
                    String headOwnerName = skullMeta.getOwningPlayer().getName();
                    // A head whose owner has no name is placed as a normal block.
                    if (headOwnerName == null || headOwnerName.trim().isEmpty()) {
                        return;
                    }
                    boolean isBanned = plugin.getBanboxManager().isPlayerBanned(headOwnerName);
                    // Dead state is only consulted with lives enabled, and the dropped-head flag
                    // only with lives disabled, when DeathListener keeps it.
                    boolean isDeadPlayer = plugin.getLifeListener().isLifeSystemEnabled() && plugin.getLifeListener()
                            .isPlayerDead(Bukkit.getOfflinePlayer(headOwnerName).getUniqueId());
                    boolean droppedHeadInBanbox = !plugin.getLifeListener().isLifeSystemEnabled()
                            && plugin.getLifeListener()
                                .didPlayerDropHead(Bukkit.getOfflinePlayer(headOwnerName).getUniqueId());
                    // If none of the three states applies, the head is placed as an ordinary
                    // block.
                    if (isBanned || isDeadPlayer || droppedHeadInBanbox) {
                        event.setCancelled(true);
                        // Only the one placed head is taken, not the whole stack.
                        ItemStack placedOne = placedItem.clone();
                        placedOne.setAmount(1);
                        // removeItem takes one item matching the clone, so the rest of a stack
                        // stays.
                        placer.getInventory().removeItem(placedOne);
                        startRevivalProcess(placer, headOwnerName, event.getBlockPlaced().getLocation());
                    }
                } else {
                    // Case 2: Tagged revival head, target named by display name
                    NamespacedKey revivalKey = new NamespacedKey(plugin, "revival_head");
                    // Heads with no owner and no tag fall through and are placed normally.
                    if (skullMeta.getPersistentDataContainer().has(revivalKey, PersistentDataType.BYTE)) {
                        // Cancelled before the name checks, so a tagged head is never placed as a
                        // block; when it is rejected it stays in the inventory.
                        event.setCancelled(true);
                        // The display name is used as the player name exactly as it stands, so it
                        // must match the target's name.
                        String targetName = placedItem.getItemMeta().getDisplayName();
                        if (targetName == null || targetName.trim().isEmpty()) {
                            placer.sendMessage("§cRename this head in an anvil to the exact player name before placing.");
                            return;
                        }
                        boolean isBanned = plugin.getBanboxManager().isPlayerBanned(targetName);
                        boolean isDeadPlayer = plugin.getLifeListener().isLifeSystemEnabled() && plugin.getLifeListener()
                                .isPlayerDead(Bukkit.getOfflinePlayer(targetName).getUniqueId());
                        boolean droppedHeadInBanbox = !plugin.getLifeListener().isLifeSystemEnabled()
                                && plugin.getLifeListener()
                                    .didPlayerDropHead(Bukkit.getOfflinePlayer(targetName).getUniqueId());
                        if (!isBanned && !isDeadPlayer && !droppedHeadInBanbox) {
                            placer.sendMessage("§ePlayer '" + targetName + "' is not banned or in banbox.");
                            return;
                        }
                        ItemStack placedOne = placedItem.clone();
                        placedOne.setAmount(1);
                        placer.getInventory().removeItem(placedOne);
                        startRevivalProcess(placer, targetName, event.getBlockPlaced().getLocation());
                    }
                }
            }
        }
    }

    private void startRevivalProcess(Player reviver, String revivedPlayerName, Location revivalLocation) {
        Player revivedPlayer = Bukkit.getPlayer(revivedPlayerName);
        // The UUID comes from a name lookup, so the target need not be online.
        UUID playerUUID = Bukkit.getOfflinePlayer(revivedPlayerName).getUniqueId();

        // Determine original state for messaging
        boolean isBanned = plugin.getBanboxManager().isPlayerBanned(revivedPlayerName);
        boolean isDeadTracked = plugin.getLifeListener().isLifeSystemEnabled()
                && plugin.getLifeListener().isPlayerDead(playerUUID);
        boolean droppedHeadInBanbox = !plugin.getLifeListener().isLifeSystemEnabled()
                && plugin.getLifeListener().didPlayerDropHead(playerUUID);
        // Reading lives with the system on can create an entry. With it off this is 0, so
        // hadNoLives and wasTrapped are then true; wasTrapped only decides the "free from the
        // banbox" message.
        int livesNow = plugin.getLifeListener().isLifeSystemEnabled() ? plugin.getLifeListener().getLives(playerUUID) : 0; // Treat as no lives when disabled
        boolean hadNoLives = livesNow <= 0;
        boolean wasTrapped = isBanned || isDeadTracked || hadNoLives || droppedHeadInBanbox;
        
        // Revive player if banned
        if (isBanned) {
            // Lifts the ban through BanboxManager before the life state is reset.
            plugin.getBanboxManager().revivePlayer(revivedPlayerName);
        }

        // Reset life-related state for revived player
        if (plugin.getLifeListener().isLifeSystemEnabled()) {
            if (isDeadTracked) {
                plugin.getLifeListener().revivePlayer(playerUUID);
            }
            // Lives are set to 1 whatever the previous count was; a target at 0 comes back with 1.
            plugin.getLifeListener().setLives(playerUUID, 1); // Give 1 life after revival
        } else {
            // Legacy mode: clear the dropped head flag
            if (droppedHeadInBanbox) {
                plugin.getLifeListener().clearPlayerDroppedHead(playerUUID);
            }
        }
        
        // Set flag to teleport player to revival location (whether online or offline)
        if (plugin.getLifeListener().isLifeSystemEnabled()) {
            // Stored first, then cleared at once if the target is online and teleported; an
            // offline target keeps it until Lifelistener's join or respawn handler uses it.
            plugin.getLifeListener().setRevivalLocation(playerUUID, revivalLocation);
            
            // If player is online, teleport immediately
            if (revivedPlayer != null && revivedPlayer.isOnline()) {
                revivedPlayer.teleport(revivalLocation);
                revivedPlayer.sendMessage("§aYou have been revived at the head placement location!");
                plugin.getLifeListener().clearRevivalLocation(playerUUID);
            }
            // If player is offline, they'll be teleported when they join or respawn
        } else {
            // Legacy mode: If online teleport now; else, store pending location in LifeListener map (reused as general revival map)
            if (revivedPlayer != null && revivedPlayer.isOnline()) {
                revivedPlayer.teleport(revivalLocation);
                revivedPlayer.sendMessage("§aYou have been revived at the head placement location!");
                plugin.getLifeListener().clearRevivalLocation(playerUUID);
            } else {
                // With lives off, the location is stored only for an offline target;
                // Lifelistener's join handler still uses it.
                plugin.getLifeListener().setRevivalLocation(playerUUID, revivalLocation);
            }
        }

        // Show titles to reviver (always)
        showRevivalTitles(reviver, revivedPlayerName);

        // Start revival animation at the original head location
        startRevivalAnimation(revivalLocation, reviver, revivedPlayerName);

        // Send titles to revived player if online
        if (revivedPlayer != null && revivedPlayer.isOnline()) {
            // Title timings are in ticks: 10 to fade in, 60 to stay, 20 to fade out.
            revivedPlayer.sendTitle("§a§lREVIVED!", "§eYou were revived by " + reviver.getName(), 10, 60, 20);
            revivedPlayer.sendMessage("§aYou have been revived by " + reviver.getName() + "!");
            if (wasTrapped) {
                revivedPlayer.sendMessage("§aYou are now free from the banbox!");
            }
        }
    }

    /**
     * The second title arrives 40 ticks later, while the first is still on screen, and replaces
     * it.
     */
    private void showRevivalTitles(Player reviver, String revivedPlayerName) {
        // Show "REVIVED" text to the reviver
        reviver.sendTitle("§a§lREVIVED!", "§eYou revived " + revivedPlayerName, 10, 60, 20);
        
        // Also show a follow-up title after a delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            reviver.sendTitle("§a§lSUCCESS!", "§e" + revivedPlayerName + " is now alive!", 10, 40, 20);
        }, 40L);
    }

    /**
     * Schedules 20 steps at ticks 0, 2, …, 38. Step n draws a ring of radius (n + 1) × 0.5, so 0.5
     * to 10 blocks, with 24 points set 15 degrees apart, one block above the head.
     */
    private void startRevivalAnimation(Location location, Player reviver, String revivedPlayerName) {
        World world = location.getWorld();
        
        // Play initial sound
        world.playSound(location, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        
        // Create expanding circle of particles
        for (int i = 0; i < 20; i++) {
            final int step = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Expanding circle effect
                double radius = (step + 1) * 0.5;
                for (int angle = 0; angle < 360; angle += 15) {
                    double x = location.getX() + radius * Math.cos(Math.toRadians(angle));
                    double z = location.getZ() + radius * Math.sin(Math.toRadians(angle));
                    Location particleLoc = new Location(world, x, location.getY() + 1, z);
                    
                    world.spawnParticle(Particle.END_ROD, particleLoc, 1, 0, 0, 0, 0);
                }
                
                // Central burst
                world.spawnParticle(Particle.FIREWORK, location.clone().add(0, 1, 0), 5, 0.5, 0.5, 0.5, 0.1);
                
                // Sound progression
                if (step % 5 == 0) {
                    // Plays at steps 0, 5, 10 and 15 with pitches 1.0, 1.5, 2.0 and 2.5, rising as
                    // the ring grows.
                    world.playSound(location, Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.0f + (step * 0.1f));
                }
                
                // Final effects
                if (step == 19) {
                    // Big explosion effect
                    world.spawnParticle(Particle.EXPLOSION, location.clone().add(0, 1, 0), 1, 0, 0, 0, 0);
                    // The last step, at tick 38, adds an explosion effect and the server-wide
                    // broadcast naming both players.
                    world.playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.0f);
                    
                    // Broadcast to all players
                    Bukkit.broadcastMessage("§a§l" + revivedPlayerName + " §ahas been revived by §e" + reviver.getName() + "§a!");
                }
                
            }, i * 2L); // 2 tick delay between each animation step
        }
    }

}
