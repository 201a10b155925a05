package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class AllayHead implements Listener {
    private final String ALLAY_HEAD_NAME = ChatColor.AQUA + "" + ChatColor.BOLD + "Allay Head";

    // Storage for all active control relationships
    private final Map<UUID, UUID> controlledPlayers = new HashMap<>();
    private final Map<UUID, UUID> controllers = new HashMap<>();
    private final Map<UUID, Location> originalLocations = new HashMap<>();
    private final Map<UUID, Long> controlStartTimes = new HashMap<>();

    // Track abilities on cooldown
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    // Control duration in seconds
    private static final int CONTROL_DURATION = 20;

    // Max distance for control
    private static final int MAX_CONTROL_DISTANCE = 50;

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public AllayHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads(); // Get MobHeads reference
    }

    private boolean isWearingAllayHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();
        // A missing display name becomes an empty string, so a plain player head never matches.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        // Compared with its colour codes, as textures.yml names the head; an anvil rename cannot
        // type them.
        return displayName.equals(ALLAY_HEAD_NAME);
    }

    private boolean isOnCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) {
            return false;
        }

        long lastUse = cooldowns.get(playerUUID);
        int cooldownSeconds = 30; // Cooldown of 30 seconds
        long currentTime = System.currentTimeMillis();
        // Integer division drops the milliseconds, so 29.9 seconds counts as 29 and the ability
        // stays locked.
        long timePassed = (currentTime - lastUse) / 1000;

        return timePassed < cooldownSeconds;
    }

    private long getRemainingCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) {
            return 0;
        }

        long lastUse = cooldowns.get(playerUUID);
        int cooldownSeconds = 30; // Match the value used in isOnCooldown
        long currentTime = System.currentTimeMillis();
        long timePassed = (currentTime - lastUse) / 1000;

        // Clamped at zero so a timestamp older than 30 seconds never gives a negative wait.
        return Math.max(0, cooldownSeconds - timePassed);
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Check if player is wearing an Allay Head
        if (!isWearingAllayHead(player)) return;

        // Only trigger when the player is sneaking
        if (!event.isSneaking()) return;

        // Check if the ability is on cooldown using MobHeads
        UUID uuid = player.getUniqueId();
        // The cooldown is read from MobHeads under the key "ALLAY", while the local map is written
        // by setCooldown only after a successful start.
        if (mobHeads.isOnCooldown(uuid, "ALLAY")) {
            long remaining = mobHeads.getRemainingCooldown(uuid, "ALLAY");
            player.sendMessage("§cAllay ability is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        // Check if player already has someone under control
        if (controlledPlayers.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.YELLOW + "You are already controlling a player!");
            return;
        }

        // Find the closest player to control
        Player nearestPlayer = findNearestPlayer(player);
        // Null means no other player in the same world within range who is not already controlled.
        if (nearestPlayer == null) {
            player.sendMessage(ChatColor.RED + "No players found nearby to control!");
            return;
        }

        // Start controlling the player
        startControlling(player, nearestPlayer);

        // Set the ability on cooldown using MobHeads
        mobHeads.setPlayerCooldown(uuid, "ALLAY");
        // Both cooldown stores are set only after control has begun, so a failed attempt never
        // uses up the ability.
        setCooldown(player);
    }

    private Player findNearestPlayer(Player controller) {
        Player nearestPlayer = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Player target : Bukkit.getOnlinePlayers()) {
            // Skip: self, players in other worlds, and players already under control
            if (target == controller ||
                    !target.getWorld().equals(controller.getWorld()) ||
                    controllers.containsKey(target.getUniqueId())) {
                continue;
            }

            double distance = controller.getLocation().distance(target.getLocation());
            // Both checks must hold, so a player 60 blocks away is never chosen even when no one
            // else is closer.
            if (distance < nearestDistance && distance <= MAX_CONTROL_DISTANCE) {
                nearestDistance = distance;
                nearestPlayer = target;
            }
        }

        return nearestPlayer;
    }

    private void startControlling(final Player controller, final Player target) {
        final UUID controllerId = controller.getUniqueId();
        final UUID targetId = target.getUniqueId();

        // Store original location for the target
        originalLocations.put(targetId, target.getLocation().clone());

        // Register the control relationship
        controlledPlayers.put(controllerId, targetId);
        // The two maps mirror each other, so controlledPlayers runs controller to target and
        // controllers runs target to controller; both must be updated together.
        controllers.put(targetId, controllerId);
        final long startTime = System.currentTimeMillis();
        controlStartTimes.put(targetId, startTime);

        // Notify players
        controller.sendMessage(ChatColor.LIGHT_PURPLE + "You are now controlling " + target.getName() + " for " + CONTROL_DURATION + " seconds!");
        target.sendMessage(ChatColor.RED + controller.getName() + " is now controlling you for " + CONTROL_DURATION + " seconds!");
        target.sendMessage(ChatColor.YELLOW + "You cannot move for " + CONTROL_DURATION + " seconds!");

        // Play effects
        controller.getWorld().playSound(controller.getLocation(), Sound.ENTITY_ALLAY_AMBIENT_WITH_ITEM, 1.0f, 1.0f);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ALLAY_AMBIENT_WITH_ITEM, 1.0f, 1.0f);

        // Schedule the end of control; a control that ended early (and any later one) is left alone
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (controllerId.equals(controllers.get(targetId)) && Long.valueOf(startTime).equals(controlStartTimes.get(targetId))) {
                endControlling(controller, target);
            }
        }, CONTROL_DURATION * 20L);
    }

    /**
     * Callers pass the Player objects held when control began; this clears only the relationship
     * and start time and sends the end messages.
     */
    private void endControlling(Player controller, Player target) {
        UUID controllerId = controller.getUniqueId();
        UUID targetId = target.getUniqueId();

        // Remove control relationships
        controlledPlayers.remove(controllerId);
        controllers.remove(targetId);
        controlStartTimes.remove(targetId);

        // Notify players
        controller.sendMessage(ChatColor.YELLOW + "You are no longer controlling " + target.getName() + "!");
        target.sendMessage(ChatColor.GREEN + "You are no longer being controlled by " + controller.getName() + "!");
        target.sendMessage(ChatColor.GREEN + "You can move freely again!");

        // Play end effects
        controller.getWorld().playSound(controller.getLocation(), Sound.ENTITY_ALLAY_ITEM_THROWN, 1.0f, 1.0f);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ALLAY_ITEM_THROWN, 1.0f, 1.0f);

    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // If the player is being controlled, prevent their own movement
        if (controllers.containsKey(playerId)) {
            event.setCancelled(true);
            return;
        }

        // If the player is controlling someone, mirror their movements onto the target
        if (controlledPlayers.containsKey(playerId)) {
            UUID targetId = controlledPlayers.get(playerId);
            Player target = Bukkit.getPlayer(targetId);

            if (target != null && target.isOnline()) {
                double distance = player.getLocation().distance(target.getLocation());
                // With the controller and target kept within 50 blocks, a move that takes them to
                // 50.1 blocks apart ends control at once.
                if (distance > MAX_CONTROL_DISTANCE) {
                    // If controller moved too far, end the control
                    endControlling(player, target);
                    player.sendMessage(ChatColor.RED + "Control ended because " + target.getName() + " moved too far away!");
                    return;
                }

                // Calculate the movement vector from the old position to the new position
                Location from = event.getFrom();
                Location to = event.getTo();

                if (to != null) {
                    // Only the controller's step from the previous position to the new one is
                    // copied, so the target keeps its own offset; a step of one block east moves
                    // the target one block east of wherever it stands.
                    Vector controllerMovement = to.toVector().subtract(from.toVector());
                    Location newLocation = target.getLocation().add(controllerMovement);

                    // Teleport the controlled player
                    target.teleport(newLocation);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // If player quits while controlling someone
        if (controlledPlayers.containsKey(playerId)) {
            UUID targetId = controlledPlayers.get(playerId);
            Player target = Bukkit.getPlayer(targetId);

            if (target != null && target.isOnline()) {
                endControlling(player, target);
            }
        }

        // If player quits while being controlled
        if (controllers.containsKey(playerId)) {
            UUID controllerId = controllers.get(playerId);
            Player controller = Bukkit.getPlayer(controllerId);

            if (controller != null && controller.isOnline()) {
                endControlling(controller, player);
            }
        }

        // Clean up
        controlledPlayers.remove(playerId);
        controllers.remove(playerId);
        originalLocations.remove(playerId);
        controlStartTimes.remove(playerId);
        // Leaving clears the local cooldown record, so that timestamp only lasts for the current
        // session.
        cooldowns.remove(playerId);
    }

    // Check if player removes the head while controlling someone
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();

            // Schedule a task to check if the player removed their head after this action completes
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!isWearingAllayHead(player)) {
                    UUID playerId = player.getUniqueId();

                    // Release control if removing head
                    if (controlledPlayers.containsKey(playerId)) {
                        UUID targetId = controlledPlayers.get(playerId);
                        Player target = Bukkit.getPlayer(targetId);

                        if (target != null && target.isOnline()) {
                            endControlling(player, target);
                        }
                    }
                }
            }, 1L);
        }
    }
}
