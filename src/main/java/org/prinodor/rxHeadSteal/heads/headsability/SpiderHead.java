/*
 * Gives a wearer of the named player-head helmet wall climbing, a hidden name tag and an anonymous
 * kill message, all driven by Bukkit events. Move events decide climbing: sneaking beside a solid
 * block lifts the wearer, and stepping away or standing up ends the climb and starts the shared
 * SPIDER cooldown held in MobHeads. Join, hotbar and inventory events re-read the helmet and move
 * the player into or out of a scoreboard team that hides name tags. Damage events mark players hit
 * by a wearer, and the death handler consumes that mark to rewrite the death message; quitting
 * clears the per-player state.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class SpiderHead implements Listener {
    /**
     * Matched exactly against the helmet's display name, formatting codes included, so a head with
     * other colouring or text does not count.
     */
    private final String SPIDER_HEAD_NAME = "§8§lSpider Head";

    /**
     * Players currently climbing; membership decides whether a move event announces a new climb or
     * just keeps lifting.
     */
    private final Set<UUID> climbing = new HashSet<>();
    /**
     * Players whose name tag is hidden; the hide and show methods use it as a guard so the team
     * change and its chat message happen once per change of state.
     */
    private final Set<UUID> wearingSpiderHead = new HashSet<>();
    /**
     * Players last hit by a wearer; an entry lasts until that player dies or quits.
     */
    private final Set<UUID> killedBySpiderHead = new HashSet<>();
    // Throttle for cooldown notifications (UUID -> last notify ms)
    private final Map<UUID, Long> lastCooldownNotifyMs = new HashMap<>();
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public SpiderHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }

    /**
     * Reads the helmet slot on each call, so it reflects what the player has on now; a helmet that
     * is not a player head, has no meta or has no display name gives false.
     */
    private boolean isWearingSpiderHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ?
                meta.getDisplayName() : "";

        return displayName.equals(SPIDER_HEAD_NAME);
    }

    /**
     * Looks only at the four horizontal neighbours of the block at the player's feet, not
     * diagonals or the block above, and counts any solid material as a wall.
     */
    private boolean isNearWall(Player player) {
        Block block = player.getLocation().getBlock();
        Block[] adjacentBlocks = {
                block.getRelative(1, 0, 0),
                block.getRelative(-1, 0, 0),
                block.getRelative(0, 0, 1),
                block.getRelative(0, 0, -1)
        };

        for (Block adjacent : adjacentBlocks) {
            if (adjacent.getType().isSolid()) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        // Taking the head off ends a climb here without setting the cooldown; only the else branch
        // below, reached while still wearing it, starts one.
        if (!isWearingSpiderHead(player)) {
            if (climbing.contains(player.getUniqueId())) {
                climbing.remove(player.getUniqueId());
                player.sendMessage(ChatColor.GRAY + "Spider Head: Climbing disabled.");
            }
            return;
        }

        // Both conditions are re-checked on every move, so releasing sneak or stepping off the
        // wall falls through to the else branch on the next event.
        if (isNearWall(player) && player.isSneaking()) {
            if (!climbing.contains(player.getUniqueId())) {
                // The cooldown only blocks starting a climb; a climb already in progress goes on.
                if (mobHeads.isOnCooldown(player.getUniqueId(), "SPIDER")) {
                    // A player with no stored time gets the default 0, so the first blocked
                    // attempt is always reported; later ones wait until 1000 ms have passed since
                    // the last report.
                    long now = System.currentTimeMillis();
                    // At most once per 1000 ms, since move events fire many times per second
                    if (now - lastCooldownNotifyMs.getOrDefault(player.getUniqueId(), 0L) >= 1000L) {
                        long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "SPIDER");
                        String cooldownMessage = "&c⏰ This head ability is on cooldown! Please wait %time% seconds.";
                        cooldownMessage = cooldownMessage.replace("%time%", String.valueOf(remaining));
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', cooldownMessage));
                        lastCooldownNotifyMs.put(player.getUniqueId(), now);
                    }
                    return;
                }
                climbing.add(player.getUniqueId());
                player.sendMessage(ChatColor.GREEN + "Spider Head: You can now climb walls!");
            }

            // Each move replaces the vertical speed with 0.3 and keeps the horizontal speed, and
            // zeroing the fall distance means letting go mid-wall does not count the climbed
            // height as a fall.
            Vector velocity = player.getVelocity();
            velocity.setY(0.3);
            player.setVelocity(velocity);
            player.setFallDistance(0);

        } else if (climbing.contains(player.getUniqueId())) {
            climbing.remove(player.getUniqueId());
            player.sendMessage(ChatColor.GRAY + "Spider Head: No longer climbing.");
            mobHeads.setPlayerCooldown(player.getUniqueId(), "SPIDER");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        climbing.remove(playerId);
        killedBySpiderHead.remove(playerId);
        lastCooldownNotifyMs.remove(playerId);
        // Dropping the SPIDER cooldown means a player who rejoins can climb at once.
        mobHeads.removePlayerCooldown(playerId, "SPIDER");

        // Also clears the wearer entry, so the team entry is removed
        showPlayerNameTag(player);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Only hides here; a joining player has no entry in wearingSpiderHead, since quitting
        // cleared it, so there is nothing to show.
        if (isWearingSpiderHead(player)) {
            hidePlayerNameTag(player);
        }
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        // The helmet is re-read on each hotbar change; if the head is gone any climb ends
        // silently, without the message or cooldown the move handler gives.
        if (!isWearingSpiderHead(player)) {
            climbing.remove(player.getUniqueId());
            showPlayerNameTag(player);
        } else {
            hidePlayerNameTag(player);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // InventoryClickEvent fires before the click changes the inventory, so the helmet is
        // checked one tick later, when the new contents are in place.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingSpiderHead(player)) {
                climbing.remove(player.getUniqueId());
                showPlayerNameTag(player);
            } else {
                hidePlayerNameTag(player);
            }
        }, 1L);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        // Same one-tick delay as the click handler; unlike it, this does not end a climb, which
        // the next move event does.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingSpiderHead(player)) {
                showPlayerNameTag(player);
            } else {
                hidePlayerNameTag(player);
            }
        }, 1L);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player attacker = (Player) event.getDamager();
        Player target = (Player) event.getEntity();

        // Any hit by a wearer sets the mark, even one that does not kill, and later hits by others
        // do not clear it.
        if (isWearingSpiderHead(attacker)) {
            killedBySpiderHead.add(target.getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        // getKiller gives the player credited with the kill and is null for deaths with no such
        // player.
        Player killer = victim.getKiller();
        // Every death clears the mark; only a death by a wearer hides the killer
        if (killedBySpiderHead.remove(victim.getUniqueId()) && killer != null && isWearingSpiderHead(killer)) {
            // The victim's name stays; only the killer's name is replaced by a fixed word.
            event.setDeathMessage(ChatColor.WHITE + victim.getName() + " was slain by Unknown");
        }
    }

    /**
     * The set entry is added before the scoreboard work, so even if the team change fails the
     * player counts as hidden and showPlayerNameTag will later run its undo.
     */
    private void hidePlayerNameTag(Player player) {
        UUID playerId = player.getUniqueId();
        if (wearingSpiderHead.contains(playerId)) return;
        wearingSpiderHead.add(playerId);

        try {
            ScoreboardManager manager = Bukkit.getScoreboardManager();
            Scoreboard scoreboard = manager.getMainScoreboard();
            // The team lives on the server's main scoreboard and is created on first use with name
            // tags set to never show; entries are keyed by player name.
            Team team = scoreboard.getTeam("spider_hidden");
            if (team == null) {
                team = scoreboard.registerNewTeam("spider_hidden");
                team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.NEVER);
            }
            team.addEntry(player.getName());

            player.sendMessage(ChatColor.GRAY + "Spider Head: Your name tag is now hidden from other players.");
        } catch (Exception e) {
            Bukkit.getLogger().warning("[SpiderHead] Failed to hide name tag: " + e.getMessage());
            // On failure the chat display name is changed instead, which does not affect the
            // floating name tag.
            player.setDisplayName("§8[Hidden]");
        }
    }

    private void showPlayerNameTag(Player player) {
        UUID playerId = player.getUniqueId();
        // Returns early for players never hidden, so the quit handler's call does nothing for
        // non-wearers.
        if (!wearingSpiderHead.contains(playerId)) return;
        wearingSpiderHead.remove(playerId);

        try {
            ScoreboardManager manager = Bukkit.getScoreboardManager();
            Scoreboard scoreboard = manager.getMainScoreboard();
            Team team = scoreboard.getTeam("spider_hidden");
            if (team != null) {
                // A missing team leaves nothing to remove, yet the visible message is still sent.
                team.removeEntry(player.getName());
            }
            player.sendMessage(ChatColor.GRAY + "Spider Head: Your name tag is now visible to other players.");
        } catch (Exception e) {
            Bukkit.getLogger().warning("[SpiderHead] Failed to show name tag: " + e.getMessage());
            player.setDisplayName(null);
        }
    }
}
