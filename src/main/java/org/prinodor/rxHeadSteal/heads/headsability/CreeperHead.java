package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Implements the Creeper Head ability.
 * When sneaking, creates a creeper-like explosion with a charge-up effect.
 */
public class CreeperHead implements Listener {
    /**
     * This display name is the only thing that marks a helmet as a Creeper Head. It must match the
     * name set in createCreeperHeadItem exactly, colour code included.
     */
    private final String CREEPER_HEAD_NAME = ChatColor.DARK_GREEN + "Creeper Head";
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public CreeperHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    /**
     * Checks if a player is wearing the Creeper Head
     */
    private boolean isWearingCreeperHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();

        // A head with no display name is compared as an empty string, so it is rejected instead of
        // causing an error.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(CREEPER_HEAD_NAME);
    }

    /**
     * Handles player sneak to trigger the explosion ability
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Check if the player is sneaking and wearing the Creeper Head
        if (!event.isSneaking() || !isWearingCreeperHead(player)) return;

        // Check centralized cooldown
        if (mobHeads.isOnCooldown(player.getUniqueId(), "CREEPER")) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "CREEPER");
            player.sendMessage(ChatColor.RED + "⏰ Creeper explosion ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Execute the explosion ability
        handleCreeperHeadSneak(player);
    }

    /**
     * Creates a creeper-like explosion after a brief charge-up period
     */
    private void handleCreeperHeadSneak(Player player) {
        // Play initial sound
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_CREEPER_PRIMED, 1.0f, 1.0f);

        player.sendMessage(ChatColor.GREEN + "Creeper charging... Get ready for explosion!");

        // Charge-up time
        new BukkitRunnable() {
            // This runs 30 ticks (1.5 s at 20 ticks per second) after the sneak, matching the
            // lore. The cooldown is set as soon as the task is scheduled, so another sneak during
            // the charge is already refused.
            @Override
            public void run() {
                // The location is read when the blast goes off, so the explosion follows the
                // player if he moves during the charge.
                Location loc = player.getLocation();

                // Make explosion without fire that breaks blocks
                player.getWorld().createExplosion(loc.getX(), loc.getY(), loc.getZ(),
                        3.0f, false, true); // setFire = false, breakBlocks = true

                // Spawn particles
                player.getWorld().spawnParticle(Particle.EXPLOSION, loc, 1);
                player.getWorld().spawnParticle(Particle.SMOKE, loc, 40, 1.5, 1.5, 1.5, 0.1);

                // Additionally damage nearby living entities
                for (Entity entity : player.getNearbyEntities(6, 6, 6)) {
                    // The wearer is skipped so he is neither damaged nor launched by his own
                    // blast. He is still given as the source of the damage dealt to others.
                    if (!(entity instanceof LivingEntity) || entity == player) continue;

                    LivingEntity livingEntity = (LivingEntity) entity;

                    // Deal damage
                    livingEntity.damage(8.0, player);

                    // Add knockback effect
                    Vector direction = entity.getLocation().subtract(loc).toVector();
                    direction.normalize();
                    direction.multiply(2.0); // Knockback strength
                    // Y is set after scaling, so the upward push is always 0.8, whatever the
                    // height difference. Only the horizontal part scales with the strength of 2.0.
                    direction.setY(0.8);  // Add some upward velocity

                    entity.setVelocity(direction);
                }

                player.sendMessage(ChatColor.GREEN + "BOOM! Creeper explosion unleashed!");
            }
        }.runTaskLater(plugin, 30);

        // Set the Creeper Head cooldown using the centralized system
        mobHeads.setPlayerCooldown(player.getUniqueId(), "CREEPER");
    }


    /**
     * Prevents a player wearing Creeper Head from taking explosion damage
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        // The helmet is checked when the damage happens. Taking the head off during the charge
        // therefore removes the immunity.
        if (!isWearingCreeperHead(player)) return;

        // Check if this is explosion damage
        if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION ||
                event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {

            // Completely negate explosion damage
            event.setCancelled(true);
            // This is sent once for every cancelled damage event, so one blast can send several
            // messages.
            player.sendMessage(ChatColor.GREEN + "Explosion damage blocked by Creeper Head!");
        }
    }

    /**
     * Create a custom Creeper Head item
     */
    public static ItemStack createCreeperHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // Set display properties
        meta.setDisplayName(ChatColor.DARK_GREEN + "Creeper Head");

        // Add lore
        List<String> lore = Arrays.asList(
                ChatColor.GRAY + "Sneak to create explosion",
                ChatColor.GRAY + "Explosion immunity",
                ChatColor.GRAY + "1.5 second charge time",
                "",
                ChatColor.DARK_GREEN + "Rare Head Ability"
        );
        // The lore is for display only. Detecting the head uses nothing but the display name.
        meta.setLore(lore);

        head.setItemMeta(meta);
        return head;
    }

    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {
    }
}
