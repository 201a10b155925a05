/*
 * Keeps banned players inside the shared banbox, along with players who are out of lives or marked
 * dead while the life system is on. A player who moves more than three blocks from the banbox
 * location, or into another world, is teleported back to it. A teleport whose destination lies
 * outside that radius is cancelled. A player who joins is sent to the banbox after a short delay.
 * Each handler works out the same trap condition again and uses only the first location that the
 * manager's map yields.
 */
package org.prinodor.rxHeadSteal.listeners;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.manager.BanboxManager;

public class BanboxTrapListener implements Listener {
    private final RxHeadSteal plugin;
    /**
     * Fetched once in the constructor, so the plugin must already hold its manager when this
     * listener is built.
     */
    private final BanboxManager banboxManager;

    public BanboxTrapListener(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.banboxManager = plugin.getBanboxManager();
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        
        // Check if the player is banned or dead
        boolean shouldTrap = player.isBanned() || 
            (plugin.getLifeListener().isLifeSystemEnabled() && 
             (plugin.getLifeListener().getLives(player.getUniqueId()) <= 0 || 
              plugin.getLifeListener().isPlayerDead(player.getUniqueId())));
        
        // A banned player is trapped whether or not the life system is on. A lives count of zero
        // or less, or the dead flag, only counts when the life system is enabled.
        if (!shouldTrap) {
            return;
        }
        // Checked before the first map value is read below. With several banboxes, which one is
        // used follows the map's iteration order.
        if (!banboxManager.hasBanbox()) {
            return;
        }
        // Get the single banbox location
        Location banboxLocation = banboxManager.getAllBanboxes().values().iterator().next();
        if (banboxLocation == null) {
            return;
        }
        
        // Check if the player is outside the banbox radius; another world counts as outside
        boolean otherWorld = player.getWorld() != null && !player.getWorld().equals(banboxLocation.getWorld());
        // The world test runs first and short-circuits, because Location.distance rejects
        // locations in different worlds. For example, a player 4 blocks away gives 4 > 3 and is
        // sent back, while one exactly 3.0 away stays put.
        if (otherWorld || player.getLocation().distance(banboxLocation) > 3) { // 3 blocks radius
            // Teleport them back to the banbox
            player.teleport(banboxLocation);
            if (player.isBanned()) {
                player.sendMessage("§cYou cannot leave the shared banbox!");
            } else {
                player.sendMessage("§cYou cannot leave the shared banbox! Place your head to be revived.");
            }
        }
    }

    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        
        // Check if the player is banned or dead
        boolean shouldTrap = player.isBanned() || 
            (plugin.getLifeListener().isLifeSystemEnabled() && 
             (plugin.getLifeListener().getLives(player.getUniqueId()) <= 0 || 
              plugin.getLifeListener().isPlayerDead(player.getUniqueId())));
        
        if (!shouldTrap) {
            return;
        }
        if (!banboxManager.hasBanbox()) {
            return;
        }
        // Get the single banbox location
        Location banboxLocation = banboxManager.getAllBanboxes().values().iterator().next();
        if (banboxLocation == null) {
            return;
        }
        
        // Check if the teleport destination is outside the banbox radius; another world counts as outside
        boolean otherWorld = event.getTo().getWorld() != null && !event.getTo().getWorld().equals(banboxLocation.getWorld());
        // The teleport that onPlayerMove issues targets the banbox location itself, a distance of
        // 0, so this handler lets it through rather than cancelling it.
        if (otherWorld || event.getTo().distance(banboxLocation) > 3) { // 3 blocks radius
            event.setCancelled(true);
            if (player.isBanned()) {
                player.sendMessage("§cYou cannot teleport away from the shared banbox!");
            } else {
                player.sendMessage("§cYou cannot teleport away from the shared banbox! Place your head to be revived.");
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Check if the player is banned or dead
        boolean shouldTrap = (player.isBanned() || 
            (plugin.getLifeListener().isLifeSystemEnabled() && 
             (plugin.getLifeListener().getLives(player.getUniqueId()) <= 0 || 
              plugin.getLifeListener().isPlayerDead(player.getUniqueId())))) &&
            banboxManager.hasBanbox();
        
        if (shouldTrap) {
            // Get the single banbox location
            Location banboxLocation = banboxManager.getAllBanboxes().values().iterator().next();
            // 10 ticks is half a second at the standard 20 ticks per second. The lambda captures
            // this player and location, so it is not affected by later changes to the manager.
            if (banboxLocation != null) {
                // Delay the teleport to ensure the player is fully loaded
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    // The player may disconnect during the delay, so the teleport and message only
                    // happen while they are still online.
                    if (player.isOnline()) {
                        player.teleport(banboxLocation);
                        if (player.isBanned()) {
                            player.sendMessage("§cYou have been sent to the shared banbox!");
                        } else {
                            player.sendMessage("§cYou have been sent to the shared banbox! Place your head to be revived.");
                        }
                    }
                }, 10L); // 0.5 second delay
            }
        }
    }
}
