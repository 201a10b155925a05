/*
 * While a player wears the Glow Squid Head, they keep short Regeneration and Water Breathing
 * effects, and every other player within 50 blocks in the same world is made to glow.
 * checkHeadStatus notices the head going on or off through join, held-item and inventory-click
 * events, and uses wearingGlowSquidHead to act only on changes. Putting the head on starts a
 * repeating task for that wearer; taking it off clears the effects and the glow. The task rebuilds
 * the wearer's set of glowing players every second in glowingPlayers and removes the glow from
 * those who left range, and it stops itself when the wearer goes offline or takes the head off.
 * cleanUp undoes all glow and wearer effects at once.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class GlowSquidHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    /**
     * Wearers that checkHeadStatus has already seen, so the equip message and the glowing task
     * happen once per equip rather than on every event.
     */
    private final Set<UUID> wearingGlowSquidHead = new HashSet<>();
    /**
     * For each wearer, the players their task made glow on its last run; used to turn the glow off
     * when those players leave range or the wearer stops.
     */
    private final Map<UUID, Set<UUID>> glowingPlayers = new HashMap<>();

    public GlowSquidHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        checkHeadStatus(player);
    }

    @EventHandler
    public void onInventoryChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        checkHeadStatus(player);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            // Deferred one tick so the check sees the helmet slot after the click has been
            // applied.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only a tracked wearer triggers cleanup; Set.remove reports whether the player was
        // tracked.
        if (wearingGlowSquidHead.remove(player.getUniqueId())) {
            removeEffects(player);
            removeGlowingFromAll(player);
        }
    }

    /**
     * The effects last only 60 ticks, so they stay on while move events keep renewing them, and
     * for up to three seconds after the last move.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (isWearingGlowSquidHead(player)) {
            applyEffects(player);
        }
    }

    /**
     * Acts only when the helmet and the tracked state differ. A new wearer gets the message, the
     * effects and a glowing task. A tracked player without the head gets the removal message, and
     * all effects and glow are undone.
     */
    private void checkHeadStatus(Player player) {
        if (isWearingGlowSquidHead(player)) {
            if (!wearingGlowSquidHead.contains(player.getUniqueId())) {
                wearingGlowSquidHead.add(player.getUniqueId());
                player.sendMessage(ChatColor.AQUA + "Glow Squid Head equipped!");
                applyEffects(player);
                startGlowingTask(player);
            }
        } else if (wearingGlowSquidHead.contains(player.getUniqueId())) {
            wearingGlowSquidHead.remove(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + "Glow Squid Head removed!");
            removeEffects(player);
            removeGlowingFromAll(player);
        }
    }

    /**
     * True only for a PLAYER_HEAD helmet named exactly aqua "Glow Squid Head", the name
     * createGlowSquidHeadItem sets.
     */
    private boolean isWearingGlowSquidHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

        return displayName.equals(ChatColor.AQUA + "Glow Squid Head");
    }

    private void applyEffects(Player player) {
        // 60 ticks is three seconds, at level I, ambient, with particles shown.
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 0, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 60, 0, true, true));
    }

    private void removeEffects(Player player) {
        player.removePotionEffect(PotionEffectType.REGENERATION);
        player.removePotionEffect(PotionEffectType.WATER_BREATHING);
    }

    /**
     * Runs at once and then every 20 ticks for this one wearer; it checks the helmet itself rather
     * than the wearingGlowSquidHead set.
     */
    private void startGlowingTask(Player wearer) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // A wearer who quit is a stale object that still holds the helmet
                if (!wearer.isOnline() || !isWearingGlowSquidHead(wearer)) {
                    removeGlowingFromAll(wearer);
                    cancel();
                    return;
                }

                Set<UUID> currentGlowingPlayers = new HashSet<>();

                // Only players in the wearer's world are checked, so distance is never measured
                // across worlds, which Location.distance rejects with an exception.
                for (Player nearbyPlayer : wearer.getWorld().getPlayers()) {
                    if (nearbyPlayer != wearer && nearbyPlayer.getLocation().distance(wearer.getLocation()) <= 50) {
                        nearbyPlayer.setGlowing(true);
                        currentGlowingPlayers.add(nearbyPlayer.getUniqueId());
                        // Both the glowing flag and a 40-tick GLOWING effect are applied each run;
                        // the effect outlasts the 20-tick period, so the glow does not lapse
                        // between runs.
                        nearbyPlayer.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 40, 0, true, true));
                    }
                }

                // Stop the glow on players who left the range since the last run
                Set<UUID> previousGlowingPlayers = glowingPlayers.getOrDefault(wearer.getUniqueId(), new HashSet<>());
                // Example: if A and B glowed last run and only A is still within 50 blocks, B is
                // looked up by UUID and its glow is removed; an offline B gives null and is
                // skipped.
                for (UUID playerId : previousGlowingPlayers) {
                    if (!currentGlowingPlayers.contains(playerId)) {
                        Player player = Bukkit.getPlayer(playerId);
                        if (player != null) {
                            player.setGlowing(false);
                            player.removePotionEffect(PotionEffectType.GLOWING);
                        }
                    }
                }

                // The fresh set replaces the old one, so the next run compares against exactly
                // this run's players.
                glowingPlayers.put(wearer.getUniqueId(), currentGlowingPlayers);
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Turns off the glow for everyone the wearer's task last marked, then drops the entry; a
     * wearer with no entry does nothing.
     */
    private void removeGlowingFromAll(Player wearer) {
        Set<UUID> affectedPlayers = glowingPlayers.get(wearer.getUniqueId());
        if (affectedPlayers != null) {
            for (UUID playerId : affectedPlayers) {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null) {
                    player.setGlowing(false);
                    player.removePotionEffect(PotionEffectType.GLOWING);
                }
            }
            glowingPlayers.remove(wearer.getUniqueId());
        }
    }

    @SuppressWarnings("unused")
    public void cleanUp() {
        // Turns off the glow for every player recorded by any wearer, then removes the wearer
        // effects from each tracked wearer who is online.
        for (Set<UUID> affectedPlayers : glowingPlayers.values()) {
            for (UUID playerId : affectedPlayers) {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null) {
                    player.setGlowing(false);
                    player.removePotionEffect(PotionEffectType.GLOWING);
                }
            }
        }

        // Iterates over a copy of the wearer set, which is cleared afterwards; offline wearers
        // give null and are skipped.
        new ArrayList<>(wearingGlowSquidHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });

        wearingGlowSquidHead.clear();
        glowingPlayers.clear();
    }

    /**
     * Builds the head item whose name isWearingGlowSquidHead checks; only the name and lore are
     * set.
     */
    public static ItemStack createGlowSquidHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.AQUA + "Glow Squid Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Makes other players glow within 50 blocks",
                ChatColor.GRAY + "Provides Regeneration and Water Breathing",
                ChatColor.GRAY + "You can see through blocks to find players",
                "",
                ChatColor.AQUA + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
