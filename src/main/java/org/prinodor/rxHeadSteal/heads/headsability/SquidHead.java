/*
 * Grants Water Breathing and Night Vision to a wearer of the Squid Head helmet while they stand in
 * liquid, and lets them sneak and right-click to drop a timed ink cloud that blinds and slows
 * nearby creatures. Join, hotbar and inventory events run checkHeadStatus, which keeps
 * wearingSquidHead in step with the helmet and gives or strips the effects on each change. Move
 * events re-apply short effects so they lapse soon after leaving liquid. The ink cloud checks and
 * then sets the SQUID cooldown in MobHeads, and the item built by createSquidHeadItem carries the
 * display name the wear check matches.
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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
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

public class SquidHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Players whose equipped head has been announced; lets checkHeadStatus act only on a change
     * and lets quit and cleanUp find whose effects to remove.
     */
    private final Set<UUID> wearingSquidHead = new HashSet<>();

    public SquidHead(RxHeadSteal plugin, MobHeads mobHeads) {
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
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // The click has not changed the inventory yet when the event fires, so the check runs a
        // tick later.
        Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only a tracked wearer loses the effects, so those from other sources are left alone.
        if (wearingSquidHead.remove(player.getUniqueId())) {
            removeEffects(player);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Uses the live helmet check, not the tracked set, so a wearer gets effects even before
        // checkHeadStatus has run.
        if (!isWearingSquidHead(player)) return;

        // Refresh effects on movement; applied only while in liquid
        applyEffects(player);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!isWearingSquidHead(player)) return;

        // Check if sneaking and right-clicking
        if (!player.isSneaking() || (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)) {
            return;
        }

        // Cancel the interaction event
        event.setCancelled(true);

        // The click stays cancelled even when createInkCloud then refuses because of the cooldown.
        createInkCloud(player);
    }

    private void checkHeadStatus(Player player) {
        // Acts only on transitions: equipping adds the entry, sends one message and gives effects
        // if already in liquid; taking the head off removes the entry and both effects.
        if (isWearingSquidHead(player)) {
            if (!wearingSquidHead.contains(player.getUniqueId())) {
                wearingSquidHead.add(player.getUniqueId());
                player.sendMessage(ChatColor.AQUA + "Squid Head equipped!");
                applyEffects(player);
            }
        } else {
            if (wearingSquidHead.contains(player.getUniqueId())) {
                wearingSquidHead.remove(player.getUniqueId());
                player.sendMessage(ChatColor.YELLOW + "Squid Head removed!");
                removeEffects(player);
            }
        }
    }

    private boolean isWearingSquidHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ?
                meta.getDisplayName() : "";

        // Must match the name createSquidHeadItem sets, colour code included.
        return displayName.equals(ChatColor.AQUA + "Squid Head");
    }

    private void applyEffects(Player player) {
        // isLiquid is true for lava as well as water, so the effects also apply in lava.
        if (player.getLocation().getBlock().isLiquid()) {
            // Apply effects for exactly 3 seconds (60 ticks)
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 60, 0, true, true));
            // Each move restarts the 60-tick timer, so the effects end about 3 seconds after the
            // player leaves liquid or stops producing move events.
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 60, 0, true, true));
        }
    }

    private void removeEffects(Player player) {
        // Removes these effects whatever gave them, potions included.
        player.removePotionEffect(PotionEffectType.WATER_BREATHING);
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
    }

    private void createInkCloud(Player player) {
        // Check cooldown
        if (mobHeads.isOnCooldown(player.getUniqueId(), "SQUID")) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "SQUID");
            player.sendMessage(ChatColor.RED + "Ink Cloud is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        // Captured once, so the cloud stays where it was cast even if the caster moves away.
        Location playerLoc = player.getLocation();
        new BukkitRunnable() {
            int duration = 0;
            // The timer below runs every tick starting now, so 100 runs span 100 ticks, about 5
            // seconds, before cancel stops it.
            final int maxDuration = 100;

            @Override
            public void run() {
                if (duration >= maxDuration) {
                    cancel();
                    return;
                }

                // Create sphere of ink particles
                for (int x = -3; x <= 3; x++) {
                    for (int y = -2; y <= 2; y++) {
                        for (int z = -3; z <= 3; z++) {
                            // Points are whole-block offsets within radius 3, and y only spans -2
                            // to 2, so the sphere is clipped top and bottom; for example (2, 2, 1)
                            // gives 4 + 4 + 1 = 9 and is drawn, while (2, 2, 2) gives 12 and is
                            // not.
                            if (x * x + y * y + z * z <= 9) { // sphere radius
                                Location particleLoc = playerLoc.clone().add(x, y, z);
                                player.getWorld().spawnParticle(
                                        Particle.SQUID_INK,
                                        particleLoc,
                                        1,
                                        0.0, 0.0, 0.0,
                                        0.0
                                );
                            }
                        }
                    }
                }

                // Apply blindness and slowness to nearby entities
                for (Entity entity : playerLoc.getWorld().getNearbyEntities(playerLoc, 3, 2, 3)) {
                    if (entity instanceof LivingEntity && entity != player) {
                        LivingEntity target = (LivingEntity) entity;
                        // Re-applied every tick, so an entity that stays in the box keeps its
                        // Blindness (200 ticks) and Slowness (amplifier 1, which is level II, 60
                        // ticks) topped up until it leaves or the cloud ends.
                        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 200, 0, true, true));
                        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1, true, true));
                    }
                }

                duration++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Sound, cooldown and message follow at once; the cloud itself plays out over the
        // following ticks.
        player.playSound(player.getLocation(), Sound.ENTITY_SQUID_SQUIRT, 1.0f, 1.0f);

        // Set cooldown
        mobHeads.setPlayerCooldown(player.getUniqueId(), "SQUID");

        player.sendMessage(ChatColor.AQUA + "Ink Cloud created! 🦑");
    }

    public void cleanUp() {
        // Iterates over a copy; offline players, for whom getPlayer returns null, are skipped
        // before the set is cleared.
        new ArrayList<>(wearingSquidHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingSquidHead.clear();
    }

    public static ItemStack createSquidHeadItem() {
        // A plain player head with only name and lore; the wear check looks at the display name
        // alone, so any player head with the same coloured name also works.
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.AQUA + "Squid Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Provides Water Breathing and Night Vision",
                ChatColor.GRAY + "while underwater",
                ChatColor.GRAY + "Sneak + Right-click to create Ink Cloud",
                "",
                ChatColor.AQUA + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
