/*
 * Sneaking while wearing the head, with its MobHeads cooldown clear, makes the wearer invisible
 * and blinds every other player in a cube around them. It then reports how many were hit and
 * starts the "ILLUSIONER" cooldown. invisibleUntil keeps the wall-clock end of that invisibility.
 * Taking the head off, checked a tick after an inventory click, or quitting strips invisibility
 * only while that window is still open.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Listener for the Illusioner head: sneaking while wearing it makes the wearer invisible for 10
 * seconds and blinds the other players nearby for 5 seconds.
 */
public class IllusionerHead implements Listener {

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    /**
     * Must equal the helmet's display name exactly, formatting codes included.
     */
    private final String ILLUSIONER_HEAD_NAME = "§9§lIllusioner Head";
    private final int ILLUSION_RADIUS = 10;
    /**
     * Seconds, turned into ticks by times 20 and into milliseconds by times 1000: 10 s gives 200
     * ticks and 10000 ms.
     */
    private final int INVISIBILITY_DURATION = 10; // seconds
    private final int BLINDNESS_DURATION = 5; // seconds

    /**
     * When the invisibility this head gave ends, in milliseconds per wearer; only that
     * invisibility is taken away when the head comes off or the wearer quits.
     */
    private final Map<UUID, Long> invisibleUntil = new HashMap<>();

    /**
     * Read from the plugin at construction, so the plugin's MobHeads must already exist when this
     * listener is built.
     */
    public IllusionerHead(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isWearingIllusionerHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ILLUSIONER_HEAD_NAME);
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Only the press of sneak casts the illusion; releasing sneak is ignored.
        if (!event.isSneaking() || !isWearingIllusionerHead(player)) {
            return;
        }

        UUID uuid = player.getUniqueId();
        // Checked before any effect, so a refused sneak changes nothing; the cooldown itself
        // starts only after a successful cast.
        if (mobHeads.isOnCooldown(uuid, "ILLUSIONER")) {
            long remaining = mobHeads.getRemainingCooldown(uuid, "ILLUSIONER");
            player.sendMessage(ChatColor.RED + "⏰ Illusioner ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, INVISIBILITY_DURATION * 20, 0, true, true));
        // The 1000L keeps the multiplication in long arithmetic.
        invisibleUntil.put(uuid, System.currentTimeMillis() + INVISIBILITY_DURATION * 1000L);

        // The box reaches ILLUSION_RADIUS each way, so it is a cube rather than a sphere.
        int blinded = 0;
        for (Entity entity : player.getNearbyEntities(ILLUSION_RADIUS, ILLUSION_RADIUS, ILLUSION_RADIUS)) {
            // Only players are blinded; mobs in range are passed over.
            if (entity instanceof Player target && target != player) {
                target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, BLINDNESS_DURATION * 20, 0, true, true));
                blinded++;
            }
        }

        // Example: 1 blinded gives "player", while 0 or 2 give "players".
        player.sendMessage(ChatColor.DARK_PURPLE + "You vanished for " + INVISIBILITY_DURATION + " seconds and blinded "
                + blinded + " " + (blinded == 1 ? "player" : "players") + "!");

        mobHeads.setPlayerCooldown(uuid, "ILLUSIONER");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            // One tick later, so the helmet read reflects the finished click.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!isWearingIllusionerHead(player)) {
                    endIllusion(player);
                }
            }, 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        endIllusion(event.getPlayer());
    }

    private void endIllusion(Player player) {
        // The entry is always removed, so a stale time cannot strip a later invisibility. Example:
        // a cast at t=0 stores 10000; taking the head off at 4000 strips it, while taking it off
        // at 12000 only drops the entry.
        Long until = invisibleUntil.remove(player.getUniqueId());
        if (until != null && until > System.currentTimeMillis()) {
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
        }
    }
}
