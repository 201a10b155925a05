/*
 * Keeps Slow Falling on any player wearing a white, bold-named head and cancels their fall damage
 * with a burst of feathers. A repeating task started in the constructor checks every online player
 * once per second. It adds an effectively endless, hidden Slow Falling when the head is worn and
 * none is active, and removes only that endless effect otherwise. The fall-damage handler reads
 * the helmet directly and does not depend on the task having run.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class ChickenHead implements Listener {

    private final RxHeadSteal plugin;
    /**
     * The match here is exact, colour codes included. A head named "Chicken Head" without white
     * bold formatting grants nothing.
     */
    private static final String CHICKEN_HEAD_NAME = ChatColor.WHITE + "" + ChatColor.BOLD + "Chicken Head";
    private final MobHeads mobHeads;

    public ChickenHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();

        // Each ChickenHead that is constructed starts its own timer.
        startEffectsTask();
    }

    private void checkAndApplyHeadEffects(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();

        // Every failed check strips the head's Slow Falling, but not Slow Falling the player got
        // from potions or other sources.
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD || !helmet.hasItemMeta()) {
            removeHeadSlowFalling(player);
            return;
        }

        ItemMeta meta = helmet.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) {
            removeHeadSlowFalling(player);
            return;
        }

        String displayName = meta.getDisplayName();
        if (displayName.equals(CHICKEN_HEAD_NAME)) {
            // Added only when no Slow Falling is active at all, so the chime plays once on equip
            // rather than every second. If a potion's Slow Falling is active, the head's effect is
            // added at the first check after the potion expires.
            if (!player.hasPotionEffect(PotionEffectType.SLOW_FALLING)) {
                // Integer.MAX_VALUE ticks, amplifier 0, not ambient, no particles, icon shown; the
                // long duration is what removeHeadSlowFalling uses to tell this effect apart.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, Integer.MAX_VALUE, 0, false, false, true));
                player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_AMBIENT, 0.5f, 1.5f);
            }
        } else {
            removeHeadSlowFalling(player);
        }
    }

    /**
     * Only the head's Slow Falling still counts down from Integer.MAX_VALUE ticks; a potion's
     * lasts minutes.
     */
    private void removeHeadSlowFalling(Player player) {
        PotionEffect effect = player.getPotionEffect(PotionEffectType.SLOW_FALLING);
        // Half of Integer.MAX_VALUE is still over a billion ticks, far beyond any ordinary potion.
        if (effect != null && effect.getDuration() > Integer.MAX_VALUE / 2) {
            player.removePotionEffect(PotionEffectType.SLOW_FALLING);
        }
    }

    private void startEffectsTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    checkAndApplyHeadEffects(player);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    @EventHandler
    public void onFallDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;

        Player player = (Player) event.getEntity();
        ItemStack helmet = player.getInventory().getHelmet();

        // Fall damage is cancelled on the helmet alone, even in the second before the task first
        // applies Slow Falling.
        if (isWearingChickenHead(helmet)) {
            event.setCancelled(true);
            // The ITEM particle needs an ItemStack as data; this spawns 15 feather particles
            // spread 0.5 on each axis.
            player.getWorld().spawnParticle(
                    Particle.ITEM,
                    player.getLocation(),
                    15, 0.5, 0.5, 0.5, 0.1,
                    new ItemStack(Material.FEATHER)
            );
        }
    }

    private boolean isWearingChickenHead(ItemStack helmet) {
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD || !helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        return meta != null && meta.hasDisplayName() && meta.getDisplayName().equals(CHICKEN_HEAD_NAME);
    }
}
