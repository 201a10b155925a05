/*
 * Gives a player wearing a green-named head two abilities. While the head is worn, a per-player
 * repeating task, the milk shield, strips a fixed list of harmful effects every 30 seconds. The
 * shield is started by a hotbar change or a delayed inventory-click check and stops itself when
 * the player is offline or no longer wears the head. Pressing sneak removes every active effect,
 * with a 3-second cooldown kept locally in lastShiftTime rather than in MobHeads. hasMilkShield
 * and milkShieldTaskId together mark a running shield and hold its scheduler id for cancelling.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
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
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class Cowhead implements Listener {

    private final String COW_HEAD_NAME = ChatColor.GREEN + "Cow Head";
    /**
     * True while a shield task runs for the player; false or absent otherwise.
     */
    private final Map<UUID, Boolean> hasMilkShield = new HashMap<>();
    /**
     * Scheduler id of the player's shield task, kept so deactivateMilkShield can cancel it.
     */
    private final Map<UUID, Integer> milkShieldTaskId = new HashMap<>();
    /**
     * Time in milliseconds of the player's last cleanse, used for the sneak cooldown.
     */
    private final Map<UUID, Long> lastShiftTime = new HashMap<>();
    /**
     * Seconds between shield sweeps, multiplied by 20: 30 gives 600 ticks.
     */
    private final int MILK_SHIELD_INTERVAL = 30;
    private final int SHIFT_COOLDOWN = 3;

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public Cowhead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isWearingCowHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();

        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;

            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

            return displayName.equals(COW_HEAD_NAME);
        }
        return false;
    }

    private void activateMilkShield(Player player) {
        UUID uuid = player.getUniqueId();

        // The guard keeps a player from getting a second timer while one is already running.
        if (hasMilkShield.getOrDefault(uuid, false)) return;

        hasMilkShield.put(uuid, true);

        // The first sweep comes only after a full interval, 600 ticks, so putting the head on does
        // not cleanse at once.
        int taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (player.isOnline() && isWearingCowHead(player)) {
                removeNegativeEffects(player);
            } else {
                // Called from inside the task, so the task cancels itself through its own stored
                // id.
                deactivateMilkShield(player);
            }
        }, MILK_SHIELD_INTERVAL * 20L, MILK_SHIELD_INTERVAL * 20L).getTaskId();

        milkShieldTaskId.put(uuid, taskId);
    }

    private void deactivateMilkShield(Player player) {
        UUID uuid = player.getUniqueId();

        if (!hasMilkShield.getOrDefault(uuid, false)) return;

        // Set to false rather than removed, so the flag reads false until the quit handler removes
        // the entry.
        hasMilkShield.put(uuid, false);

        if (milkShieldTaskId.containsKey(uuid)) {
            Bukkit.getScheduler().cancelTask(milkShieldTaskId.get(uuid));
            milkShieldTaskId.remove(uuid);
        }
    }

    private void removeNegativeEffects(Player player) {
        boolean hadNegativeEffects = false;

        // Only these effect types are removed; any other effect, beneficial or not, is left in
        // place.
        PotionEffectType[] negativeEffects = {
                PotionEffectType.POISON,
                PotionEffectType.WITHER,
                PotionEffectType.NAUSEA,
                PotionEffectType.BLINDNESS,
                PotionEffectType.HUNGER,
                PotionEffectType.SLOWNESS,
                PotionEffectType.MINING_FATIGUE,
                PotionEffectType.WEAKNESS,
                PotionEffectType.LEVITATION,
                PotionEffectType.BAD_OMEN,
                PotionEffectType.UNLUCK
        };

        for (PotionEffectType effectType : negativeEffects) {
            if (player.hasPotionEffect(effectType)) {
                player.removePotionEffect(effectType);
                hadNegativeEffects = true;
            }
        }

        // Sound, message and particles appear only when something was removed, so a clean player's
        // sweep is silent.
        if (hadNegativeEffects) {
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_COW_AMBIENT, 1.0F, 1.0F);

            player.sendMessage(ChatColor.AQUA + "Milk Shield removed negative effects!");

            player.getWorld().spawnParticle(
                    Particle.HAPPY_VILLAGER,
                    player.getLocation().add(0, 1, 0),
                    20, 0.5, 0.5, 0.5, 0.1
            );
        }
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        if (!isWearingCowHead(player)) return;
        // Only the press of sneak triggers a cleanse, not its release.
        if (event.isSneaking()) {
            UUID uuid = player.getUniqueId();
            long currentTime = System.currentTimeMillis();
            if (lastShiftTime.containsKey(uuid)) {
                // Integer division truncates to whole seconds. Sneaking 2.9 s after the last
                // cleanse gives 2, which is under 3, so it is refused with 1 second remaining; at
                // 3.0 s it is allowed.
                long timeDiff = (currentTime - lastShiftTime.get(uuid)) / 1000;
                if (timeDiff < SHIFT_COOLDOWN) {
                    long remaining = SHIFT_COOLDOWN - timeDiff;
                    player.sendMessage(ChatColor.RED + "Milk cleanse is on cooldown! Wait " + remaining + " seconds.");
                    return;
                }
            }
            removeAllEffects(player);
            // Recorded even when there was nothing to remove, so the cooldown starts either way.
            lastShiftTime.put(uuid, currentTime);
        }
    }

    private void removeAllEffects(Player player) {
        boolean hadEffects = false;
        // Every active effect is removed, including beneficial ones.
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
            hadEffects = true;
        }

        if (hadEffects) {
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_COW_AMBIENT, 1.0F, 1.0F);

            player.sendMessage(ChatColor.GREEN + "Milk cleanse removed all effects!");

            player.getWorld().spawnParticle(
                    Particle.HAPPY_VILLAGER,
                    player.getLocation().add(0, 1, 0),
                    30, 0.5, 0.5, 0.5, 0.1
            );
        } else {
            player.sendMessage(ChatColor.YELLOW + "No effects to remove!");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Runs before the entries are removed, because deactivateMilkShield needs both the flag
        // and the stored task id to cancel the timer.
        deactivateMilkShield(player);

        UUID playerId = player.getUniqueId();
        hasMilkShield.remove(playerId);
        milkShieldTaskId.remove(playerId);
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        if (!isWearingCowHead(player)) {
            deactivateMilkShield(player);
            // Taking the head off also resets the sneak cooldown.
            lastShiftTime.remove(player.getUniqueId());
        } else if (!hasMilkShield.getOrDefault(player.getUniqueId(), false)) {
            activateMilkShield(player);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();

        // One tick later, so the helmet slot reflects the finished click before the shield is
        // started or stopped.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingCowHead(player)) {
                deactivateMilkShield(player);
                lastShiftTime.remove(player.getUniqueId());
            } else if (!hasMilkShield.getOrDefault(player.getUniqueId(), false)) {
                activateMilkShield(player);
            }
        }, 1L);
    }
}
