package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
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

/**
 * When a player wearing the head hits another player, the target gets Hunger; use is limited by
 * the shared cooldown under the key HUSK.
 */
public class HuskHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
        private final Map<UUID, Long> hungerCooldowns = new HashMap<>();
    /**
     * Matched exactly, colour codes included, so a head with the same name in other colours does
     * not count.
     */
    private static final String HUSK_HEAD_NAME = "§6§lHusk Head";
    private static final long HUNGER_DURATION_MS = 10000; // 10 seconds
    private static final int HUNGER_LEVEL = 0; // Level 1 hunger (0 is level 1)
    
    public HuskHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
            this.mobHeads = mobHeads;
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerAttack(EntityDamageByEntityEvent event) {
        // Check if damager is a player and the damaged entity is also a player
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof Player)) return;
        
        // Check if the event was cancelled
        if (event.isCancelled()) return;
        
        Player attacker = (Player) event.getDamager();
        Player target = (Player) event.getEntity();
        
        // Check if attacker is wearing a Husk Head
        if (!isWearingHuskHead(attacker)) return;

        
                // Check if the ability is on cooldown
        if (mobHeads.isOnCooldown(attacker.getUniqueId(), "HUSK")) {
            long remainingCooldown = mobHeads.getRemainingCooldown(attacker.getUniqueId(), "HUSK");
            attacker.sendMessage("§c🧟 Husk Head is on cooldown! " + remainingCooldown + " seconds remaining.");
            return;
        }
        
        // Apply hunger effect to target
        PotionEffect hungerEffect = new PotionEffect(PotionEffectType.HUNGER, 200, HUNGER_LEVEL, false, false, true);
        
        // Cooldown starts only if the effect was added, so an attempt that adds nothing costs no
        // cooldown.
        if (target.addPotionEffect(hungerEffect)) {
            // Add to cooldown
            hungerCooldowns.put(attacker.getUniqueId(), System.currentTimeMillis());
                        // Apply cooldown from MobHeads system
            mobHeads.setPlayerCooldown(attacker.getUniqueId(), "HUSK");
            
            // Play sound to attacker
            attacker.playSound(attacker.getLocation(), Sound.ENTITY_HUSK_AMBIENT, 0.5f, 1.0f);
            
            // Notify attacker and target
            attacker.sendMessage("§e🧟 You applied hunger to " + target.getName() + " for 10 seconds!");
            target.sendMessage("§c🧟 You've been afflicted with hunger by " + attacker.getName() + " for 10 seconds!");
        }
    }
    
    
    
    /**
     * Checks if a player is wearing a Husk Head
     * @param player The player to check
     * @return true if they're wearing a Husk Head
     */
    private boolean isWearingHuskHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }
        
        if (helmet.hasItemMeta()) {
            ItemMeta meta = helmet.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
               return meta.getDisplayName().equals(HUSK_HEAD_NAME);
                         }
        }
        
        return false;
    }
    
    /**
     * Cleans up data for a player when they leave
     * @param playerUUID The UUID of the player to clean up
     */
    public void cleanupPlayer(UUID playerUUID) {
       hungerCooldowns.remove(playerUUID);
    }
}
