package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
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
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class PandaHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * UUIDs of players who currently hold the head's Slowness and Regeneration; membership is what
     * stops checkHeadStatus from adding them again on every event.
     */
    private final Set<UUID> wearingPandaHead = new HashSet<>();

    public PandaHead(RxHeadSteal plugin, MobHeads mobHeads) {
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
            // Delayed one tick (1L) because the click has not yet moved the item when the handler
            // runs; checking then sees the helmet slot as it is after the click.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Effects come off before the UUID is dropped, so on rejoin checkHeadStatus finds the
        // player absent from the set and grants the effects afresh.
        removeEffects(player);
        wearingPandaHead.remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isWearingPandaHead(player)) return;

        // Runs on every movement, so Speed is checked against the hands constantly; a sneaking
        // wearer is skipped because the sneak handler owns Speed then.
        if (!player.isSneaking()) {
            applyBambooSpeed(player);
        }
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (!isWearingPandaHead(player)) return;

        // Sneaking always drops the head's Speed, even when holding bamboo; releasing sneak
        // re-evaluates bamboo.
        if (event.isSneaking()) {
            removeHeadEffect(player, PotionEffectType.SPEED);
        } else {
            applyBambooSpeed(player);
        }
    }

    private void checkHeadStatus(Player player) {
        UUID uuid = player.getUniqueId();
        if (isWearingPandaHead(player)) {
            if (!wearingPandaHead.contains(uuid)) {
                wearingPandaHead.add(uuid);
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 999999, 0, true, true));
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 999999, 0, true, true));
            }
        } else {
            // Mirror case: stripping happens only for players the set says were granted effects,
            // so taking off some other helmet does nothing here.
            if (wearingPandaHead.contains(uuid)) {
                wearingPandaHead.remove(uuid);
                removeEffects(player);
            }
        }
    }

    /**
     * Matches by display name only, colour codes included, as textures.yml and the item created
     * below name the head; an anvil rename cannot type colour codes, so a renamed plain head does
     * not qualify.
     */
    private boolean isWearingPandaHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

        return displayName.equals("§a§lPanda Head");
    }

    private void applyBambooSpeed(Player player) {
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();

        // Either hand counts; bamboo in the off hand alone is enough.
        boolean hasBamboo = mainHand.getType() == Material.BAMBOO || offHand.getType() == Material.BAMBOO;

        if (hasBamboo) {
            // Amplifier 1 is Speed II; adding it again on each move refreshes the same effect.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 999999, 1, true, true));
        } else {
            removeHeadEffect(player, PotionEffectType.SPEED);
        }
    }

    private void removeEffects(Player player) {
        removeHeadEffect(player, PotionEffectType.SLOWNESS);
        removeHeadEffect(player, PotionEffectType.REGENERATION);
        removeHeadEffect(player, PotionEffectType.SPEED);
    }

    /**
     * Only the head's effects (999999 ticks) are removed; a potion lasts 8 minutes (9600 ticks) at
     * most and a beacon's far less, so those stay.
     */
    private void removeHeadEffect(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        if (effect != null && effect.getDuration() > 9600) {
            player.removePotionEffect(type);
        }
    }

    public void cleanUp() {
        // Iterates over a copy, with the set cleared afterwards; UUIDs whose player getPlayer
        // cannot find come back null and are skipped, but are still cleared.
        new ArrayList<>(wearingPandaHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingPandaHead.clear();
    }

    // Helper method to create Panda Head item
    public static ItemStack createPandaHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // GREEN then BOLD produces the same colour codes that isWearingPandaHead compares against,
        // so items made here pass that check.
        meta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Panda Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Bamboo Spirit",
                "",
                ChatColor.GRAY + "• Regenerate health when standing still",
                ChatColor.GRAY + "• Crouch for Slowness I + Regeneration I",
                ChatColor.GRAY + "• Hold bamboo for Speed II",
                "",
                ChatColor.GREEN + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
