/*
 * Resizes players wearing the green, bold slime head by running the attribute command from the
 * console. The scale is 0.2 during the day part of the world clock, 4.0 otherwise, and back to 1.0
 * once the head is taken off. A repeating task started in the constructor checks every online
 * player once a second and uses playersWithSlimeHead to notice when a player puts the head on or
 * takes it off. Death, kick and quit reset the scale to 1.0 and drop the player from the set.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class SlimeHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Holds the players whose scale this class has changed; a player is added the first time the
     * task sees them wearing the head.
     */
    private final Set<UUID> playersWithSlimeHead = new HashSet<>();

    public SlimeHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
        // Each instance that is constructed starts its own repeating task.
        startScaleTask();
    }

    private boolean isWearingSlimeHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ChatColor.GREEN + "" + ChatColor.BOLD + "Slime Head");
    }

    private void startScaleTask() {
        // The task first runs after 20 ticks and then every 20 ticks, which is about once a
        // second.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    checkAndApplyScale(player);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    private void checkAndApplyScale(Player player) {
        boolean currentlyWearing = isWearingSlimeHead(player);
        boolean wasWearing = playersWithSlimeHead.contains(player.getUniqueId());

        if (currentlyWearing && !wasWearing) {
            playersWithSlimeHead.add(player.getUniqueId());
            applyScaleCommand(player);
        } else if (!currentlyWearing && wasWearing) {
            playersWithSlimeHead.remove(player.getUniqueId());
            resetScaleCommand(player);
        } else if (currentlyWearing) {
            // For a player still wearing the head, the scale is applied again each second, so the
            // switch between the day and night sizes happens within a second.
            applyScaleCommand(player);
        }
    }

    private void applyScaleCommand(Player player) {
        World world = player.getWorld();
        long time = world.getTime();

        // World time runs from 0 to 23999, and 0 to 12299 counts as day. For example, a time of
        // 6000 sets scale 0.2 and a time of 13000 sets 4.0.
        boolean isDay = time >= 0 && time < 12300;

        // The helmet is checked again here, so calling this for a player who is not wearing the
        // head does nothing.
        if (isWearingSlimeHead(player)) {
            if (isDay) {
                // Day time - make player shrink
                String cmd = String.format("attribute %s minecraft:scale base set 0.2", player.getName());
                // The command names the player as its target and runs as the console, so it does
                // not depend on the player's own permissions.
                Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), cmd);
            } else {
                // Night time - make player grow
                String cmd = String.format("attribute %s minecraft:scale base set 4.0", player.getName());
                Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), cmd);
            }
        }
    }

    private void resetScaleCommand(Player player) {
        // A scale of 1.0 is the value a player goes back to once they no longer wear the head.
        String cmd = String.format("attribute %s minecraft:scale base set 1.0", player.getName());
        Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), cmd);
    }

    private boolean wasWearingSlimeHead(Player player, ItemStack previousHelmet) {
        if (previousHelmet == null || previousHelmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!previousHelmet.hasItemMeta()) return false;

        ItemMeta meta = previousHelmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ChatColor.GREEN + "" + ChatColor.BOLD + "Slime Head");
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Once untracked, a player who still wears the head is treated as newly wearing it on the
        // next check and resized again.
        playersWithSlimeHead.remove(player.getUniqueId());
        resetScaleCommand(player);
    }

    @EventHandler
    public void onPlayerKick(PlayerKickEvent event) {
        Player player = event.getPlayer();
        playersWithSlimeHead.remove(player.getUniqueId());
        resetScaleCommand(player);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playersWithSlimeHead.remove(player.getUniqueId());
        resetScaleCommand(player);
    }
}
