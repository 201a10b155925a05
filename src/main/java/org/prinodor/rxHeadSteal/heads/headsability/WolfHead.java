/*
 * Summons five tamed, red-collared wolves in a circle around a player who sneaks while wearing the
 * gray-named "Wolf Head", and removes them when the head comes off or the player quits. A summon
 * first removes any wolves the player already has, stores the new list in playerWolves under the
 * player's UUID, and starts the "WOLF" cooldown in MobHeads, which the sneak handler checks first.
 * Inventory clicks re-check the helmet one tick later and share removeWolfHeadWolves with the quit
 * handler.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class WolfHead implements Listener {
    /**
     * Includes the color code, so it must equal the name written by createWolfHeadItem.
     */
    private final String WOLF_HEAD_NAME = ChatColor.GRAY + "Wolf Head";
    /**
     * Holds at most one list per player, because each summon removes and replaces the previous
     * list.
     */
    private final Map<UUID, List<Wolf>> playerWolves = new HashMap<>();
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public WolfHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {
    }

    private boolean isWearingWolfHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }
        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(WOLF_HEAD_NAME);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        if (event.isSneaking() && isWearingWolfHead(player)) {
            // While the cooldown runs, sneaking only prints the remaining seconds and summons
            // nothing.
            if(mobHeads.isOnCooldown(player.getUniqueId(), "WOLF")){
                long remainingTime = mobHeads.getRemainingCooldown(player.getUniqueId(), "WOLF");
                player.sendMessage(ChatColor.RED + "\u23f0 Wolf summoning ability is on cooldown! Please wait " + remainingTime + " seconds.");
            }else {
                handleWolfHeadSneak(player);
            }
        }
    }

    private void handleWolfHeadSneak(Player player) {
        // Old wolves are cleared before new ones spawn. Wolves that are already invalid, such as
        // killed ones, are skipped without effects.
        if (playerWolves.containsKey(player.getUniqueId())) {
            List<Wolf> oldWolves = playerWolves.get(player.getUniqueId());
            for (Wolf wolf : oldWolves) {
                if (wolf.isValid()) {
                    wolf.getWorld().spawnParticle(Particle.CLOUD, wolf.getLocation().add(0, 0.5, 0), 10, 0.2, 0.2, 0.2, 0.05);
                    wolf.getWorld().playSound(wolf.getLocation(), Sound.ENTITY_WOLF_DEATH, 0.5f, 1.0f);
                    wolf.remove();
                }
            }
            playerWolves.remove(player.getUniqueId());
        }
        List<Wolf> wolves = new ArrayList<>();
        Location center = player.getLocation();
        double radius = 2.0;
        double y = center.getY();

        // Spaces five points 72 degrees apart on a radius-2 circle. For i=0 the x,z offset is (2,
        // 0), and for i=1 it is about (0.62, 1.90).
        for (int i = 0; i < 5; i++) {
            double angle = 2 * Math.PI * i / 5;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;

            Location spawnLoc = center.clone().add(x, 0, z);

            // Every spawn point is pinned to the player's feet height. The ground at each point is
            // not checked.
            spawnLoc.setY(y);

            Wolf wolf = player.getWorld().spawn(spawnLoc, Wolf.class);
            wolf.setOwner(player);
            wolf.setTamed(true);
            wolf.setAdult();
            wolf.setHealth(wolf.getMaxHealth());
            wolf.setCustomName(ChatColor.AQUA + player.getName() + "'s Wolf");
            wolf.setCustomNameVisible(true);
            wolf.setCollarColor(DyeColor.RED);

            // add changes spawnLoc in place, lifting it 0.5 blocks for the cloud and sound. The
            // wolf is already spawned, so its position is unaffected.
            wolf.getWorld().spawnParticle(Particle.CLOUD, spawnLoc.add(0, 0.5, 0), 15, 0.2, 0.2, 0.2, 0.05);
            wolf.getWorld().playSound(spawnLoc, Sound.ENTITY_WOLF_AMBIENT, 0.5f, 1.0f);

            Location wolfLoc = wolf.getLocation();
            // Turns each wolf to face the circle's center, which is where the player stood when
            // summoning.
            wolfLoc.setDirection(center.toVector().subtract(wolfLoc.toVector()));
            wolf.teleport(wolfLoc);

            wolves.add(wolf);
        }

        playerWolves.put(player.getUniqueId(), wolves);
        player.getWorld().playSound(center, Sound.ENTITY_WOLF_HOWL, 1.0f, 1.0f);
        player.sendMessage(ChatColor.AQUA + "You have summoned 5 loyal wolves!");
        // The cooldown starts at summon time, not when the wolves are later removed.
        mobHeads.setPlayerCooldown(player.getUniqueId(), "WOLF");
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        new BukkitRunnable() {
            @Override
            public void run() {
                // Only removal happens here. Putting the head on never summons wolves without a
                // sneak.
                if (!isWearingWolfHead(player)) {
                    removeWolfHeadWolves(player);
                }
            }
        }.runTaskLater(plugin, 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        removeWolfHeadWolves(event.getPlayer());
    }

    private void removeWolfHeadWolves(Player player) {
        UUID playerId = player.getUniqueId();
        // Both the effects and the "disappeared" message happen only when the player has a tracked
        // list, so quitting without wolves sends nothing.
        if (playerWolves.containsKey(playerId)) {
            List<Wolf> wolves = playerWolves.get(playerId);
            for (Wolf wolf : wolves) {
                if (wolf.isValid()) {
                    wolf.getWorld().spawnParticle(Particle.CLOUD, wolf.getLocation().add(0, 0.5, 0), 10, 0.2, 0.2, 0.2, 0.05);
                    wolf.getWorld().playSound(wolf.getLocation(), Sound.ENTITY_WOLF_DEATH, 0.5f, 1.0f);
                    wolf.remove();
                }
            }
            playerWolves.remove(playerId);
            player.sendMessage(ChatColor.YELLOW + "Your wolves have disappeared!");
        }
    }

    /**
     * The display name here must match WOLF_HEAD_NAME, or isWearingWolfHead will never recognise
     * the item.
     */
    public static ItemStack createWolfHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Wolf Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Sneak to summon wolves",
                ChatColor.GRAY + "5 loyal wolves in a circle",
                ChatColor.GRAY + "Tamed and follow you",
                ChatColor.GRAY + "Red collars for identification",
                "",
                ChatColor.GRAY + "Rare Head Ability"
        ));
        head.setItemMeta(meta);
        return head;
    }

}
