/*
 * Gives a player wearing the fox head Speed II for 20 seconds when any entity damages them, then
 * starts the shared MobHeads cooldown under the key FOX. onPlayerDamaged runs its checks in order:
 * cancelled event, helmet name, cooldown, then existing Speed. It logs each outcome at info level,
 * so every hit on any player writes several log lines. speedCooldowns records the activation time
 * per player UUID, and cleanupPlayer removes that entry.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class FoxHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Maps player UUID to System.currentTimeMillis() at activation; an entry is written on each
     * successful activation and removed only through cleanupPlayer.
     */
    private final Map<UUID, Long> speedCooldowns = new HashMap<>();

    /**
     * Matched exactly with the § colour codes and case; a head with any other colouring of the
     * name does not count.
     */
    private static final String FOX_HEAD_NAME = "§6§lFox Head";
    /**
     * Converted to ticks at 50 ms per tick: 20,000 / 50 = 400 ticks.
     */
    private static final long SPEED_DURATION_MS = 20_000L; // 20 seconds
    /**
     * Potion amplifiers count from zero, so 1 gives level II.
     */
    private static final int SPEED_LEVEL = 1; // Speed II

    public FoxHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }

    /**
     * Without ignoreCancelled the handler still runs for cancelled events, so that case is checked
     * and logged by hand below.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDamaged(EntityDamageByEntityEvent event) {

        // The damager may be any entity, mob or player, so any hit can trigger the head.
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();

        // Check if event was cancelled by other plugins
        if (event.isCancelled()) {
            plugin.getLogger().info("FoxHead: Event was cancelled for " + player.getName());
            return;
        }

        plugin.getLogger().info("FoxHead: Player " + player.getName() + " was damaged by " + event.getDamager().getType());

        // Check if player has fox head
        if (!isWearingFoxHead(player)) {
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " is not wearing fox head");
            return;
        }

        plugin.getLogger().info("FoxHead: Player " + player.getName() + " is wearing fox head");

        plugin.getLogger().info("FoxHead: Player " + player.getName() + " passed world check");

        // Check cooldown using MobHeads system
        if (mobHeads.isOnCooldown(player.getUniqueId(), "FOX")) {
            long remainingCooldown = mobHeads.getRemainingCooldown(player.getUniqueId(), "FOX");
            player.sendMessage("§c🦊 Fox Head is on cooldown! " + remainingCooldown + " seconds remaining.");
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " is on cooldown for " + remainingCooldown + " seconds");
            return;
        }

        // Check if player already has speed effect
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " already has speed effect");
            return; // Don't stack speed effects
        }

        plugin.getLogger().info("FoxHead: Applying speed effect to " + player.getName());

        // Apply speed effect
        PotionEffect speedEffect = new PotionEffect(
            PotionEffectType.SPEED,
            (int) (SPEED_DURATION_MS / 50), // Convert to ticks (20 ticks = 1 second)
            SPEED_LEVEL,
            false, // Not ambient
            false, // Don't show particles
            true   // Show icon
        );

        // addPotionEffect reports whether the effect was applied; the cooldown, timestamp and
        // message follow only a true result, so a failed apply leaves the head ready.
        if (player.addPotionEffect(speedEffect)) {
            plugin.getLogger().info("FoxHead: Speed effect successfully applied to " + player.getName());
            // Set cooldown in MobHeads system
            speedCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
            mobHeads.setPlayerCooldown(player.getUniqueId(), "FOX");
            player.sendMessage("§6🦊 Fox Head activated! Speed increased for 20 seconds!");
        } else {
            plugin.getLogger().warning("FoxHead: Failed to apply speed effect to " + player.getName());
        }
    }

    private boolean isWearingFoxHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        // Each failed step below logs its own reason before returning false, which shows in the
        // log where a head stopped matching.
        if (helmet == null) {
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " has no helmet");
            return false;
        }

        if (helmet.getType() != Material.PLAYER_HEAD) {
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " helmet is not player head: " + helmet.getType());
            return false;
        }

        if (!helmet.hasItemMeta()) {
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " helmet has no item meta");
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        if (meta == null) {
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " helmet meta is null");
            return false;
        }

        if (!meta.hasDisplayName()) {
            plugin.getLogger().info("FoxHead: Player " + player.getName() + " helmet has no display name");
            return false;
        }

        String displayName = meta.getDisplayName();
        plugin.getLogger().info("FoxHead: Player " + player.getName() + " helmet display name: '" + displayName + "'");
        plugin.getLogger().info("FoxHead: Expected display name: '" + FOX_HEAD_NAME + "'");

        boolean matches = displayName.equals(FOX_HEAD_NAME);
        plugin.getLogger().info("FoxHead: Display name matches: " + matches);

        return matches;
    }

    /**
     * Removes only the activation timestamp; the FOX cooldown kept by MobHeads is separate and
     * stays in place.
     */
    public void cleanupPlayer(UUID playerUUID) {
        speedCooldowns.remove(playerUUID);
    }
}
