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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class ZombieHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    private final Set<UUID> wearingZombieHead = new HashSet<>();

    public ZombieHead(RxHeadSteal plugin, MobHeads mobHeads) {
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
            Bukkit.getScheduler().runTaskLater(plugin, () ->
                    checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only a tracked wearer loses the effects, so those from other sources are left alone.
        if (wearingZombieHead.remove(player.getUniqueId())) {
            removeEffects(player);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Move events fire very often, and each call here resets both effects to a fresh 60 ticks.
        // The set is not consulted, so this works even before any status check has added the
        // player.
        if (isWearingZombieHead(player)) {
            applyEffects(player);
        }
    }

    private void checkHeadStatus(Player player) {
        if (isWearingZombieHead(player)) {
            // Set membership makes each transition act once: effects are applied on entering and
            // cleared only on leaving.
            if (!wearingZombieHead.contains(player.getUniqueId())) {
                wearingZombieHead.add(player.getUniqueId());
                applyEffects(player);
            }
        } else {
            if (wearingZombieHead.contains(player.getUniqueId())) {
                wearingZombieHead.remove(player.getUniqueId());
                // Clears both effect types completely, whatever their level or source.
                removeEffects(player);
            }
        }
    }

    private boolean isWearingZombieHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }
        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ChatColor.GREEN + "Zombie Head");
    }

    private void applyEffects(Player player) {
        // 60 ticks is three seconds. Amplifier 0 is level I, and both the ambient and particle
        // flags are set.
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 60, 0, true, true));
    }

    private void removeEffects(Player player) {
        player.removePotionEffect(PotionEffectType.STRENGTH);
        player.removePotionEffect(PotionEffectType.HUNGER);
    }

    public void cleanUp() {
        // Iterates a copy, clears effects for tracked players who are still online, then empties
        // the set.
        new ArrayList<>(wearingZombieHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingZombieHead.clear();
    }

    /**
     * The display name here must match the string isWearingZombieHead compares against.
     */
    public static ItemStack createZombieHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "Zombie Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Grants Strength 1 and Hunger 1",
                ChatColor.GRAY + "while wearing this head",
                "",
                ChatColor.GREEN + "Common Head Ability"
        ));
        head.setItemMeta(meta);
        return head;
    }
}
