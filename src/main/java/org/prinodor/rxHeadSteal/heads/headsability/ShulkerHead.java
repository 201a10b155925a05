/*
 * Gives a player wearing the Shulker Head a sneak-fired shulker bullet that heads for the nearest
 * other player within 50 blocks, and turns its hits on players into levitation instead of damage.
 * Shots are counted per player in bulletsShot; after five, the next sneak starts the "SHULKER"
 * cooldown in MobHeads and resets the count instead of firing. Taking the head off, as seen on a
 * held-item change or one tick after an inventory click, or quitting drops the count. Each spawned
 * bullet is removed after 100 ticks if still present.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.ShulkerBullet;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class ShulkerHead implements Listener {

    private final String SHULKER_HEAD_NAME = ChatColor.LIGHT_PURPLE + "Shulker Head";
    /**
     * Shots fired since the last reload, from 0 up to BULLETS_BEFORE_COOLDOWN; a missing entry
     * reads as 0.
     */
    private final Map<UUID, Integer> bulletsShot = new HashMap<>();
    private final int BULLETS_BEFORE_COOLDOWN = 5;

    /**
     * In seconds; converted to ticks at 20 per second when the effect is applied.
     */
    private final int LEVITATION_DURATION = 10;
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public ShulkerHead(RxHeadSteal plugin, MobHeads mobHeads) {

        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isWearingShulkerHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(SHULKER_HEAD_NAME);
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        if (!isWearingShulkerHead(player)) {
            return;
        }

        if (event.isSneaking()) {
            UUID uuid = player.getUniqueId();

            // The cooldown is checked first, so sneaking during a reload fires nothing and leaves
            // the count at 0.
            if (mobHeads.isOnCooldown(uuid, "SHULKER")) {
                long remaining = mobHeads.getRemainingCooldown(uuid, "SHULKER");
                player.sendMessage("§cShulker bullet is on cooldown! Wait " + remaining + " seconds.");
                return;
            }

            int bulletsFired = bulletsShot.getOrDefault(uuid, 0);
            // One cycle: sneaks at counts 0 to 4 each fire and report 4, 3, 2, 1, 0 remaining; the
            // sixth sneak sees 5, starts the cooldown, resets to 0 and fires nothing.
            if (bulletsFired >= BULLETS_BEFORE_COOLDOWN) {
                mobHeads.setPlayerCooldown(uuid, "SHULKER");
                bulletsShot.put(uuid, 0);
                player.sendMessage("§cShulker bullet magazine empty! Reloading...");
                return;
            }

            shootShulkerBullet(player);
            bulletsShot.put(uuid, bulletsFired + 1);

            int remainingBullets = BULLETS_BEFORE_COOLDOWN - (bulletsFired + 1);
            player.sendMessage(ChatColor.GREEN + "Shulker bullet fired! " + remainingBullets + " bullets remaining.");
        }
    }

    private void shootShulkerBullet(Player player) {
        Location shootLocation = player.getEyeLocation();


        Player nearestTarget = findNearestPlayer(player);
        Vector direction;

        if (nearestTarget != null && nearestTarget.getLocation().distance(player.getLocation()) <= 50) {
            // Aims from the eye to one block above the target's feet, normalized to length 1.
            direction = nearestTarget.getLocation().add(0, 1, 0).subtract(shootLocation).toVector().normalize();
            player.sendMessage(ChatColor.YELLOW + "Targeting " + nearestTarget.getName() + "!");
        } else {
            // With no target in range the bullet follows the look direction, which is already unit
            // length.
            direction = player.getLocation().getDirection();
        }

        ShulkerBullet bullet = player.getWorld().spawn(shootLocation, ShulkerBullet.class);
        bullet.setShooter(player);
        // The velocity is twice the unit aim, about 2 blocks per tick.
        bullet.setVelocity(direction.multiply(2.0));


        player.getWorld().playSound(shootLocation, Sound.ENTITY_SHULKER_SHOOT, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.PORTAL, shootLocation, 20, 0.2, 0.2, 0.2, 0.1);


        // 100 ticks is 5 seconds; a bullet that has already hit or gone is no longer valid and is
        // left alone.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (bullet.isValid()) {
                bullet.remove();
            }
        }, 100L);
    }

    /**
     * Scans only players in the shooter's world; the strict comparison keeps the first of equally
     * distant players, and null is returned when no other player is within 50 blocks.
     */
    private Player findNearestPlayer(Player shooter) {
        Player nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Player target : shooter.getWorld().getPlayers()) {
            if (target.equals(shooter) || !target.isOnline()) continue;

            double distance = shooter.getLocation().distance(target.getLocation());
            if (distance < nearestDistance && distance <= 50) {
                nearest = target;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof ShulkerBullet)) {
            return;
        }

        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player target = (Player) event.getEntity();
        ShulkerBullet bullet = (ShulkerBullet) event.getDamager();


        if (bullet.getShooter() instanceof Player) {
            Player shooter = (Player) bullet.getShooter();

            // The head is checked at hit time, so a bullet whose shooter has since taken it off
            // deals normal damage and gives no levitation.
            if (isWearingShulkerHead(shooter)) {

                // 10 seconds times 20 = 200 ticks at amplifier 0, which is level I; the two true
                // flags make the effect ambient and show its particles.
                target.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION,
                        LEVITATION_DURATION * 20, 0, true, true));

                target.getWorld().playSound(target.getLocation(), Sound.ENTITY_SHULKER_HURT, 1.0f, 1.0f);
                target.getWorld().spawnParticle(Particle.PORTAL, target.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.1);

                target.sendMessage(ChatColor.RED + "You've been hit by a shulker bullet! Levitation for 10 seconds!");
                shooter.sendMessage(ChatColor.GREEN + "Your shulker bullet hit " + target.getName() + "!");


                bullet.remove();
                // Cancelling the event means the hit deals no damage; removing the bullet ends it
                // here.
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        bulletsShot.remove(playerId);
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        if (!isWearingShulkerHead(player)) {
            // Any held-slot change by someone not wearing the head drops their count, so putting
            // it back on gives a full five shots, though a running MobHeads cooldown still
            // applies.
            bulletsShot.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // Waits one tick so the helmet reflects the click before it is checked.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingShulkerHead(player)) {
                bulletsShot.remove(player.getUniqueId());
            }
        }, 1L);
    }


}
