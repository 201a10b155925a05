/*
 * Gives a player who wears the Frog Head a high jump and no fall damage, with a frog sound and
 * splash particles when a jump starts. A timer checks every online player's helmet once per
 * second. It grants or refreshes Jump Boost for wearers, and it uses playersWithFrogEffects to
 * take the effect away only from players it granted it to. The head is recognised only by the
 * PLAYER_HEAD type plus an exact coloured display name, which is the name createFrogHeadItem sets.
 * Held-item and inventory-click events run the same pass one tick later, so a head just put on
 * takes effect without waiting for the timer.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class FrogHead implements Listener {
    private final RxHeadSteal plugin;
    @SuppressWarnings("unused")
    private final MobHeads mobHeads;
    /**
     * Equal to ChatColor.GREEN, then ChatColor.BOLD, then "Frog Head", which is the name
     * createFrogHeadItem sets; onFallDamage compares against it too.
     */
    private final String FROG_HEAD_NAME = "§a§lFrog Head";

    /**
     * UUIDs of players this listener has given its Jump Boost, so applyFrogEffects removes the
     * effect only from them and leaves other players' jump effects alone.
     */
    private final Set<UUID> playersWithFrogEffects = new HashSet<>();

    public FrogHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
        // Constructing the listener already schedules the repeating pass, so each new instance
        // adds one more timer.
        startEffectsTask();
    }

    /**
     * True only for a PLAYER_HEAD helmet whose display name equals FROG_HEAD_NAME exactly; no
     * helmet, another material, no meta or no name all give false.
     */
    private boolean isWearingFrogHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        // Compared with its colour codes, as textures.yml names the head; an anvil rename cannot
        // type them.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

        return displayName.equals(FROG_HEAD_NAME);
    }

    private void applyFrogEffects() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isWearingFrogHead(player)) {
                PotionEffect currentJump = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
                // The effect is refreshed when it is missing, at another level, or has under 1200
                // ticks (one minute) left; otherwise the running effect is kept, so it is not
                // re-added every second.
                boolean needsJumpUpdate = currentJump == null ||
                        currentJump.getAmplifier() != 14 ||
                        currentJump.getDuration() < 1200;

                if (needsJumpUpdate) {
                    player.removePotionEffect(PotionEffectType.JUMP_BOOST);
                    // Amplifier 14 is level XV. It lasts Integer.MAX_VALUE ticks and is ambient,
                    // with particles hidden and the icon shown.
                    player.addPotionEffect(new PotionEffect(
                            PotionEffectType.JUMP_BOOST,
                            Integer.MAX_VALUE,
                            14,
                            true,
                            false,
                            true
                    ));
                }

                playersWithFrogEffects.add(player.getUniqueId());
            } else {
                // Set.remove returns true only if this listener granted the effect, so a player
                // who never wore the head keeps any Jump Boost they had.
                if (playersWithFrogEffects.remove(player.getUniqueId())) {
                    PotionEffect currentJump = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
                    // Only a level XV effect is taken off; a Jump Boost at any other level is left
                    // in place.
                    if (currentJump != null && currentJump.getAmplifier() == 14) {
                        player.removePotionEffect(PotionEffectType.JUMP_BOOST);
                    }
                }
            }
        }
    }

    /**
     * Runs applyFrogEffects on the main thread every 20 ticks, about once a second, starting 20
     * ticks after construction.
     */
    private void startEffectsTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                applyFrogEffects();
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isWearingFrogHead(player)) return;

        // This fires only on a move where the player is still flagged on the ground but already
        // has upward velocity above 0.1, which is the start of a jump; the splash burst spawns
        // half a block above the feet.
        if (player.getVelocity().getY() > 0.1 && player.isOnGround()) {
            player.getWorld().playSound(player.getLocation(),
                    Sound.ENTITY_FROG_AMBIENT, 1.0f, 1.0f);
            player.getWorld().spawnParticle(Particle.SPLASH,
                    player.getLocation().add(0, 0.5, 0), 10, 0.5, 0.2, 0.5, 0.1);
        }
    }

    /**
     * Cancels fall damage outright for a Frog Head wearer; other damage causes and non-player
     * entities return early.
     */
    @EventHandler
    public void onFallDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) {
            return;
        }

        Player player = (Player) event.getEntity();
        ItemStack helmet = player.getInventory().getHelmet();

        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return;
        }

        ItemMeta meta = helmet.getItemMeta();
        // Same name test as isWearingFrogHead, done inline with a null check on the meta.
        if (meta != null && meta.hasDisplayName() &&
                meta.getDisplayName().equals(FROG_HEAD_NAME)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops the quitting player's entry so the set does not keep departed players; the potion
        // effect itself is not touched here.
        playersWithFrogEffects.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Delayed one tick so the check sees the inventory after the event; when the player wears
        // the head, the full pass runs for every online player, not only this one.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isWearingFrogHead(player)) {
                applyFrogEffects();
            }
        }, 1L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (isWearingFrogHead(player)) {
                    applyFrogEffects();
                }
            }, 1L);
        }
    }

    /**
     * Builds a head item whose display name matches FROG_HEAD_NAME; only the name and lore are set
     * here, with no skull texture or owner.
     */
    public static ItemStack createFrogHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Frog Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Super jump ability",
                ChatColor.GRAY + "No fall damage",
                ChatColor.GRAY + "Jump Boost XV",
                "",
                ChatColor.GREEN + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
