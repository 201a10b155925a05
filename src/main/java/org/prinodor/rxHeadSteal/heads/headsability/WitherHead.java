/*
 * Gives a player who wears the purple-named "Wither Head" player head two floating wither-skeleton
 * skulls beside them, plus a sneak-triggered volley of charged wither skulls. Join, held-item and
 * inventory-click events run checkHeadStatus, which spawns the floating heads with a
 * WitherHeadData entry or removes both when the helmet no longer matches. Each sneak spends one
 * shot from that entry. When the shots run out, startCooldown removes the heads, the "WITHER"
 * cooldown is recorded in MobHeads, and a delayed task brings the heads back with a full count.
 * Each fired skull gets its own per-tick task that draws a trail and, once the skull is dead, hits
 * nearby living entities.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class WitherHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * An entry exists only while the floating heads are out. Sneak handling reads a missing entry
     * as "not ready", and checkHeadStatus uses its presence to avoid spawning a second pair.
     */
    private final Map<UUID, WitherHeadData> playerDataMap = new HashMap<>();
    /**
     * Shots per charge. It is the starting value of WitherHeadData.shotsLeft and the value
     * restored when the cooldown task brings the heads back.
     */
    private final int maxShots = 5;
    /**
     * Multiplies the unit aim vector, so this is the skull's starting speed in blocks per tick.
     */
    private final double skullVelocity = 10.0;
    /**
     * Passed to LivingEntity.damage in health points, so 12 is six hearts.
     */
    private final int damageAmount = 12;
    /**
     * Tick durations: 200 gives ten seconds of blindness, and witherDuration's 100 gives five
     * seconds of wither.
     */
    private final int blindDuration = 200;
    private final int witherDuration = 100;
    private final Particle orbitParticle = Particle.SMOKE;
    private final Particle trailParticle = Particle.SOUL_FIRE_FLAME;
    private final Sound shootSound = Sound.ENTITY_WITHER_SHOOT;
    private final Sound impactSound = Sound.ENTITY_WITHER_HURT;
    private final Particle impactParticle = Particle.EXPLOSION;

    public WitherHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {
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
            // Delayed by one tick because the click event fires before the inventory change is
            // applied, so the helmet slot is only current on the next tick.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        removeFloatingHeads(player);
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // Only the start of a sneak counts, so releasing the key does not fire a second shot.
        if (!event.isSneaking() || !isWearingWitherHead(player)) return;

        UUID uuid = player.getUniqueId();
        WitherHeadData data = playerDataMap.get(uuid);

        // No entry means the heads are not out, for example while the cooldown delay is still
        // pending.
        if (data == null) {
            sendActionBar(player, ChatColor.RED + "Ability not ready!");
            return;
        }
        // The MobHeads cooldown is checked before any shot logic, so every sneak during the
        // cooldown only repeats the chat message.
        if (mobHeads.isOnCooldown(player.getUniqueId(), "WITHER")) {
            long remainingTime = mobHeads.getRemainingCooldown(player.getUniqueId(), "WITHER");
            player.sendMessage(ChatColor.RED + "\u23f0 Wither ability is on cooldown! Please wait " + remainingTime + " seconds.");
        }else {
            if (data.shotsLeft <= 0) {
                startCooldown(player);
                return;
            }

            shootSkull(player);
            data.shotsLeft--;
            sendActionBar(player, ChatColor.GOLD + "Shots left: " + data.shotsLeft);

            // With maxShots 5, the fifth sneak takes shotsLeft from 1 to 0. That removes the heads
            // through startCooldown and records the MobHeads cooldown, so later sneaks fall into
            // the cooldown branch.
            if (data.shotsLeft <= 0) {
                startCooldown(player);
                mobHeads.setPlayerCooldown(uuid, "WITHER");
            }
        }
    }

    private void checkHeadStatus(Player player) {
        if (isWearingWitherHead(player)) {
            // An existing entry means the heads are already out. During the cooldown, the delayed
            // task in startCooldown brings them back, so this check waits until the cooldown has
            // expired.
            if (!playerDataMap.containsKey(player.getUniqueId()) && !mobHeads.isOnCooldown(player.getUniqueId(), "WITHER")) {
                spawnFloatingHeads(player);
            }
        } else {
            // removeFloatingHeads does nothing when there is no entry, so calling it on every
            // non-wearing event adds no work beyond a map lookup.
            removeFloatingHeads(player);
        }
    }

    /**
     * Matches the exact name set by createWitherHeadItem, color code included. A head with no
     * display name is compared against the empty string and fails.
     */
    private boolean isWearingWitherHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ChatColor.DARK_PURPLE + "Wither Head");
    }

    private void spawnFloatingHeads(Player player) {
        UUID uuid = player.getUniqueId();
        WitherHeadData data = new WitherHeadData();

        // Two stands are spawned. Index 0 is later pushed to the negative side of the
        // perpendicular and index 1 to the positive side.
        for (int i = 0; i < 2; i++) {
            // Invisible, small, marker, gravity-free and invulnerable, the stand only carries the
            // skull helmet and is moved purely by teleport.
            ArmorStand head = player.getWorld().spawn(player.getLocation(), ArmorStand.class, stand -> {
                stand.setVisible(false);
                stand.setSmall(true);
                stand.setMarker(true);
                stand.setGravity(false);
                stand.setInvulnerable(true);
                stand.getEquipment().setHelmet(new ItemStack(Material.WITHER_SKELETON_SKULL));
            });
            data.floatingHeads.add(head);
        }

        // Runs every tick from now on. Each run recomputes positions from the player's current
        // location and facing rather than nudging the stands from where they were.
        data.animationRunnable = new BukkitRunnable() {
            final double sideOffset = 0.7;
            final double heightOffset = 0.8;
            final double floatRange = 0.2;
            final double floatSpeed = 0.1;
            double floatPhase = 0;

            @Override
            public void run() {
                Player p = Bukkit.getPlayer(uuid);
                // Cleans up when the player leaves or takes the head off between status events.
                // removeFloatingHeads returns at once for a null player.
                if (p == null || !p.isOnline() || !isWearingWitherHead(p)) {
                    removeFloatingHeads(p);
                    cancel();
                    return;
                }

                // The phase grows 0.1 radians per tick, so one full bob takes about 63 ticks (2π /
                // 0.1), roughly three seconds, moving ±0.2 blocks around 0.8 above the feet.
                floatPhase += floatSpeed;
                double verticalOffset = Math.sin(floatPhase) * floatRange;
                Location baseLoc = p.getLocation().clone().add(0, heightOffset + verticalOffset, 0);
                // Pitch is dropped so the heads stay level, and the perpendicular is that
                // horizontal direction turned 90 degrees. Facing (0,0,1) gives (-1,0,0), so the
                // heads sit 0.7 blocks along x on either side.
                Vector direction = p.getLocation().getDirection().setY(0).normalize();
                Vector perpendicular = new Vector(-direction.getZ(), 0, direction.getX()).normalize();

                for (int i = 0; i < data.floatingHeads.size(); i++) {
                    ArmorStand head = data.floatingHeads.get(i);
                    if (head == null || head.isDead()) continue;

                    Vector offset = perpendicular.clone().multiply(i == 0 ? -sideOffset : sideOffset);
                    Location targetLoc = baseLoc.clone().add(offset);
                    targetLoc.setDirection(direction);

                    head.teleport(targetLoc);
                    head.getWorld().spawnParticle(
                            orbitParticle,
                            head.getLocation().add(0, 0.5, 0),
                            2, 0, 0, 0, 0.01
                    );
                }
            }
        };
        data.animationRunnable.runTaskTimer(plugin, 0, 1);
        playerDataMap.put(uuid, data);
    }

    private void removeFloatingHeads(Player player) {
        if (player == null) return;
        // Removing the entry first makes sneaks report "not ready" and lets a later
        // checkHeadStatus spawn a fresh pair.
        WitherHeadData data = playerDataMap.remove(player.getUniqueId());
        if (data != null) {
            if (data.animationRunnable != null) data.animationRunnable.cancel();
            data.floatingHeads.forEach(head -> {
                if (head != null && !head.isDead()) {
                    head.remove();
                }
            });
        }
    }

    private void shootSkull(Player player) {
        Location eyeLoc = player.getEyeLocation();
        Vector direction = eyeLoc.getDirection().normalize();

        player.getWorld().playSound(player.getLocation(), shootSound, 0.8f, 1.2f);

        // The skull spawns 1.5 blocks ahead of the eyes along the aim. A clone is used for the
        // offset so direction keeps its unit length.
        WitherSkull skull = player.getWorld().spawn(eyeLoc.add(direction.clone().multiply(1.5)), WitherSkull.class, ws -> {
            ws.setDirection(direction);
            // multiply changes direction in place, so it must run after setDirection, which needs
            // the unit vector.
            ws.setVelocity(direction.multiply(skullVelocity));
            ws.setCharged(true);
            ws.setShooter(player);
        });

        // Tracks one skull per task, running each tick until the skull is gone. Impact is inferred
        // from the skull turning dead, not from a hit event.
        new BukkitRunnable() {
            @Override
            public void run() {
                // A skull that is invalid but not dead ends the tracker without any impact
                // effects.
                if (skull == null || skull.isDead() || !skull.isValid()) {
                    if (skull != null && skull.isDead()) {
                        handleImpact(skull, player);
                    }
                    cancel();
                    return;
                }
                skull.getWorld().spawnParticle(
                        trailParticle,
                        skull.getLocation(),
                        3, 0.1, 0.1, 0.1, 0.05
                );
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    private void handleImpact(WitherSkull skull, Player shooter) {
        Location loc = skull.getLocation();
        World world = loc.getWorld();
        world.spawnParticle(impactParticle, loc, 25, 0.5, 0.5, 0.5, 0.2);
        world.playSound(loc, impactSound, 1.0f, 1.0f);
        // Searches a box extending 3 blocks each way from the impact point. Every living entity in
        // it except the shooter is hit, players included.
        for (Entity entity : world.getNearbyEntities(loc, 3, 3, 3)) {
            if (!(entity instanceof LivingEntity target)) continue;
            if (entity.equals(shooter)) continue;
            // Deals 12 damage with the shooter as the source. Blindness then gets amplifier 0
            // (level I) and wither gets amplifier 1 (level II).
            target.damage(damageAmount, shooter);
            target.addPotionEffect(new PotionEffect(
                    PotionEffectType.BLINDNESS,
                    blindDuration,
                    0,
                    true,
                    true
            ));
            target.addPotionEffect(new PotionEffect(
                    PotionEffectType.WITHER,
                    witherDuration,
                    1,
                    true,
                    true
            ));
        }
    }

    private void startCooldown(Player player) {
        UUID uuid = player.getUniqueId();
        WitherHeadData data = playerDataMap.get(uuid);
        // Without an entry there are no heads to remove, so no return task is queued.
        if (data == null) return;
        int cooldownSeconds = mobHeads.getHeadCooldown("WITHER");
        // The delay is converted to ticks at 50 ms each, which equals seconds × 20. For example,
        // 30 seconds becomes 30000 ms and a 600-tick delay.
        long cooldownMillis = cooldownSeconds * 1000L;
        removeFloatingHeads(player);
        sendActionBar(player, ChatColor.RED + "Cooldown started! Wait " + cooldownSeconds + " seconds...");

        new BukkitRunnable() {
            @Override
            public void run() {
                Player p = Bukkit.getPlayer(uuid);
                // If the head is not worn when the delay ends, nothing respawns here. A later
                // status event spawns the heads once the MobHeads cooldown has expired.
                if (p != null && isWearingWitherHead(p)) {
                    spawnFloatingHeads(p);
                    WitherHeadData d = playerDataMap.get(uuid);
                    // spawnFloatingHeads already starts the new entry at maxShots. This sets the
                    // same value again on the entry just stored.
                    if (d != null) d.shotsLeft = maxShots;
                    sendActionBar(p, ChatColor.GREEN + "Heads returned! Ready to shoot!");
                }
            }
        }.runTaskLater(plugin, cooldownMillis / 50);
    }

    private void sendActionBar(Player player, String message) {
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(message)
        );
    }

    public void cleanUp() {
        // Iterates a copy of the keys because removeFloatingHeads deletes map entries. Entries for
        // players who are no longer online are left in place.
        new ArrayList<>(playerDataMap.keySet()).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) removeFloatingHeads(player);
        });
    }

    /**
     * A non-static inner class, so shotsLeft can read maxShots from the enclosing instance.
     */
    private class WitherHeadData {
        List<ArmorStand> floatingHeads = new ArrayList<>();
        int shotsLeft = maxShots;
        BukkitRunnable animationRunnable;
    }

    /**
     * The display name set here is the string isWearingWitherHead compares against, so the two
     * must stay identical.
     */
    public static ItemStack createWitherHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_PURPLE + "Wither Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Sneak to shoot wither skulls",
                ChatColor.GRAY + "5 shots before cooldown",
                "",
                ChatColor.DARK_PURPLE + "Legendary Head Ability"
        ));
        head.setItemMeta(meta);
        return head;
    }
}
