/*
 * Gives a player wearing the blaze head lasting fire resistance and a three-fireball burst on each
 * sneak press, with the burst gated by the shared "BLAZE" cooldown in MobHeads. A repeating task
 * started by the constructor checks every online player once a second, adding the effect to
 * wearers and stripping it from everyone else. The effect is told apart from potion fire
 * resistance by its very long duration. createBlazeHeadItem builds an item whose display name
 * matches the one the wearer check compares against.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class BlazeHead implements Listener {
    private final RxHeadSteal plugin;
    /**
     * The wearer check compares with this exact string, colour code included; createBlazeHeadItem
     * builds the same expression, so its items match.
     */
    private final String BLAZE_HEAD_NAME = ChatColor.GOLD + "Blaze Head";
    private final MobHeads mobHeads;
    /**
     * In ticks: 1,000,000 ticks is about 50,000 s at 20 ticks per second, far above the 9600-tick
     * bound used when removing.
     */
    private final int MAX_EFFECT_DURATION = 1000000;
    /**
     * In ticks; 20 ticks is one second.
     */
    private final int CHECK_INTERVAL = 20;

    public BlazeHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
        // Each constructed instance starts its own repeating task.
        startEffectChecker();
    }

    /**
     * Every CHECK_INTERVAL ticks (once a second) each online player is checked. This is a
     * long-lived repeating task, started once by the constructor.
     */
    public void startEffectChecker() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    handlePermanentEffects(player);
                }
            }
        }.runTaskTimer(plugin, 0, CHECK_INTERVAL);
    }

    private void handlePermanentEffects(Player player) {
        if (isWearingBlazeHead(player)) {
            applyPermanentFireResistance(player);
        } else {
            // Runs for every non-wearer; only the head's own fire resistance is removed.
            removePermanentFireResistance(player);
        }
    }

    private void applyPermanentFireResistance(Player player) {
        PotionEffect currentEffect = player.getPotionEffect(PotionEffectType.FIRE_RESISTANCE);

        // The effect is added again when it is missing or has under 40 ticks (2 s) left; with a
        // check every 20 ticks it is topped up before it lapses. A 3600-tick potion is left alone
        // until it drops below 40 and is then replaced.
        if (currentEffect == null || currentEffect.getDuration() < 40) {
            // Amplifier 0 is level I; ambient is true, particles are off and the icon is shown.
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.FIRE_RESISTANCE,
                    MAX_EFFECT_DURATION,
                    0,
                    true,
                    false,
                    true
            ));
        }
    }

    /**
     * Only the head's fire resistance (MAX_EFFECT_DURATION ticks) is removed; a potion lasts 8
     * minutes (9600 ticks) at most and stays, as does another head's.
     */
    private void removePermanentFireResistance(Player player) {
        PotionEffect effect = player.getPotionEffect(PotionEffectType.FIRE_RESISTANCE);
        if (effect != null && effect.getDuration() > 9600) {
            player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
        }
    }

    private boolean isWearingBlazeHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;

            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ?
                    meta.getDisplayName() : "";

            return displayName.equals(BLAZE_HEAD_NAME);
        }
        return false;
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // isSneaking is true only when sneak is pressed, so releasing the key never fires.
        if (!event.isSneaking() || !isWearingBlazeHead(player)) {
            return;
        }

        UUID uuid = player.getUniqueId();

        // Check cooldown
        if (mobHeads.isOnCooldown(uuid, "BLAZE")) {
            long remaining = mobHeads.getRemainingCooldown(uuid, "BLAZE");
            player.sendMessage("§cBlaze ability is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        // Fireball shoot logic
        Vector dir = player.getLocation().getDirection().normalize();

        // Burst of three: straight ahead and 20 degrees to each side
        shootFireball(player, dir, 1.0);
        // Rotation turns the direction about the vertical axis only, so the side shots keep the
        // same pitch as the centre one.
        shootFireball(player, rotateVector(dir, 20), 1.0);
        shootFireball(player, rotateVector(dir, -20), 1.0);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.0f);
        player.sendMessage(ChatColor.GOLD + "You unleashed a burst of fireballs!");

        // Set cooldown after shooting
        mobHeads.setPlayerCooldown(uuid, "BLAZE");
    }

    private void shootFireball(Player player, Vector direction, double speed) {
        // launchProjectile spawns the fireball with the player as shooter, and its velocity is
        // then replaced. multiply changes the given vector in place; with speed 1.0 the shared dir
        // stays the same for the two rotations that follow.
        SmallFireball fireball = player.launchProjectile(SmallFireball.class);
        fireball.setVelocity(direction.multiply(speed));
        fireball.setIsIncendiary(true);
        // A yield of 0 gives the impact no explosion power, while incendiary still lets it start
        // fires.
        fireball.setYield(0F);

        // Add trail effect
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!fireball.isValid() || fireball.isDead()) {
                    cancel();
                    return;
                }

                // Two flame particles with zero spread each tick; 0.01 is the particle speed.
                fireball.getWorld().spawnParticle(
                        Particle.FLAME,
                        fireball.getLocation(),
                        2,
                        0, 0, 0,
                        0.01
                );
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    private Vector rotateVector(Vector v, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // This is the standard rotation about Y: x' = x·cos − z·sin, z' = x·sin + z·cos. For
        // example, (0, 0, 1) at 20° gives about (−0.342, 0, 0.940), and the length is kept.
        return new Vector(
                v.getX() * cos - v.getZ() * sin,
                v.getY(),
                v.getX() * sin + v.getZ() * cos
        );
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Remove the head's fire resistance when player leaves
        removePermanentFireResistance(event.getPlayer());
    }

    /**
     * Static, so an item can be made without an instance; it is recognised only when worn in the
     * helmet slot.
     */
    public static ItemStack createBlazeHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.GOLD + "Blaze Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Sneak to shoot fireballs",
                ChatColor.GRAY + "Permanent fire resistance",
                "",
                ChatColor.GOLD + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
