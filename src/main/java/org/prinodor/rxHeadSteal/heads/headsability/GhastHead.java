/*
 * Lets a player wearing the Ghast Head shoot explosive, incendiary fireballs by sneaking. Holding
 * sneak fires one fireball every half second until five have been shot; after that the shared
 * MobHeads cooldown for "GHAST" blocks further shots. The sneak handler starts a chain, and
 * handleGhastHeadShoot fires and reschedules itself while the player is in isShooting. Releasing
 * sneak ends the chain by clearing that flag and cancelling the queued task. Shot counts carry
 * over between chains; they reset once the cooldown has run out, or when an inventory click finds
 * the head no longer worn.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class GhastHead implements Listener {
    private final RxHeadSteal plugin;

    /**
     * Matches the display name createGhastHeadItem sets, white colour code included.
     */
    private final String GHAST_HEAD_NAME = ChatColor.WHITE + "Ghast Head";

    private final MobHeads mobHeads;

    private final int MAX_GHAST_SHOTS = 5;
    /**
     * Fireballs shot per player since the last reset; reaching MAX_GHAST_SHOTS starts the
     * cooldown.
     */
    private final Map<UUID, Integer> ghastShotCount = new HashMap<>();
    /**
     * Players with an active firing chain; it stops a second chain from starting when sneak
     * toggles on again.
     */
    private final Set<UUID> isShooting = new HashSet<>();
    /**
     * Each player's pending next-shot task, kept so that releasing sneak can cancel it.
     */
    private final Map<UUID, BukkitTask> nextShot = new HashMap<>();

    public GhastHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isWearingGhastHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

        return displayName.equals(GHAST_HEAD_NAME);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        if (event.isSneaking()) {
            // Only one chain per player: a sneak press while the player is already in isShooting
            // does nothing.
            if (isWearingGhastHead(player) && !isShooting.contains(playerId)) {
                isShooting.add(playerId);
                handleGhastHeadShoot(player);
            }
        } else {
            isShooting.remove(playerId);
            // The next shot of this chain is dropped, so sneaking again starts a single new chain
            BukkitTask queued = nextShot.remove(playerId);
            if (queued != null) queued.cancel();
        }
    }

    /**
     * Example: with a count of 2 the shot fires, the count becomes 3 and the player is told 2
     * remain. At count 4 the fifth shot starts the cooldown. The chain's next run then sees 5,
     * finds the cooldown active, reports it and leaves isShooting, which ends the chain.
     */
    private void handleGhastHeadShoot(Player player) {
        UUID playerId = player.getUniqueId();
        int shots = ghastShotCount.getOrDefault(playerId, 0);

        if (shots >= MAX_GHAST_SHOTS) {
            if (mobHeads.isOnCooldown(player.getUniqueId(), "GHAST")) {
                long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "GHAST");
                player.sendMessage(ChatColor.RED + "⏰ Ghast fireball ability is on cooldown! Please wait " + remaining + " seconds.");
                isShooting.remove(playerId);
                return;
            }

            // The cooldown that the last shot started is over: this shot begins a new set
            shots = 0;
        }

        // Bukkit Vector and Location arithmetic changes the object in place: direction is doubled,
        // and the eye location itself moves two blocks ahead to become the spawn point.
        Location eyeLocation = player.getEyeLocation();
        Vector direction = eyeLocation.getDirection();
        Location spawnLoc = eyeLocation.add(direction.multiply(2));

        Fireball fireball = player.getWorld().spawn(spawnLoc, Fireball.class);
        fireball.setShooter(player);
        // A yield of 2.0 sets the explosion power; setIsIncendiary makes the blast start fires as
        // well.
        fireball.setYield(2.0f);
        fireball.setIsIncendiary(true);
        // normalize undoes the earlier doubling, so the fireball travels at speed 2 along the look
        // direction.
        fireball.setVelocity(direction.normalize().multiply(2));

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GHAST_SHOOT, 1.0f, 1.0f);

        ghastShotCount.put(playerId, shots + 1);
        int remaining = MAX_GHAST_SHOTS - (shots + 1);
        if (remaining > 0) {
            player.sendMessage(ChatColor.GOLD + "Fireball launched! " + remaining + " shots remaining.");
        } else {
            player.sendMessage(ChatColor.RED + "Last fireball launched! Cooldown starting.");
            mobHeads.setPlayerCooldown(player.getUniqueId(), "GHAST");
        }

        // Keep firing every half second while the player stays sneaking
        if (isShooting.contains(playerId)) {
            // The task goes into nextShot so sneak release can cancel it. Its run checks
            // isShooting again because the inventory-click handler can clear that flag during the
            // 10 ticks.
            nextShot.put(playerId, new BukkitRunnable() {
                @Override
                public void run() {
                    if (isShooting.contains(playerId)) {
                        handleGhastHeadShoot(player);
                    }
                }
            }.runTaskLater(plugin, 10L));
        }
    }

    /**
     * One tick after any click, a player who no longer wears the head loses their shot count and
     * shooting flag; without the flag, a pending chain stops on its next run.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!isWearingGhastHead(player)) {
                        ghastShotCount.remove(player.getUniqueId());
                        isShooting.remove(player.getUniqueId());
                    }
                }
            }.runTaskLater(plugin, 1L);
        }
    }

    @SuppressWarnings("unused")
    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {
    }

    /**
     * Builds the head item that GHAST_HEAD_NAME matches; only the name and lore are set.
     */
    public static ItemStack createGhastHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Ghast Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Sneak to shoot fireballs",
                ChatColor.GRAY + "5 fireballs per cooldown",
                ChatColor.GRAY + "0.5 second between shots",
                ChatColor.GRAY + "Explosive and incendiary",
                "",
                ChatColor.WHITE + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
