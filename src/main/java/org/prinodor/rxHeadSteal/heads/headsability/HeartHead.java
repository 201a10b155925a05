package org.prinodor.rxHeadSteal.heads.headsability;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.commands.BasicCommands;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class HeartHead implements Listener {
    
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    private final Map<UUID, Player> heartStolenPlayers = new HashMap<>(); // Track who stole hearts from whom (victim id -> thief)
    private final Map<UUID, Integer> originalHearts = new HashMap<>(); // Track original hearts of players
    private final Map<UUID, Boolean> wasWearingHeartHead = new HashMap<>(); // Track who was wearing the head
    
    public HeartHead(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
        // Victims who were offline when the plugin last stopped get their hearts back when they join
        YamlConfiguration offlineVictims = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "stolen-hearts.yml"));
        offlineVictims.getKeys(false).forEach(id -> originalHearts.put(UUID.fromString(id), offlineVictims.getInt(id)));
        startHeartHeadCheck();
    }
    
    public static ItemStack createHeartHeadItem() {
        return ((RxHeadSteal) RxHeadSteal.getInstance()).getTextureManager().createHead("HEART");
    }
    
    // Instance method to create a head
    public ItemStack createHeartHeadItem(RxHeadSteal plugin) {
        return plugin.getTextureManager().createHead("HEART");
    }
    
    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        
        if (!event.isSneaking()) return;
        if (!isWearingHeartHead(player)) return;
        
        // Mark that they are wearing the head
        wasWearingHeartHead.put(player.getUniqueId(), true);
        
        // The cooldown only blocks use when the player has no bypass; it is set only after a
        // successful activation attempt.
        if (mobHeads.isOnCooldown(player.getUniqueId(), "HEART") && !BasicCommands.hasCooldownBypass(player.getUniqueId())) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "HEART");
            player.sendMessage(ChatColor.RED + "⏰ Heart Head ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }
        
        // Steal hearts from nearby players
        stealHeartsFromNearbyPlayers(player);
        mobHeads.setPlayerCooldown(player.getUniqueId(), "HEART");
        
        player.sendMessage(ChatColor.RED + "❤ Heart Head ability activated!");
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        
        // Check if they were previously wearing the head but now aren't (they took it off)
        if (wasWearingHeartHead(player) && !isWearingHeartHead(player)) {
            // If they stole hearts while wearing the head, restore them when head is removed
            restoreStolenHearts(player);
            wasWearingHeartHead.put(player.getUniqueId(), false);
        }
    }
    
    @EventHandler
    public void onPlayerItemBreak(PlayerItemBreakEvent event) {
        Player player = event.getPlayer();
        
        // Check if the broken item was a heart head
        if (event.getBrokenItem().getType() == Material.PLAYER_HEAD) {
            ItemMeta meta = event.getBrokenItem().getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                String displayName = meta.getDisplayName();
                if (displayName.equals("§c§lHeart Head")) {
                    // Restore hearts if they had stolen any
                    restoreStolenHearts(player);
                    wasWearingHeartHead.put(player.getUniqueId(), false);
                }
            }
        }
    }
    @EventHandler
public void onPlayerDropItem(PlayerDropItemEvent event) {
    Player player = event.getPlayer();
    
    // Check if the dropped item was a heart head
    if (event.getItemDrop().getItemStack().getType() == Material.PLAYER_HEAD) {
        ItemMeta meta = event.getItemDrop().getItemStack().getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            String displayName = meta.getDisplayName();
            if (displayName.equals("§c§lHeart Head")) {
                // Restore hearts immediately when the head is dropped
                restoreStolenHearts(player);
                wasWearingHeartHead.put(player.getUniqueId(), false);
            }
        }
    }
}

    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // If they were wearing a heart head when they quit, restore hearts
        if (wasWearingHeartHead(player)) {
            restoreStolenHearts(player);
            wasWearingHeartHead.put(player.getUniqueId(), false);
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Initialize wasWearingHeartHead status when player joins
        wasWearingHeartHead.put(player.getUniqueId(), false);
        
        // A victim whose thief took the head off while he was away gets his hearts back now
        Integer originalMaxHealth = originalHearts.get(player.getUniqueId());
        if (originalMaxHealth != null && !heartStolenPlayers.containsKey(player.getUniqueId())) {
            player.setMaxHealth(originalMaxHealth);
            if (player.getHealth() < originalMaxHealth) {
                player.setHealth(originalMaxHealth);
            }
            player.sendMessage(ChatColor.GREEN + "💚 Your hearts have been restored!");
            originalHearts.remove(player.getUniqueId());
        }
    }
    
    private boolean isWearingHeartHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }
        
        if (!helmet.hasItemMeta()) {
            return false;
        }
        
        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        
        return displayName.equals("§c§lHeart Head");
    }
    
    private boolean wasWearingHeartHead(Player player) {
        return wasWearingHeartHead.getOrDefault(player.getUniqueId(), false);
    }
    
    private void stealHeartsFromNearbyPlayers(Player player) {
        Location playerLoc = player.getLocation();
        World world = player.getWorld();
        Player nearestPlayer = null;
        // Starting the best distance at 10 keeps any player farther than 10 blocks from being
        // chosen.
        double nearestDistance = 10.0; // 10 block radius
        
        // Find nearest player within 10 blocks
        for (Player nearbyPlayer : world.getPlayers()) {
            if (nearbyPlayer.equals(player)) continue;
            
            // Only players in the sneaker's own world are checked, so the distance is always
            // measured inside one world.
            double distance = nearbyPlayer.getLocation().distance(playerLoc);
            if (distance <= 10 && distance < nearestDistance) {
                nearestDistance = distance;
                nearestPlayer = nearbyPlayer;
            }
        }
        
        // If no player nearby, inform the player
        if (nearestPlayer == null) {
            player.sendMessage(ChatColor.RED + "No players found within 10 blocks!");
            return;
        }
        
        // Steal hearts from nearest player
        stealHeartsFromPlayer(player, nearestPlayer);
    }
    
    /**
     * Each use caps the victim at 10 health (5 hearts), whatever their max was before, and records
     * the thief so the cap can be lifted when the thief's head comes off.
     */
    private void stealHeartsFromPlayer(Player thief, Player victim) {
        // Only store original hearts if this is the first time hearts are being stolen from this player
        if (!originalHearts.containsKey(victim.getUniqueId())) {
            // Max health is cast to int, so a fractional max such as 24.5 is saved and later
            // restored as 24.
            originalHearts.put(victim.getUniqueId(), (int) victim.getMaxHealth());
        }
        
        // Store who stole hearts from this player
        heartStolenPlayers.put(victim.getUniqueId(), thief);
        
        // Set max health to 5 hearts (10 health points)
        victim.setMaxHealth(10);
        
        // If victim's health exceeds new max, adjust it
        if (victim.getHealth() > 10) {
            victim.setHealth(10);
        }
        
        // Visual effects
        victim.getWorld().spawnParticle(Particle.HEART, victim.getLocation().add(0, 2, 0), 10, 0.5, 0.5, 0.5, 0.1);
        victim.getWorld().playSound(victim.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 0.8f);
        
        // Notify both players
        victim.sendMessage(ChatColor.RED + "💔 Your hearts have been stolen by " + thief.getName() + "!");
        thief.sendMessage(ChatColor.RED + "💔 You stole hearts from " + victim.getName() + "!");
        
        // Add nausea effect to victim
        victim.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 60, 0));
    }
    
    /**
     * Restores every victim this thief stole from. A victim who is offline keeps his saved max and
     * gets it back when he joins.
     */
    private void restoreStolenHearts(Player player) {
        // The map is keyed by victim UUID; each victim is looked up by it, as one who reconnected is
        // a new player object.
        for (Map.Entry<UUID, Player> entry : new HashMap<>(heartStolenPlayers).entrySet()) {
            if (!entry.getValue().getUniqueId().equals(player.getUniqueId())) continue;
            heartStolenPlayers.remove(entry.getKey());
            Player victim = plugin.getServer().getPlayer(entry.getKey());
            if (victim == null) continue;
            
            // Restore original max health
            Integer originalMaxHealth = originalHearts.get(victim.getUniqueId());
            if (originalMaxHealth != null) {
                victim.setMaxHealth(originalMaxHealth);
                
                // If victim's health is less than original, adjust it
                if (victim.getHealth() < originalMaxHealth) {
                    victim.setHealth(originalMaxHealth);
                }
                
                // Visual effects
                victim.getWorld().spawnParticle(Particle.HEART, victim.getLocation().add(0, 2, 0), 15, 0.5, 0.5, 0.5, 0.1);
                victim.getWorld().playSound(victim.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                
                // Notify both players
                victim.sendMessage(ChatColor.GREEN + "💚 Your hearts have been restored!");
                player.sendMessage(ChatColor.GREEN + "💚 You restored hearts to " + victim.getName() + "!");
                
                // Clean up maps
                originalHearts.remove(victim.getUniqueId());
            }
        }
    }
    
    // Restore hearts of every online victim and clear all tracking; an offline victim's original
    // max is kept in stolen-hearts.yml until he joins again
    public void restoreAllStolenHearts() {
        YamlConfiguration offlineVictims = new YamlConfiguration();
        for (Map.Entry<UUID, Integer> entry : originalHearts.entrySet()) {
            Player victim = plugin.getServer().getPlayer(entry.getKey());
            
            if (victim != null) {
                Integer originalMaxHealth = entry.getValue();
                
                if (originalMaxHealth != null) {
                    victim.setMaxHealth(originalMaxHealth);
                    
                    // If victim's health is less than original, adjust it
                    if (victim.getHealth() < originalMaxHealth) {
                        victim.setHealth(originalMaxHealth);
                    }
                    
                    victim.sendMessage(ChatColor.GREEN + "💚 Your hearts have been restored!");
                }
            } else {
                offlineVictims.set(entry.getKey().toString(), entry.getValue());
            }
        }
        try {
            offlineVictims.save(new File(plugin.getDataFolder(), "stolen-hearts.yml"));
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save stolen-hearts.yml: " + e.getMessage());
        }
        
        heartStolenPlayers.clear();
        originalHearts.clear();
    }
    
    // Periodically restore hearts for players who took the head off
    private void startHeartHeadCheck() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    if (wasWearingHeartHead(player) && !isWearingHeartHead(player)) {
                        restoreStolenHearts(player);
                        wasWearingHeartHead.put(player.getUniqueId(), false);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Check every second
    }
}
