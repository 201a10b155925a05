/*
 * Gives a player wearing the yellow-named PufferFish head two effects. A melee hit on a living
 * entity poisons it for 15 seconds unless the shared MobHeads PUFFERFISH cooldown is running.
 * Standing in water grants water breathing, which is taken away again on leaving the water.
 * wearingPufferFishHead records who wears the head and is updated on join, on hotbar change and, a
 * tick late, on inventory clicks; a tracked player found without the head loses the head's water
 * breathing. cleanUp does the same for every tracked player and then empties the set.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class PufferFishHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    private final Set<UUID> wearingPufferFishHead = new HashSet<>();

    private final int POISON_DURATION = 15;

    public PufferFishHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        checkHeadStatus(event.getPlayer());
    }

    @EventHandler
    public void onInventoryChange(PlayerItemHeldEvent event) {
        checkHeadStatus(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Delayed one tick because the click reaches the inventory only after the event.
        Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Strips the head's long water breathing so the player does not keep it after leaving.
        removeEffects(player);
    }

    /**
     * ignoreCancelled skips hits that another listener cancelled, so those neither poison nor
     * start the cooldown.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only a player as the direct damager counts; for a projectile the damager is the
        // projectile itself, so shots never poison.
        if (!(event.getDamager() instanceof Player)) return;
        Player attacker = (Player) event.getDamager();

        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity target = (LivingEntity) event.getEntity();

        if (!isWearingPufferFishHead(attacker)) return;

        // While the cooldown runs, every hit sends the remaining-time message and applies no
        // poison.
        if (mobHeads.isOnCooldown(attacker.getUniqueId(), "PUFFERFISH")) {
            long remaining = mobHeads.getRemainingCooldown(attacker.getUniqueId(), "PUFFERFISH");
            attacker.sendMessage(ChatColor.RED + "Pufferfish head ability is on cooldown! " + remaining + " seconds remaining.");
            return;
        }

        // 300 ticks is 15 seconds of Poison I (amplifier 0), ambient and with particles; the
        // cooldown starts only once poison has been applied.
        target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 300, 0, true, true));
        
        mobHeads.setPlayerCooldown(attacker.getUniqueId(), "PUFFERFISH");

        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PUFFER_FISH_BLOW_UP, 1.0f, 1.0f);
        target.getWorld().spawnParticle(Particle.BUBBLE, 
            target.getLocation().add(0, 1, 0), 
            10, 0.5, 0.5, 0.5, 0.1);

        attacker.sendMessage(ChatColor.GREEN + "You poisoned " + target.getName() + " for 15 seconds!");
        if (target instanceof Player) {
            target.sendMessage(ChatColor.RED + "You've been poisoned by a pufferfish head for 15 seconds!");
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isWearingPufferFishHead(player)) return;

        // Water is judged only by the block at the player's feet.
        if (isInWater(player)) {
            // Re-added on every move event while in water; leaving water removes it, but not water
            // breathing from other sources.
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 999999, 0, true, false));
        } else {
            removeEffects(player);
        }
    }

    private void checkHeadStatus(Player player) {
        // A wearer is added on every check; only a player who was tracked is removed and stripped
        // of the effect.
        if (isWearingPufferFishHead(player)) {
            wearingPufferFishHead.add(player.getUniqueId());
        } else if (wearingPufferFishHead.contains(player.getUniqueId())) {
            wearingPufferFishHead.remove(player.getUniqueId());
            removeEffects(player);
        }
    }

    private boolean isWearingPufferFishHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        
        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();
        
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        // Matched with its colour, the yellow name that textures.yml and createPufferFishHeadItem
        // set; an anvil rename cannot type colour codes.
        return displayName.equals(ChatColor.YELLOW + "PufferFish Head");
    }

    private boolean isInWater(Player player) {
        Material type = player.getLocation().getBlock().getType();
        // Bubble columns count as water as well.
        return type == Material.WATER || type == Material.BUBBLE_COLUMN;
    }

    /**
     * Only the head's water breathing (999999 ticks) is removed; a potion lasts 8 minutes (9600
     * ticks) at most and stays.
     */
    private void removeEffects(Player player) {
        PotionEffect effect = player.getPotionEffect(PotionEffectType.WATER_BREATHING);
        if (effect != null && effect.getDuration() > 9600) {
            player.removePotionEffect(PotionEffectType.WATER_BREATHING);
        }
    }

    public void cleanUp() {
        // Iterates over a copy of the set; players who are no longer online give null and are
        // simply dropped when the set is cleared.
        new ArrayList<>(wearingPufferFishHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingPufferFishHead.clear();
    }

    public void setCooldown(int cooldownSeconds) {
        // Passes the duration to MobHeads, which holds the PUFFERFISH cooldown that onEntityDamage
        // reads.
        mobHeads.setHeadCooldown("PUFFERFISH", cooldownSeconds);
    }

    public static ItemStack createPufferFishHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // Must stay identical to the name that isWearingPufferFishHead compares, colour code
        // included.
        meta.setDisplayName(ChatColor.YELLOW + "PufferFish Head");

        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "Poisonous Touch",
            "",
            ChatColor.GRAY + "• Poison enemies for 15 seconds on hit",
            ChatColor.GRAY + "• Infinite water breathing in water",
            ChatColor.GRAY + "• Cannot drown in water",
            "",
            ChatColor.YELLOW + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
