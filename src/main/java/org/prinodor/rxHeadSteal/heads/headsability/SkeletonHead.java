/*
 * Keeps a player who wears the gray-named skeleton head slowed, and lets them fire 25 arrows along
 * their view direction when they start to sneak off the "SKELETON" cooldown. The
 * wearingSkeletonHead set records which players checkHeadStatus has slowed. That check runs on
 * join, on a hotbar change and one tick after any inventory click, and it adds or removes Slowness
 * only when a player's state changes. Movement refreshes the short effect while the head is worn,
 * and quitting or cleanUp removes it from tracked players.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class SkeletonHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Holds the UUIDs of players that checkHeadStatus has seen wearing the head; comparing the
     * helmet with this set detects putting the head on and taking it off.
     */
    private final Set<UUID> wearingSkeletonHead = new HashSet<>();

    public SkeletonHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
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
        if (event.getWhoClicked() instanceof Player player) {
            // The check is delayed one tick because the helmet slot has not changed yet while the
            // click event is being handled.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only a tracked wearer loses Slowness, so one from another source is left alone.
        if (wearingSkeletonHead.remove(player.getUniqueId())) {
            removeEffects(player);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // The effect lasts only 60 ticks, so every move renews it while the head is worn, and a
        // player who does not move for three seconds loses it until they move again. This path
        // does not add the player to wearingSkeletonHead.
        if (isWearingSkeletonHead(player)) {
            applyEffects(player);
        }
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (event.isSneaking() && isWearingSkeletonHead(player)) {
            UUID uuid = player.getUniqueId();

            // Check cooldown
            if (mobHeads.isOnCooldown(uuid, "SKELETON")) {
                long remaining = mobHeads.getRemainingCooldown(uuid, "SKELETON");
                player.sendMessage(ChatColor.RED + "⏰ Skeleton ability is on cooldown! Please wait " + remaining + " seconds.");
                return;
            }

            // All arrows start at the eye and share one normalized direction.
            Location eyeLoc = player.getEyeLocation();
            Vector direction = eyeLoc.getDirection().normalize();
            for (int i = 0; i < 25; i++) {
                // With speed 2.5 and spread 0, the 25 arrows fly along the same path instead of
                // fanning out.
                Arrow arrow = player.getWorld().spawnArrow(eyeLoc, direction, 2.5f, 0f);
                // Setting the shooter credits the arrows' hits to the player.
                arrow.setShooter(player);
            }
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1f);

            // Set cooldown
            mobHeads.setPlayerCooldown(uuid, "SKELETON");

            player.sendMessage(ChatColor.GREEN + "Skeleton arrows fired! Cooldown started.");
        }
    }

    /**
     * Acts only when the helmet and the set disagree. A newly seen wearer is added and slowed, and
     * a tracked player without the head is removed and has Slowness cleared; a player whose state
     * is unchanged gets no call.
     */
    private void checkHeadStatus(Player player) {
        if (isWearingSkeletonHead(player)) {
            if (!wearingSkeletonHead.contains(player.getUniqueId())) {
                wearingSkeletonHead.add(player.getUniqueId());
                applyEffects(player);
            }
        } else {
            if (wearingSkeletonHead.contains(player.getUniqueId())) {
                wearingSkeletonHead.remove(player.getUniqueId());
                removeEffects(player);
            }
        }
    }

    private boolean isWearingSkeletonHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        // The expected name is the gray color code followed by "Skeleton Head", the same string
        // createSkeletonHeadItem sets.
        return displayName.equals(ChatColor.GRAY + "Skeleton Head");
    }

    private void applyEffects(Player player) {
        // The effect lasts 60 ticks, which is three seconds. Amplifier 0 gives Slowness I, and the
        // two true flags make it ambient and show its particles.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0, true, true));
    }

    private void removeEffects(Player player) {
        // This removes any Slowness, whatever its source.
        player.removePotionEffect(PotionEffectType.SLOWNESS);
    }

    public void cleanUp() {
        // The loop runs over a copy of the set. Players who are no longer online come back null
        // from Bukkit.getPlayer and are skipped, and the set is cleared either way.
        new ArrayList<>(wearingSkeletonHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingSkeletonHead.clear();
    }

    public static ItemStack createSkeletonHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.GRAY + "Skeleton Head");

        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Grants Slowness 1 while wearing",
                ChatColor.GRAY + "Sneak to shoot 25 arrows at once",
                "",
                ChatColor.GRAY + "Uncommon Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
