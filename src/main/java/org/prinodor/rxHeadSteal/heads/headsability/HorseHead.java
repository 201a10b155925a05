package org.prinodor.rxHeadSteal.heads.headsability;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Gives Speed II while a head named Horse Head is worn, checked every second for every online
 * player.
 */
public class HorseHead implements Listener {

    private final RxHeadSteal plugin;
    private static final String HORSE_HEAD_NAME = ChatColor.GOLD + "" + ChatColor.BOLD + "Horse Head";
    private final MobHeads mobHeads;
    
    public HorseHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
        
        // Start the task to check for horse head and apply effects
        startEffectsTask();
    }
    
    /**
     * Checks if a player is wearing a Horse Head and applies the appropriate potion effect
     */
    private void checkAndApplyHorseHeadEffect(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        
        // Check if the player is wearing a head
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD && helmet.hasItemMeta()) {
            ItemMeta meta = helmet.getItemMeta();
            
            if (meta != null && meta.hasDisplayName()) {
                // Get the display name with its colour codes, which an anvil rename cannot type
                String displayName = meta.getDisplayName();
                
                // Check if it's a Horse Head
                if (displayName.equals(HORSE_HEAD_NAME)) {
                    // Check the player's current speed effect
                    PotionEffect currentEffect = player.getPotionEffect(PotionEffectType.SPEED);
                    
                    // Only apply if they don't have Speed II or if it has less than 6000 ticks left
                    if (currentEffect == null || currentEffect.getAmplifier() < 1 || currentEffect.getDuration() < 6000) {
                        // Remove any existing speed effect
                        player.removePotionEffect(PotionEffectType.SPEED);
                        
                        // Apply speed II effect for long duration (it will be refreshed)
                        PotionEffect speedEffect = new PotionEffect(
                            PotionEffectType.SPEED,
                            Integer.MAX_VALUE, // Infinite duration
                            1, // Amplifier 1 = Speed II
                            true, // Ambient (more transparent particles)
                            false, // No particles
                            true // Show icon
                        );
                        
                        player.addPotionEffect(speedEffect);
                        
                        // Play effect sound only when first applied
                        if (currentEffect == null) {
                            player.playSound(player.getLocation(), Sound.ENTITY_HORSE_GALLOP, 0.5f, 1.0f);
                        }
                    }
                } else {
                    // If not wearing a horse head, remove the head's speed effect
                    removeHorseSpeed(player);
                }
            }
        } else {
            // If not wearing a head, remove the head's speed effect
            removeHorseSpeed(player);
        }
    }

    /**
     * Only the head's Speed II still counts down from Integer.MAX_VALUE ticks; speed from potions,
     * beacons or other heads is shorter or of another level and stays.
     */
    private void removeHorseSpeed(Player player) {
        PotionEffect effect = player.getPotionEffect(PotionEffectType.SPEED);
        if (effect != null && effect.getAmplifier() == 1 && effect.getDuration() > Integer.MAX_VALUE / 2) {
            player.removePotionEffect(PotionEffectType.SPEED);
        }
    }
    
    /**
     * Starts the task to continuously check for Horse Head
     */
    private void startEffectsTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Check all online players
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    checkAndApplyHorseHeadEffect(player);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Run every second (20 ticks)
    }
}
