/*
 * Keeps Night Vision on anyone whose helmet is a player head named in bold yellow "Cat Head".
 * Joining, changing the hotbar slot and clicking in an inventory all lead to checkHeadStatus. It
 * compares the helmet with the wearingCatHead set and acts only on a change: putting the head on
 * adds the player and applies the effect, and taking it off removes them and strips Night Vision.
 * Moving re-applies the short effect while the head is worn.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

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

/**
 * Listener for the Cat head: grants Night Vision while it is worn and takes it away when the head
 * comes off.
 */
public class CatHead implements Listener {

    private final RxHeadSteal plugin;
    /**
     * Players checkHeadStatus has seen wearing the head. Membership, not the helmet, decides when
     * Night Vision is stripped. It is kept only in memory, for this listener instance.
     */
    private final Set<UUID> wearingCatHead = new HashSet<>();

    public CatHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        // The mobHeads argument is unused; this passive head has no cooldown.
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
            // Deferred one tick because the click has not yet changed the inventory while its
            // event runs, so reading the helmet now would see the old item.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only a tracked wearer loses Night Vision, so one from a potion is left alone.
        if (wearingCatHead.remove(player.getUniqueId())) {
            removeEffects(player);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Refreshes the effect only; the set is not touched here.
        if (isWearingCatHead(player)) {
            applyEffects(player);
        }
    }

    /**
     * Example: a click puts the head on; a tick later the player is not in the set, so they are
     * added and get the effect, and later checks do nothing until the head comes off.
     */
    private void checkHeadStatus(Player player) {
        if (isWearingCatHead(player)) {
            if (!wearingCatHead.contains(player.getUniqueId())) {
                wearingCatHead.add(player.getUniqueId());
                applyEffects(player);
            }
        } else {
            if (wearingCatHead.contains(player.getUniqueId())) {
                wearingCatHead.remove(player.getUniqueId());
                removeEffects(player);
            }
        }
    }

    /**
     * Only the exact coloured display name counts; the head's owner or texture is never looked at.
     */
    private boolean isWearingCatHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }
        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ChatColor.YELLOW + "" + ChatColor.BOLD + "Cat Head");
    }

    private void applyEffects(Player player) {
        // 60 ticks, refreshed on every move while the head is worn.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 60, 0, true, true));
    }

    /**
     * Strips Night Vision from any source, so it is called only for a tracked wearer.
     */
    private void removeEffects(Player player) {
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
    }
}
