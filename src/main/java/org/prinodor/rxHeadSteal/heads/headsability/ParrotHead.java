package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class ParrotHead implements Listener {

    // Display name for the Parrot Head
    private final String PARROT_HEAD_NAME = "§a§lParrot Head";

    private final Map<UUID, Long> lastSpaceTime = new HashMap<>();
    private final Map<UUID, Boolean> isFlying = new HashMap<>();
    private final Map<UUID, Boolean> isInvisible = new HashMap<>();

    // Define constants
    private final int DOUBLE_TAP_DELAY = 500;
    private final int FLY_DURATION = 30; // 30 seconds of flight
    private final int INVISIBILITY_DURATION = 10; // 10 seconds of invisibility

    private final Map<UUID, Long> cooldowns = new HashMap<>();

    private final RxHeadSteal plugin;

    /**
     * Seconds for the local cooldown only; the sneak handler gates on the MobHeads cooldown
     * instead.
     */
    private int parrotCooldown = 30;

    private final MobHeads mobHeads;

    public ParrotHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isOnCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) return false;

        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        // Integer division truncates, so 29.9 seconds elapsed counts as 29 and the cooldown still
        // holds at 30.
        long timePassed = (currentTime - lastUse) / 1000;

        return timePassed < parrotCooldown;
    }

    private long getRemainingCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) return 0;

        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        long timePassed = (currentTime - lastUse) / 1000;

        return Math.max(0, parrotCooldown - timePassed);
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    // Check if player is wearing the Parrot Head
    private boolean isWearingParrotHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

        return displayName.equals(PARROT_HEAD_NAME);
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        if (!isWearingParrotHead(player)) {
            return;
        }

        if (event.isSneaking()) {
            UUID uuid = player.getUniqueId();
            // The shared MobHeads cooldown is the one that actually blocks activation.
            if (mobHeads.isOnCooldown(uuid, "PARROT")) {
                long remaining = mobHeads.getRemainingCooldown(uuid, "PARROT");
                player.sendMessage("§cParrot ability is on cooldown! Wait " + remaining + " seconds.");
                return;
            }

            activateInvisibility(player);
            mobHeads.setPlayerCooldown(uuid, "PARROT");
            setCooldown(player); // Local cooldown record
        }
    }

    // Grants flight and invisibility, each ending after its duration
    private void activateInvisibility(Player player) {
        player.setAllowFlight(true);
        // Flight is forced on regardless of game mode, and isFlying marks it as granted by the
        // head.
        player.setFlying(true);
        isFlying.put(player.getUniqueId(), true);

        // 200 ticks is 10 seconds at 20 ticks per second, matching the scheduled removal below.
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 200, 0, true, true));
        isInvisible.put(player.getUniqueId(), true);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PARROT_AMBIENT, 1.0f, 1.0f);
        player.sendMessage(ChatColor.GREEN + "Parrot abilities activated! You can fly for 30 seconds and are invisible for 10 seconds!");

        // The scheduled tasks capture the Player object. The isFlying and isInvisible flags stop
        // the tasks from undoing state that was already cleared, for example after take-off or
        // quit removed the entry.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isFlying.getOrDefault(player.getUniqueId(), false)) {
                player.setAllowFlight(false);
                player.setFlying(false);
                isFlying.put(player.getUniqueId(), false);
                player.sendMessage(ChatColor.YELLOW + "Your parrot flight ability has ended!");
            }
        }, FLY_DURATION * 20); // 30 seconds

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isInvisible.getOrDefault(player.getUniqueId(), false)) {
                player.removePotionEffect(PotionEffectType.INVISIBILITY);
                isInvisible.put(player.getUniqueId(), false);
                player.sendMessage(ChatColor.YELLOW + "Your invisibility has ended!");
            }
        }, INVISIBILITY_DURATION * 20); // 10 seconds
    }

    // Cancel fall damage while wearing the Parrot Head
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) {
            return;
        }

        // Checked at damage time, so any fall while the head is on is cancelled, not just during
        // the ability.
        if (isWearingParrotHead(player)) {
            event.setCancelled(true);
        }
    }

    // Handle player logout - CLEANUP ON LEAVE
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // Flight the head granted is taken back first, or the player would keep it after rejoining
        if (isFlying.getOrDefault(playerId, false) && player.getGameMode() == GameMode.SURVIVAL) {
            player.setFlying(false);
            player.setAllowFlight(false);
        }
        lastSpaceTime.remove(playerId);
        isFlying.remove(playerId);
        isInvisible.remove(playerId);
        cooldowns.remove(playerId);
    }

    // Cleanup parrot head effects when player switches items
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        // Check if player is still wearing parrot head after item change
        if (!isWearingParrotHead(player)) {
            UUID playerId = player.getUniqueId();

            // Only run if player in survival mode
            if (player.getGameMode() == GameMode.SURVIVAL) {
                // Always try to remove effects when item held changes and we're not wearing the head
                removeAllParrotEffects(player);
            }

            // Clean up data
            lastSpaceTime.remove(playerId);
            isFlying.remove(playerId);
            isInvisible.remove(playerId);
        }
    }

    // Also handle inventory clicks that might remove the helmet
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Run a delayed check after inventory change is processed
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingParrotHead(player)) {
                UUID playerId = player.getUniqueId();

                // Only run if player in survival mode
                if (player.getGameMode() == GameMode.SURVIVAL) {
                    // Always try to remove effects when the head is no longer worn
                    removeAllParrotEffects(player);
                }

                // Clean up data
                lastSpaceTime.remove(playerId);
                isFlying.remove(playerId);
                isInvisible.remove(playerId);
            }
        }, 1L);
    }

    // Method to remove all parrot head effects including flight
    private void removeAllParrotEffects(Player player) {
        UUID playerId = player.getUniqueId();
        boolean wasFlying = isFlying.getOrDefault(playerId, false);
        boolean wasInvisible = isInvisible.getOrDefault(playerId, false);

        // Remove flight in survival only if the head granted it; flight from elsewhere stays
        if (player.getGameMode() == GameMode.SURVIVAL && wasFlying) {
            player.setFlying(false);
            player.setAllowFlight(false);
            isFlying.put(playerId, false);
            player.sendMessage(ChatColor.RED + "Parrot flight ability removed - head taken off!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PARROT_DEATH, 1.0f, 1.0f);
        }

        // Only remove invisibility if player had it active
        if (wasInvisible) {
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            isInvisible.put(playerId, false);
            player.sendMessage(ChatColor.RED + "Parrot invisibility removed - head taken off!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PARROT_DEATH, 1.0f, 1.0f);
        }
        // Clean up data
        cooldowns.remove(playerId);

    }

    // Sets the cooldown in seconds for the given head type
    public void setHeadCooldown(String headType, int cooldownSeconds) {
        if (headType.equalsIgnoreCase("PARROT")) {
            this.parrotCooldown = cooldownSeconds;
            mobHeads.setHeadCooldown(headType, cooldownSeconds);
            plugin.getLogger().info("Set PARROT head cooldown to " + cooldownSeconds + " seconds");
        }
    }
}
