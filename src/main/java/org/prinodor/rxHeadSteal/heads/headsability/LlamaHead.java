package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class LlamaHead implements Listener {

    private final String LLAMA_HEAD_NAME = ChatColor.GOLD + "Llama Head";
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Holds UUIDs of online players last seen wearing the head; rebuilt by applyLlamaEffects and
     * pruned on quit so offline players do not linger.
     */
    private final Set<UUID> playersWithLlamaEffects = new HashSet<>();

    public LlamaHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;

        // Start the passive effects task
        startEffectsTask();
    }

    private boolean isWearingLlamaHead(Player player) {
        // Check if player has a helmet that is a player head
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        // Check if the head has the correct name
        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

        // Compared with its colour codes, so the gold name from textures.yml and
        // createLlamaHeadItem matches and a plain head renamed in an anvil does not; a head with no
        // display name compares against "" and fails.
        return displayName.equals(LLAMA_HEAD_NAME);
    }

    private void applyLlamaEffects() {
        // Track which online players are wearing a Llama Head

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isWearingLlamaHead(player)) {
                playersWithLlamaEffects.add(player.getUniqueId());
            } else {
                playersWithLlamaEffects.remove(player.getUniqueId());
            }
        }
    }

    private void startEffectsTask() {
        // Runs every second to refresh the tracked players
        new BukkitRunnable() {
            @Override
            public void run() {
                applyLlamaEffects();
            }
        }.runTaskTimer(plugin, 20L, 20L); // Runs every second (20 ticks)
    }

    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Check if player is wearing Llama Head
        if (!isWearingLlamaHead(player)) {
            return;
        }

        // Only trigger on sneak press, not release
        if (!event.isSneaking()) {
            return;
        }

        // Check cooldown
        if (mobHeads.isOnCooldown(player.getUniqueId(), "LLAMA")) {
            // The remaining time is whatever unit MobHeads reports; the message assumes seconds.
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "LLAMA");
            player.sendMessage(ChatColor.RED + "\u23f0 Llama spit ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Get target player within 20 blocks
        Player target = getTargetPlayer(player);

        if (target != null) {
            // Spit at target player
            spitAtTarget(player, target);
        } else {
            // Spit in the direction player is looking
            spitInDirection(player);
        }

        // Start cooldown
        mobHeads.setPlayerCooldown(player.getUniqueId(), "LLAMA");
    }

    // Find player within the face direction
    private Player getTargetPlayer(Player player) {
        Location start = player.getEyeLocation();
        Vector direction = start.getDirection();

        // Check blocks along the player's line of sight within 20 blocks
        for (double distance = 1.0; distance <= 20.0; distance += 0.5) {
            Location check = start.clone().add(direction.clone().multiply(distance));

            // Stop if we hit a solid block
            if (check.getBlock().getType().isSolid()) {
                break;
            }

            // Check if any player is at this location
            for (Player target : player.getWorld().getPlayers()) {
                if (target.equals(player)) {
                    continue;
                }

                Location targetLoc = target.getLocation();
                // Hit box is a 2-block square centred on the target's feet in X/Z, spanning feet
                // to feet+1.8 in Y; the first sample inside any other player's box wins, so the
                // nearest hit along the ray is returned.
                if (Math.abs(targetLoc.getX() - check.getX()) <= 1.0 &&
                        Math.abs(targetLoc.getZ() - check.getZ()) <= 1.0 &&
                        check.getY() >= targetLoc.getY() && check.getY() <= targetLoc.getY() + 1.8) {
                    return target;
                }
            }
        }

        return null;
    }

    private void spitAtTarget(Player player, Player target) {
        // Play spit sound
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_LLAMA_SPIT, 1.0F, 1.0F);

        // Create visual effect - particles from player to target
        Location start = player.getEyeLocation();
        // Aims one block above the target's feet, roughly chest height, so the particle line ends
        // on the body rather than the ground.
        Location end = target.getLocation().add(0, 1, 0);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();

        // Create a line of spit particles
        for (double i = 0; i <= start.distance(end); i += 0.5) {
            Location particleLoc = start.clone().add(direction.clone().multiply(i));
            player.getWorld().spawnParticle(Particle.SPIT, particleLoc, 1, 0, 0, 0, 0);
        }

        // Apply effects to target
        target.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 200, 1, true, false, true)); // Nausea II for 10 seconds
        // Passing the caster as damager attributes the hit to them for knockback and kill credit.
        target.damage(4.0, player); // 2 hearts (4 HP) damage

        // Send messages
        player.sendMessage(ChatColor.GREEN + "You spat at " + target.getName() + "!");
        target.sendMessage(ChatColor.RED + player.getName() + " spat at you! You feel nauseous and take damage!");

        // Play spit sound
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_LLAMA_SPIT, 1.0F, 1.0F);
    }

    private void spitInDirection(Player player) {
        // Play spit sound
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_LLAMA_SPIT, 1.0F, 1.0F);

        // Create spit particles in the direction player is looking
        Location start = player.getEyeLocation();
        Vector direction = start.getDirection();

        // Create a line of spit particles in the direction (but only visual)
        for (double i = 0; i <= 20.0; i += 0.5) {
            Location particleLoc = start.clone().add(direction.clone().multiply(i));
            player.getWorld().spawnParticle(Particle.SPIT, particleLoc, 1, 0, 0, 0, 0);
        }

        player.sendMessage(ChatColor.GREEN + "You spat in the direction you're looking!");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // The periodic scan only visits online players, so without this removal a departed
        // player's UUID would stay in the set.
        playersWithLlamaEffects.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        // Recheck effects when player switches items
        Player player = event.getPlayer();
        // Delayed one tick so the check sees the inventory after the event has been applied.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Only a wearer triggers a rescan, so taking the head off is picked up by the next
            // timer pass instead.
            if (isWearingLlamaHead(player)) {
                applyLlamaEffects();
            }
        }, 1L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players own inventories this class tracks; other clickers are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Recheck effects when inventory changes
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (isWearingLlamaHead(player)) {
                applyLlamaEffects();
            }
        }, 1L);
    }

    // Method to create the Llama Head item
    public static ItemStack createLlamaHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // isWearingLlamaHead compares the name with its gold colour, so the two must stay alike.
        meta.setDisplayName(ChatColor.GOLD + "Llama Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Spit at enemies",
                ChatColor.GRAY + "Sneak to spit",
                ChatColor.GRAY + "Gives nausea effect",
                ChatColor.GRAY + "Deals 2 hearts damage",
                "",
                ChatColor.GREEN + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
