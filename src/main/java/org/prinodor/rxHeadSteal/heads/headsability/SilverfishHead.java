/*
 * Gives a player wearing the silverfish head a swarm ability that triggers when they start to
 * sneak. If the shared "SILVERFISH" cooldown in MobHeads allows it, five silverfish spawn around
 * the player. Each one targets the nearest player or hostile mob within 10 blocks, once at spawn
 * and again five ticks later. Each spawned silverfish is mapped to its summoner in
 * silverfishOwners. The damage handler reads that map to cancel hits on the owner, and it also
 * cancels hits on anyone wearing the head. The quit and death handlers remove entries from the
 * map.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Player;
import org.bukkit.entity.Silverfish;
import org.bukkit.entity.Slime;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class SilverfishHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public SilverfishHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    /**
     * Maps each swarm silverfish's UUID to the UUID of the player who summoned it. Only
     * spawnSilverfishSwarm fills it, and entries leave when the silverfish dies or its owner
     * quits.
     */
    private final Map<UUID, UUID> silverfishOwners = new HashMap<>();

    /**
     * The head is compared with equals, so the section-sign gray and bold codes are part of what
     * must match.
     */
    private final String SILVERFISH_HEAD_NAME = "§7§lSilverfish Head";

    /**
     * The match is on the name with its color codes, as textures.yml names the head; a player head
     * renamed to "Silverfish Head" in an anvil, which cannot type them, does not count.
     */
    private boolean isWearingSilverfishHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(SILVERFISH_HEAD_NAME);
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // The event fires both when sneak is pressed and when it is released; only the press
        // triggers the swarm.
        if (!event.isSneaking()) {
            return;
        }

        if (!isWearingSilverfishHead(player)) {
            return;
        }

        // The check runs before spawning, and the cooldown is set only after a swarm has spawned,
        // so a refused attempt does not restart the wait.
        if (mobHeads.isOnCooldown(player.getUniqueId(), "SILVERFISH")) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "SILVERFISH");
            player.sendMessage(ChatColor.RED + "⏰ Silverfish swarm is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        spawnSilverfishSwarm(player);
        mobHeads.setPlayerCooldown(player.getUniqueId(), "SILVERFISH");
    }

    private void spawnSilverfishSwarm(Player player) {
        Location loc = player.getLocation();
        World world = player.getWorld();

        int count = 5;

        for (int i = 0; i < count; i++) {
            // Each silverfish lands up to one block from the player on x and z, because
            // Math.random() * 2 - 1 lies in [-1, 1). The y value is unchanged, so all spawns start
            // at the player's foot height.
            Silverfish silverfish = (Silverfish) world.spawnEntity(
                    loc.clone().add(Math.random() * 2 - 1, 0, Math.random() * 2 - 1),
                    EntityType.SILVERFISH);

            silverfish.setCustomName(ChatColor.GRAY + "Swarm");
            silverfish.setCustomNameVisible(false);
            // Persistence keeps the server from despawning the swarm when no player is nearby.
            silverfish.setPersistent(true);
            silverfishOwners.put(silverfish.getUniqueId(), player.getUniqueId());
            // Any target is cleared first, so a silverfish with no enemy in range ends up with no
            // target.
            silverfish.setTarget(null);

            LivingEntity target = findNearestEnemy(player, silverfish.getLocation());
            if (target != null && !target.equals(player)) {
                silverfish.setTarget(target);
            }

            // This retargets once more, five ticks after spawn, searching from the silverfish's
            // own position by then. It is skipped if the silverfish is gone, and nothing repeats
            // the retarget after this.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (silverfish.isValid() && !silverfish.isDead()) {
                        LivingEntity target = findNearestEnemy(player, silverfish.getLocation());
                        if (target != null && !target.equals(player)) {
                            silverfish.setTarget(target);
                        }
                    }
                }
            }.runTaskLater(plugin, 5L);
        }

        player.sendMessage(ChatColor.GRAY + "§7§lSILVERFISH! §7You summoned a silverfish swarm!");
        world.playSound(loc, Sound.ENTITY_SILVERFISH_AMBIENT, 1.0f, 1.0f);
        world.spawnParticle(Particle.SMOKE, loc, 30, 0.5, 0.5, 0.5, 0.01);
    }

    /**
     * Scans every living entity in the location's world and keeps the closest player or hostile
     * mob no more than 10 blocks away. The strict less-than keeps the first one found on a tie.
     * For example, another player 4 blocks off and a zombie 7 blocks off gives the player. Returns
     * null when nothing qualifies.
     */
    private LivingEntity findNearestEnemy(Player player, Location location) {
        double nearestDistance = Double.MAX_VALUE;
        LivingEntity nearestEnemy = null;

        for (LivingEntity entity : location.getWorld().getLivingEntities()) {
            if (entity.equals(player)) continue;

            // Every silverfish is skipped, including those from other swarms, so swarms never
            // target each other.
            if (entity instanceof Silverfish) continue;

            if (entity instanceof Player || isHostileMob(entity)) {
                double distance = entity.getLocation().distance(location);
                if (distance < nearestDistance && distance <= 10) {
                    nearestDistance = distance;
                    nearestEnemy = entity;
                }
            }
        }

        return nearestEnemy;
    }

    /**
     * Slimes and phantoms are tested alongside Monster and count as hostile.
     */
    private boolean isHostileMob(LivingEntity entity) {
        return entity instanceof Monster ||
                entity instanceof Slime ||
                entity instanceof Phantom;
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only silverfish damagers hitting a player are handled, and this covers silverfish that
        // were not spawned by a swarm.
        if (event.getDamager() instanceof Silverfish) {
            Silverfish silverfish = (Silverfish) event.getDamager();

            if (event.getEntity() instanceof Player) {
                Player targetPlayer = (Player) event.getEntity();

                // Wearing the head blocks damage from any silverfish, whether it belongs to a
                // swarm or not.
                if (isWearingSilverfishHead(targetPlayer)) {
                    event.setCancelled(true);
                    return;
                }

                // An unmapped silverfish, such as a natural one or one whose owner has quit, gives
                // null and is not blocked by this check.
                UUID ownerUUID = silverfishOwners.get(silverfish.getUniqueId());
                if (ownerUUID != null && targetPlayer.getUniqueId().equals(ownerUUID)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Removes every silverfish owned by the leaving player from the map. The silverfish
        // themselves stay in the world, and without the mapping they are no longer stopped from
        // hitting that player unless the head is worn.
        silverfishOwners.entrySet().removeIf(entry -> entry.getValue().equals(playerUUID));
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Silverfish) {
            // Calling remove for a silverfish UUID that was never mapped changes nothing.
            silverfishOwners.remove(event.getEntity().getUniqueId());
        }
    }

    public static ItemStack createSilverfishHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // If the meta is null, the name and lore are skipped and a plain player head is returned,
        // which fails isWearingSilverfishHead.
        if (meta != null) {
            // The same name as textures.yml gives, so this item passes isWearingSilverfishHead.
            meta.setDisplayName("§7§lSilverfish Head");

            // The lore is display text only; the count of five and the immunity it describes come
            // from spawnSilverfishSwarm and onEntityDamageByEntity.
            List<String> lore = Arrays.asList(
                    ChatColor.GRAY + "Ability: Silverfish Swarm",
                    ChatColor.YELLOW + "Sneak to spawn 5 silverfish",
                    ChatColor.YELLOW + "that will attack enemies!",
                    "",
                    ChatColor.GRAY + "Passive: Immune to silverfish attacks",
                    "",
                    ChatColor.GRAY + "§7§lSILVERFISH POWER!"
            );

            meta.setLore(lore);
            head.setItemMeta(meta);
        }
        return head;
    }
}
