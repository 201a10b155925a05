package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Listener for the Villager head ability: when a wearer is damaged by an entity, an iron golem
 * guard is summoned to fight the attacker. There is one guard per player, tracked by UUID.
 */
public class VillagerHead implements Listener {

    // Track spawned golems for each player
    private final Map<UUID, IronGolem> playerGolems = new HashMap<>();

    // Track cooldowns for each player
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    private final RxHeadSteal plugin;
    private static final String VILLAGER_HEAD_NAME = "§6§lVillager Head";
    private static final int COOLDOWN_SECONDS = 60; // 1 minute cooldown
    private final MobHeads mobHeads;

    public VillagerHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        // Takes MobHeads from the plugin, not from the constructor argument, so both must be the
        // same instance for cooldown changes to line up.
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isOnCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) return false;

        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        // Integer division truncates, so 59.9 seconds elapsed counts as 59 and the cooldown still
        // applies.
        long timePassed = (currentTime - lastUse) / 1000; // Convert to seconds

        return timePassed < COOLDOWN_SECONDS;
    }

    private long getRemainingCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) return 0;

        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        long timePassed = (currentTime - lastUse) / 1000; // Convert to seconds

        // For example, if 45.7 s have passed, 45 whole seconds count and 60 - 45 = 15 is reported.
        // The result never drops below 0.
        return Math.max(0, COOLDOWN_SECONDS - timePassed);
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    private boolean isWearingVillagerHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();

        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        } else {
            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

            return displayName.equals(VILLAGER_HEAD_NAME);
        }
    }

    /**
     * Both this handler and onEntityDamageByEntity receive the same event, so a hit on a player
     * who has a guard can set the target and call attack twice, in an unspecified order.
     */
    @EventHandler
    public void onPlayerHit(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player victim = (Player) event.getEntity();

        if (!isWearingVillagerHead(victim)) {
            return;
        }

        UUID uuid = victim.getUniqueId();
        // The cooldown is checked before the golem lookup, so a wearer whose guard is still alive
        // gets a cooldown message on every hit and no retargeting from this handler.
        if (mobHeads.isOnCooldown(uuid, "VILLAGER")) {
            long remaining = mobHeads.getRemainingCooldown(uuid, "VILLAGER");
            victim.sendMessage("§cVillager ability is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        LivingEntity attacker = null;

        // Iron golems are excluded, so a guard, including the wearer's own, never becomes the
        // attacker. Projectile damagers are not LivingEntity, so ranged hits leave the attacker
        // null.
        if (event.getDamager() instanceof LivingEntity && event.getDamager().getType() != EntityType.IRON_GOLEM) {
            attacker = (LivingEntity) event.getDamager();
        }

        // Player just got hit - get or spawn guard for the player
        UUID victimId = victim.getUniqueId();
        IronGolem golem = playerGolems.get(victimId);

        // A new guard is spawned only if none is tracked or the tracked one is gone; the cooldown
        // is set only on a spawn, not on every hit.
        if (golem == null || golem.isDead() || !golem.isValid()) {
            golem = (IronGolem) victim.getWorld().spawnEntity(victim.getLocation(), EntityType.IRON_GOLEM);
            golem.setPlayerCreated(true);
            golem.setCustomName(ChatColor.GOLD + victim.getName() + "'s Villager Guard");
            golem.setCustomNameVisible(true);
            // The maximum health is raised before the current health; setting 100 health against
            // the default maximum would be out of range.
            golem.setMaxHealth(100);
            golem.setHealth(100);
            // Without these calls the guard could despawn when no player is near, leaving a dead
            // reference in playerGolems.
            golem.setRemoveWhenFarAway(false);
            golem.setPersistent(true);

            playerGolems.put(victimId, golem);
            victim.sendMessage(ChatColor.GREEN + "A Villager Guard has been summoned to protect you!");

            // Set cooldown using the MobHeads system
            mobHeads.setPlayerCooldown(uuid, "VILLAGER");
        }

        // Set target to player's attacker if found and the golem is still alive
        if (attacker != null && golem != null && golem.isValid() && !golem.isDead()) {
            golem.setTarget(attacker);
            victim.sendMessage(ChatColor.YELLOW + "Your Villager Guard is attacking " + attacker.getName() + "!");

            // Force the golem to attack the target
            golem.attack(attacker);

            // Start a task to continuously attack for some duration
            startContinuousAttack(golem, attacker);
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Check if a player is being attacked
        if (!(event.getEntity() instanceof Player)) return;

        Player victim = (Player) event.getEntity();
        UUID victimId = victim.getUniqueId();

        // Check if the player has a guard
        IronGolem golem = playerGolems.get(victimId);
        // Works regardless of whether the helmet is worn, as long as a live guard is tracked.
        if (golem == null || !golem.isValid() || golem.isDead()) return;

        // Get the attacker
        LivingEntity attacker = null;
        if (event.getDamager() instanceof LivingEntity && event.getDamager().getType() != EntityType.IRON_GOLEM) {
            attacker = (LivingEntity) event.getDamager();
        }

        // Set the target if we have a valid attacker
        if (attacker != null) {
            golem.setTarget(attacker);
            victim.sendMessage(ChatColor.YELLOW + "Your Villager Guard is attacking " + attacker.getName() + "!");

            // Auto-retaliate (force an attack immediately)
            golem.attack(attacker);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        // Remove any golems when player quits
        IronGolem golem = playerGolems.remove(uuid);
        // Only the guard is removed here; guards left over when the plugin reloads are not tracked
        // and stay in the world.
        if (golem != null && !golem.isDead()) {
            golem.remove();
        }

        // Clear cooldowns when player disconnects
        cooldowns.remove(uuid);
    }

    /**
     * Every 10 ticks, keeps the golem targeting the attacker and forces a hit when within 4
     * blocks. Stops when either entity is dead or invalid, or when they are in different worlds or
     * more than 16 blocks apart.
     */
    private void startContinuousAttack(IronGolem golem, LivingEntity target) {
        // Start a task to attack repeatedly while golem and target remain close
        new BukkitRunnable() {
            @Override
            public void run() {
                // Stop if golem or target is gone
                if (golem == null || golem.isDead() || !golem.isValid() ||
                        target == null || target.isDead() || !target.isValid()) {
                    cancel();
                    return;
                }

                // Stop if target is too far away or in another world
                if (!golem.getWorld().equals(target.getWorld()) || golem.getLocation().distance(target.getLocation()) > 16) {
                    cancel();
                    return;
                }

                // Make sure golem is still targeting the right entity
                if (golem.getTarget() == null || golem.getTarget().isDead()) {
                    golem.setTarget(target);
                }

                // Force an attack if close enough
                if (golem.getLocation().distance(target.getLocation()) <= 4) {
                    golem.attack(target);
                }
            }
        }.runTaskTimer(plugin, 10L, 10L); // Run every 10 ticks (0.5 seconds)
    }
}
