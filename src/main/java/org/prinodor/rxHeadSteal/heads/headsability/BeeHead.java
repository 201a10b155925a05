/*
 * Gives a player who wears the bee head short flights: two upward move events within half a second
 * turn on flight for 30 seconds, gated by the shared "BEE" cooldown that MobHeads keeps.
 * Per-player state lives in maps keyed by UUID. The main ones are isFlying, which marks flight
 * this class granted, and lastJumpTime, which opens the double-jump window. Flight is taken back
 * when a wearer lands, when the scheduled timer runs out, or when a hotbar change or inventory
 * click leaves the helmet slot without the head. Quitting clears every map, and wearers take no
 * fall damage.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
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
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class BeeHead implements Listener {
    private final RxHeadSteal plugin;
    private final String BEE_HEAD_NAME = "§e§lBee Head";
    /**
     * True only between activateBeeAbilities and removeBeeFlight; a missing entry is read as false
     * through getOrDefault, so absent and false mean the same.
     */
    private final Map<UUID, Boolean> isFlying = new HashMap<>();
    /**
     * Holds the millisecond time of the last upward move that did not trigger flight. The entry is
     * removed after a trigger or a refusal, so the next upward event opens a fresh window instead
     * of pairing with an old one.
     */
    private final Map<UUID, Long> lastJumpTime = new HashMap<>();
    private final Map<UUID, Long> lastCooldownMessageTime = new HashMap<>();
    private final Map<UUID, Long> lastHoneyTrapTime = new HashMap<>();
    /**
     * In milliseconds, compared directly with the difference of two System.currentTimeMillis
     * readings.
     */
    private final int DOUBLE_TAP_DELAY = 500;
    /**
     * In seconds; it is multiplied by 1000 before it is compared with millisecond timestamps.
     */
    private final int COOLDOWN_MESSAGE_DELAY = 10;
    private final int HONEY_TRAP_COOLDOWN = 15;
    /**
     * In seconds; the scheduler delay is FLY_DURATION * 20 ticks, so 30 gives 600 ticks, which is
     * 30 s at 20 ticks per second.
     */
    private final int FLY_DURATION = 30;
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private int beeCooldown = 30;
    private final MobHeads mobHeads;

    public BeeHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isOnCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) {
            return false;
        }

        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        long timePassed = (currentTime - lastUse) / 1000; // Convert to seconds

        return timePassed < beeCooldown;
    }

    private long getRemainingCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) {
            return 0;
        }

        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        long timePassed = (currentTime - lastUse) / 1000; // Convert to seconds

        return Math.max(0, beeCooldown - timePassed);
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * A head is recognised only by its display name, colour codes included, as textures.yml names
     * it; an anvil rename cannot type them. A head without a display name compares "" and never
     * matches.
     */
    private boolean isWearingBeeHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;

            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ?
                    meta.getDisplayName() : "";

            return displayName.equals(BEE_HEAD_NAME);
        }
        return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (!isWearingBeeHead(player)) return;

        // Handle double jump for flight
        if (event.getTo().getY() > event.getFrom().getY() &&
                player.getVelocity().getY() > 0.1) {

            // Two upward events pair by time alone. For example, the first at t=1000 stores 1000,
            // and the next at t=1050 gives a difference of 50 ≤ 500, so flight is tried. A later
            // event at t=1600 would instead give 600 and store itself as the new start.
            UUID uuid = player.getUniqueId();
            long currentTime = System.currentTimeMillis();

            if (lastJumpTime.containsKey(uuid)) {
                long timeDiff = currentTime - lastJumpTime.get(uuid);

                if (timeDiff <= DOUBLE_TAP_DELAY) {
                    // Check if already flying
                    if (isFlying.getOrDefault(uuid, false)) {
                        player.sendMessage(ChatColor.YELLOW + "You are already flying with bee ability!");
                        // The window is dropped so the following upward event starts a new pair
                        // rather than resending this message at once.
                        lastJumpTime.remove(uuid);
                        return;
                    }

                    // Flight is not granted in creative mode
                    if (player.getGameMode() == GameMode.CREATIVE) {
                        player.sendMessage(ChatColor.YELLOW + "Bee flight ability is not needed in creative mode!");
                        lastJumpTime.remove(uuid);
                        return;
                    }

                    // Check cooldown
                    if (mobHeads.isOnCooldown(uuid, "BEE")) {
                        long remaining = mobHeads.getRemainingCooldown(uuid, "BEE");

                        // Check message cooldown before displaying
                        currentTime = System.currentTimeMillis();
                        // Cooldown messages are sent at most once per 10 s. For example, with a
                        // message at t=0, a retry at 4 s is silent and one at 10 s is shown again.
                        // The early return also leaves lastJumpTime set, so further upward events
                        // keep landing here.
                        if (!lastCooldownMessageTime.containsKey(uuid) ||
                                (currentTime - lastCooldownMessageTime.get(uuid)) >= (COOLDOWN_MESSAGE_DELAY * 1000)) {

                            player.sendMessage("§cBee ability is on cooldown! Wait " + remaining + " seconds.");
                            lastCooldownMessageTime.put(uuid, currentTime);
                        }
                        return;
                    }

                    // Activate bee abilities
                    activateBeeAbilities(player);
                    // The shared cooldown starts only after flight has really been granted; the
                    // refusals above leave it untouched.
                    mobHeads.setPlayerCooldown(uuid, "BEE"); // Add centralized cooldown

                    // Also record the local cooldown
                    setCooldown(player);

                    lastJumpTime.remove(uuid);
                    return;
                }
            }
            // Reached by an upward event that is the first of a pair or too late for the stored
            // one; either way it becomes the new window start.
            lastJumpTime.put(uuid, currentTime);
        }

        // Check for landing
        if (isFlying.getOrDefault(player.getUniqueId(), false)) {
            // Only reached while the head is still worn, because the method returned earlier
            // otherwise; ground contact ends flight before the 30 s timer does.
            if (player.isOnGround()) {
                removeBeeFlight(player);
                player.sendMessage(ChatColor.YELLOW + "You landed! Bee flight ability deactivated.");
            }
        }
    }

    private void activateBeeAbilities(Player player) {
        // Add flight for specific duration
        player.setAllowFlight(true);
        // Bukkit refuses setFlying(true) with an IllegalArgumentException unless flight is
        // allowed, so setAllowFlight must come first.
        player.setFlying(true);
        isFlying.put(player.getUniqueId(), true);

        // Visual and sound effects
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BEE_LOOP, 1.0f, 1.0f);
        player.sendMessage(ChatColor.GREEN + "Bee flight ability activated! You can fly for 30 seconds!");

        // The flag check lets a flight that already ended by landing or head removal pass without
        // a second removal or message.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isFlying.getOrDefault(player.getUniqueId(), false)) {
                removeBeeFlight(player);
                player.sendMessage(ChatColor.YELLOW + "Your bee flight ability has ended!");
            }
        }, FLY_DURATION * 20L);
    }

    private void removeBeeFlight(Player player) {
        UUID playerId = player.getUniqueId();

        // Only change flight state in survival
        if (player.getGameMode() == GameMode.SURVIVAL) {
            player.setFlying(false);
            player.setAllowFlight(false);
        }

        // The flag is cleared in every game mode, so the landing check and the timer stop treating
        // the player as flying even when the flight settings were left alone.
        isFlying.put(playerId, false);
    }

    private void createHoneyTrap(Player player) {
        Location center = player.getLocation();
        World world = player.getWorld();

        // Create temporary honey blocks in a 3x3 area
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Location blockLoc = center.clone().add(x, -1, z);
                Block block = world.getBlockAt(blockLoc);

                if (block.getType() == Material.AIR ||
                        block.getType() == Material.GRASS_BLOCK ||
                        block.getType() == Material.TALL_GRASS ||
                        block.getType() == Material.FERN ||
                        block.getType() == Material.LARGE_FERN ||
                        block.getType() == Material.DEAD_BUSH) {

                    block.setType(Material.HONEY_BLOCK);
                }
            }
        }

        // Affect nearby entities
        for (Entity entity : world.getNearbyEntities(center, 3, 3, 3)) {
            if (entity instanceof LivingEntity && !entity.equals(player)) {
                LivingEntity target = (LivingEntity) entity;
                Location entityLoc = target.getLocation();

                if (Math.abs(entityLoc.getX() - center.getX()) <= 1 &&
                        Math.abs(entityLoc.getZ() - center.getZ()) <= 1 &&
                        Math.abs(entityLoc.getY() - center.getY()) <= 1) {

                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 2, true, true));
                    world.playSound(entityLoc, Sound.ENTITY_BEE_LOOP, 1.0f, 1.0f);
                }
            }
        }

        world.playSound(center, Sound.ENTITY_BEE_LOOP, 1.0f, 1.0f);
        player.sendMessage(ChatColor.GREEN + "Honey trap created! Nearby entities are trapped!");

        // Remove honey blocks after duration
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    Location blockLoc = center.clone().add(x, -1, z);
                    Block block = world.getBlockAt(blockLoc);

                    if (block.getType() == Material.HONEY_BLOCK) {
                        block.setType(Material.AIR);
                    }
                }
            }
            player.sendMessage(ChatColor.YELLOW + "Honey trap has dissolved!");
        }, 200L);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        // Only handle fall damage
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;

        Player player = (Player) event.getEntity();
        // Cancelled for any wearer, whether or not bee flight is active.
        if (isWearingBeeHead(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        // Flight the head granted is taken back first, or the player would keep it after rejoining
        if (isFlying.getOrDefault(playerId, false)) removeBeeFlight(event.getPlayer());
        // Each per-player entry is dropped, so a rejoin starts with no pending jump, no throttled
        // message and no flying flag.
        isFlying.remove(playerId);
        lastJumpTime.remove(playerId);
        lastCooldownMessageTime.remove(playerId);
        lastHoneyTrapTime.remove(playerId);
        cooldowns.remove(playerId); // Cleanup cooldowns when player quits
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // A hotbar change is used only as a moment to check the helmet again; nothing here depends
        // on the new slot.
        if (!isWearingBeeHead(player)) {
            UUID playerId = player.getUniqueId();
            lastJumpTime.remove(playerId);
            lastCooldownMessageTime.remove(playerId);
            lastHoneyTrapTime.remove(playerId);

            // Remove bee effects only in survival
            if (player.getGameMode() == GameMode.SURVIVAL) {
                removeAllBeeEffects(player);
            }
            // This runs after removeAllBeeEffects, because that method reads isFlying to decide
            // whether to take flight back; removing the entry first would leave the flight in
            // place.
            isFlying.remove(playerId);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // The check waits one tick because the click's change to the helmet slot is applied after
        // event handlers run, so an immediate check would still see the old helmet.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingBeeHead(player)) {
                UUID playerId = player.getUniqueId();
                lastJumpTime.remove(playerId);
                lastCooldownMessageTime.remove(playerId);
                lastHoneyTrapTime.remove(playerId);

                // Remove bee effects only in survival
                if (player.getGameMode() == GameMode.SURVIVAL) {
                    removeAllBeeEffects(player);
                }
                isFlying.remove(playerId);
            }
        }, 1L);
    }

    private void removeAllBeeEffects(Player player) {
        UUID playerId = player.getUniqueId();
        // The flag is read before removeBeeFlight sets it to false, so the message and sound
        // follow only a flight that was really active.
        boolean wasFlying = isFlying.getOrDefault(playerId, false);

        // Remove flight if it was granted by the head
        if (wasFlying) {
            removeBeeFlight(player);
            player.sendMessage(ChatColor.RED + "Bee flight ability removed - head taken off!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BEE_DEATH, 1.0f, 1.0f);
        }

        // Only this class's own cooldown map is cleared; the "BEE" cooldown held by MobHeads stays
        // as it was.
        cooldowns.remove(playerId);
    }

    public void setHeadCooldown(String headType, int cooldownSeconds) {
        // The match ignores case, so "bee" also works; any other head type changes nothing and
        // logs nothing.
        if (headType.equalsIgnoreCase("BEE")) {
            this.beeCooldown = cooldownSeconds;
            plugin.getLogger().info("Set BEE head cooldown to " + cooldownSeconds + " seconds");
        }
    }
}
