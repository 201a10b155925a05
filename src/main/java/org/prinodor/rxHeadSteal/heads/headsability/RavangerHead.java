/*
 * Gives a player wearing the Ravager Head a sneak-triggered ability that flings every living
 * entity near them forward and upward, then spares flung players from fall damage for a short
 * time. onPlayerSneak checks the helmet and the "RAVAGER" cooldown in MobHeads, then
 * handleRavagerHeadSneak builds one launch vector and applies it to each target a tick later.
 * Those delayed tasks stamp lastRavagerThrow for player targets, and onRavagerThrowDamage reads
 * that map to cancel fall damage within 5000 ms. The cooldown starts only when at least one entity
 * was thrown.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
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

public class RavangerHead implements Listener {

    private final RxHeadSteal plugin;

    private final MobHeads mobHeads;

    private final String RAVAGER_HEAD_NAME = ChatColor.DARK_GRAY + "Ravager Head";
    private final double THROW_POWER = 4.5;
    private final double THROW_UP_POWER = 2.0;
    /**
     * Half-extent passed to getNearbyEntities, so the search is a box 24 blocks across on each
     * axis centred on the player, not a sphere.
     */
    private final int THROW_RADIUS = 12;


    /**
     * Player UUID to the System.currentTimeMillis() time their launch velocity was set; only
     * player targets get entries, and a later throw overwrites the entry rather than removing it.
     */
    private final Map<UUID, Long> lastRavagerThrow = new HashMap<>();

    public RavangerHead(RxHeadSteal plugin, MobHeads mobHeads) {

        this.plugin = plugin;
        // The MobHeads instance comes from plugin.getMobHeads(); the mobHeads argument is not
        // read.
        this.mobHeads = plugin.getMobHeads();
    }


    /**
     * Matches on the display name with its colour codes, as textures.yml names the head, so a
     * plain head renamed in an anvil (which cannot type them) does not count.
     */
    private boolean isWearingRavagerHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(RAVAGER_HEAD_NAME);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Only pressing sneak triggers the ability; releasing sneak fires this event too and is
        // ignored here.
        if (!event.isSneaking() || !isWearingRavagerHead(player)) {
            return;
        }

        // Cooldown state lives in MobHeads under the "RAVAGER" key and is set by
        // handleRavagerHeadSneak only after a throw that found a target.
        if (mobHeads.isOnCooldown(player.getUniqueId(), "RAVAGER")) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "RAVAGER");
            player.sendMessage(ChatColor.RED + "⏰ Ravager throw ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        handleRavagerHeadSneak(player);
    }

    private void handleRavagerHeadSneak(Player player) {
        boolean foundTarget = false;
        int entitiesThrown = 0;

        Vector throwDirection = player.getLocation().getDirection();

        // The look direction is flattened to the ground plane, scaled, then given a fixed lift:
        // looking east and 30 degrees down, (0.866, -0.5, 0) becomes (0.866, 0, 0), normalizes to
        // (1, 0, 0), scales to (4.5, 0, 0) and ends as (4.5, 2.0, 0).
        throwDirection.setY(0);
        throwDirection.normalize().multiply(THROW_POWER);
        throwDirection.setY(THROW_UP_POWER);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_RAVAGER_ROAR, 1.0f, 1.0f);

        for (Entity entity : player.getNearbyEntities(THROW_RADIUS, THROW_RADIUS, THROW_RADIUS)) {
            // Non-living entities such as dropped items are skipped, and the identity check
            // excludes the wearer.
            if (!(entity instanceof LivingEntity) || entity == player) {
                continue;
            }

            LivingEntity target = (LivingEntity) entity;

            // Velocity is applied one tick after the sneak event; the fall-immunity timestamp is
            // taken at that same moment, so the 5000 ms window starts when the push is applied.
            new BukkitRunnable() {
                @Override
                public void run() {
                    target.setVelocity(throwDirection);

                    if (target instanceof Player) {
                        lastRavagerThrow.put(target.getUniqueId(), System.currentTimeMillis());
                    }
                }
            }.runTaskLater(plugin, 1L);

            if (target instanceof Player) {
                // This notice is sent immediately, before the delayed velocity task has run.
                target.sendMessage(ChatColor.RED + player.getName() + "'s Ravager Head launched you!");
            }

            entitiesThrown++;
            foundTarget = true;
        }

        // With no target the cooldown is not started, so the wearer can sneak again at once.
        if (foundTarget) {
            player.sendMessage(ChatColor.DARK_RED + "You threw " + entitiesThrown + " " +
                    (entitiesThrown == 1 ? "entity" : "entities") + "!");

            mobHeads.setPlayerCooldown(player.getUniqueId(), "RAVAGER");

        } else {
            player.sendMessage(ChatColor.RED + "No entities found within range to throw!");
        }
    }

    @EventHandler
    public void onRavagerThrowDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            Player player = (Player) event.getEntity();

            // Only players pushed by this ability have entries: pushed at t=1000 and landing at
            // t=4200 gives 3200 ms, so the damage is cancelled, while landing at t=6500 gives 5500
            // ms and normal damage.
            if (lastRavagerThrow.containsKey(player.getUniqueId())) {
                long lastThrow = lastRavagerThrow.get(player.getUniqueId());

                if (System.currentTimeMillis() - lastThrow < 5000) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.GREEN + "Ravager throw immunity protected you from fall damage!");
                }
            }
        }
    }

    /**
     * Builds the item isWearingRavagerHead accepts; the colour prefix is part of the match.
     */
    public static ItemStack createRavagerHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_GRAY + "Ravager Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Sneak to throw entities",
                ChatColor.GRAY + "12 block radius",
                ChatColor.GRAY + "5 second fall immunity",
                "",
                ChatColor.DARK_GRAY + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }

    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {

    }
}
