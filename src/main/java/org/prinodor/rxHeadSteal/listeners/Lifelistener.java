/*
 * Keeps a per-player life count in lives.yml, keyed by UUID string, and uses it to move lives
 * between players on death, mark players as dead and send them to a banbox or ban them.
 * onPlayerDeath reads counts through getRemainingLives, which writes a starting entry the first
 * time a player is read, and changes them through setLives, which saves the file on every write.
 * The dead set and the pending revival locations are held only in memory; ReviveListener fills
 * them through the public methods, and the join and respawn handlers use up a pending location by
 * teleporting the player 10 ticks later. A repeating task started by the constructor shows each
 * online player's count on the action bar, and placing a tagged life head adds a life instead of
 * placing a block.
 */
package org.prinodor.rxHeadSteal.listeners;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.manager.BanboxManager;

public class Lifelistener implements Listener {
    private final RxHeadSteal plugin;
    private final BanboxManager banboxManager;
    private final File livesFile;
    /**
     * Not final because loadLivesFile assigns it after the file has been created.
     */
    private FileConfiguration livesCfg;
    /**
     * Key of the byte tag that createLifeItem writes and isLifeItem checks; it marks a head as a
     * life item rather than an ordinary player head.
     */
    private final NamespacedKey lifeItemKey;

    // Life System - Track dead players
    private final Set<UUID> deadPlayers = new HashSet<>();
    
    // Revival System - Track revival locations
    private final Map<UUID, Location> revivalLocations = new HashMap<>();

    /**
     * The plugin must already hold its BanboxManager when this runs, because the reference is
     * copied once here; the action bar timer starts as soon as the object is built.
     */
    public Lifelistener(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.banboxManager = plugin.getBanboxManager();
        this.livesFile = new File(plugin.getDataFolder(), "lives.yml");
        this.lifeItemKey = new NamespacedKey(plugin, "life_item");
        // The folder has to exist before loadLivesFile, since createNewFile cannot create a file
        // inside a missing directory.
        ensureDataFolder();
        loadLivesFile();
        startActionBarTask();
    }

    private void ensureDataFolder() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
    }

    private void loadLivesFile() {
        if (!livesFile.exists()) {
            try {
                livesFile.createNewFile();
            } catch (IOException e) {
                // The failure is only logged; loading then goes ahead, and with no readable file
                // the configuration starts empty, so every player gets starting lives.
                plugin.getLogger().severe("Failed to create lives.yml: " + e.getMessage());
            }
        }
        livesCfg = YamlConfiguration.loadConfiguration(livesFile);
    }

    private void saveLivesFile() {
        try {
            // Runs after each single change, so each life update rewrites the whole file on the
            // calling thread.
            livesCfg.save(livesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save lives.yml: " + e.getMessage());
        }
    }

    /**
     * A value of 0 or more under lives.max-lives wins; the -1 default means it is unset, and the
     * top-level max-lives key is used instead, defaulting to 1. Example: lives.max-lives missing
     * and max-lives 5 gives 5.
     */
    private int getMaxLives() {
        // Support both new and legacy config paths
        int newVal = plugin.getConfig().getInt("lives.max-lives", -1);
        if (newVal >= 0) {
            return newVal;
        }
        return plugin.getConfig().getInt("max-lives", 1);
    }

    /**
     * Clamps lives.starting-lives into the range 0 to max; for example a start of 3 with a max of
     * 1 gives 1, and -2 gives 0.
     */
    private int getStartingLives() {
        int start = plugin.getConfig().getInt("lives.starting-lives", 3);
        int max = getMaxLives();
        if (start < 0) start = 0;
        if (start > max) start = max;
        return start;
    }

    public boolean isLifeSystemEnabled() {
        return plugin.getConfig().getBoolean("lives.enabled", true);
    }

    /**
     * Returns 0 without touching the file when the system is disabled. Reading an unknown UUID has
     * a side effect: starting lives are stored and saved.
     */
    private int getRemainingLives(UUID playerId) {
        if (!isLifeSystemEnabled()) {
            return 0;
        }
        String key = playerId.toString();
        int max = getMaxLives();

        int lives;
        if (!livesCfg.contains(key)) {
            lives = getStartingLives();
            livesCfg.set(key, lives);
            saveLivesFile();
        } else {
            // The max default applies only when the key exists but does not hold a number.
            lives = livesCfg.getInt(key, max);
        }

        // Counts stored above the current max are cut back and saved; for example a stored 5
        // becomes 3 after the max is lowered to 3.
        if (lives > max) {
            lives = max;
            livesCfg.set(key, lives);
            saveLivesFile();
        }

        return lives;
    }

    private void setRemainingLives(UUID playerId, int lives) {
        // Negative input is floored at 0, but there is no upper cap here; a value above max stays
        // in the file until the next read trims it.
        lives = Math.max(0, lives);
        livesCfg.set(playerId.toString(), lives);
        saveLivesFile();
    }

    // Public API for life management
    public void setLives(UUID playerId, int lives) {
        // Writes even while the life system is disabled, unlike the getter, which then returns 0.
        setRemainingLives(playerId, lives);
    }

    /**
     * Reading through this method can create and save an entry, as getRemainingLives does.
     */
    public int getLives(UUID playerId) {
        return getRemainingLives(playerId);
    }

    // Life System Methods
    public boolean isPlayerDead(UUID playerId) {
        // The set is not saved, so it starts empty with each new instance of this listener.
        return deadPlayers.contains(playerId);
    }

    public void revivePlayer(UUID playerId) {
        // Only clears the dead mark; the stored life count is left as it is.
        deadPlayers.remove(playerId);
    }

    public Set<UUID> getDeadPlayers() {
        // Returns a copy, so callers cannot change the internal set through it.
        return new HashSet<>(deadPlayers);
    }
    
    // Revival Location Methods
    public void setRevivalLocation(UUID playerId, Location location) {
        // Replaces any earlier pending location for the same player.
        revivalLocations.put(playerId, location);
    }
    
    public Location getRevivalLocation(UUID playerId) {
        return revivalLocations.get(playerId);
    }
    
    public void clearRevivalLocation(UUID playerId) {
        revivalLocations.remove(playerId);
    }

    // Method to reload configuration
    public void reloadConfig() {
    }

    // Method to check if player dropped head (kept by DeathListener while lives are disabled)
    public boolean didPlayerDropHead(UUID playerId) {
        // Delegates to DeathListener, which holds the dropped-head flags.
        return plugin.getDeathListener().didPlayerDropHead(playerId);
    }

    // Method to clear player dropped head flag (kept by DeathListener)
    public void clearPlayerDroppedHead(UUID playerId) {
        plugin.getDeathListener().clearPlayerDroppedHead(playerId);
    }

    // Create a custom life item
    public ItemStack createLifeItem(int amount) {
        // The texture string comes from config, with a built-in value used when the key is
        // missing.
        String lifeTexture = plugin.getConfig().getString(
                "lives.life-item.texture",
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTQ2M2NhMTRjYjc1ZWMzNGNlMGE0ZDViZDBmMTVkYTZkODRiNDUxNDBlZTdhMTJkYzY5MzRlMjM4ZDcyMzI2YSJ9fX0="
        );
        ItemStack lifeHead = plugin.getTextureManager().createCustomHeadFromTexture(
                ChatColor.AQUA + "Life",
                lifeTexture,
                Arrays.asList(ChatColor.GRAY + "A solid life shard", ChatColor.YELLOW + "Use to trade or store")
        );
        // The texture manager may give null; null is then returned, and dropSolidLifeItem checks
        // for it.
        if (lifeHead != null) {
            // Tag item so we can detect and block block placement
            ItemMeta sm = lifeHead.getItemMeta();
            if (sm != null) {
                // The stored value 1 is exactly what isLifeItem compares against.
                sm.getPersistentDataContainer().set(lifeItemKey, PersistentDataType.BYTE, (byte) 1);
                lifeHead.setItemMeta(sm);
            }
            // The amount is clamped to 1..64; for example 0 becomes 1 and 100 becomes 64.
            lifeHead.setAmount(Math.max(1, Math.min(64, amount)));
        }
        return lifeHead;
    }

    /**
     * The first lives read makes sure an entry exists. Pending revival locations are handled
     * whether or not the life system is enabled.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Send lives info on join if enabled
        if (isLifeSystemEnabled()) {
            // Ensure life data exists
            getRemainingLives(player.getUniqueId());
            // Color codes are translated first, then %lives% and %max% are filled in.
            String joinMsg = plugin.getConfig().getString(
                "messages.lives.join", 
                "&eLives: &a%lives% &7(Max: %max%)"
            );
            joinMsg = ChatColor.translateAlternateColorCodes('&', joinMsg)
                .replace("%lives%", String.valueOf(getRemainingLives(player.getUniqueId())))
                .replace("%max%", String.valueOf(getMaxLives()));
            player.sendMessage(joinMsg);
        }

        // Check if player has a revival location (from being revived)
        Location revivalLocation = getRevivalLocation(player.getUniqueId());
        if (revivalLocation != null) {
            // Teleport player to revival location after a short delay
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // The player may leave during the 10-tick delay; the location then stays stored
                // and is tried again on the next join or respawn.
                if (player.isOnline()) {
                    player.teleport(revivalLocation);
                    player.sendMessage("§aYou have been revived at the head placement location!");
                    clearRevivalLocation(player.getUniqueId());
                }
            }, 10L); // 0.5 seconds delay
        }
    }

    /**
     * A pending revival location takes priority and ends the handler. Otherwise a player in the
     * dead set is sent to the banbox, but only while lives are enabled.
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        
        // Check if player has a revival location (priority over banbox)
        Location revivalLocation = getRevivalLocation(player.getUniqueId());
        if (revivalLocation != null) {
            // Teleport player to revival location after a short delay
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // The delayed teleport runs after the respawn itself has placed the player.
                if (player.isOnline()) {
                    player.teleport(revivalLocation);
                    player.sendMessage("§aYou have been revived at the head placement location!");
                    clearRevivalLocation(player.getUniqueId());
                }
            }, 10L); // 0.5 seconds delay
            return;
        }
        
        // Handle banbox teleportation (only if no revival location)
        if (!isLifeSystemEnabled()) {
            return;
        }
        if (isPlayerDead(player.getUniqueId())) {
            // The first value of the banbox map is used as the shared banbox location.
            if (banboxManager.hasBanbox()) {
                // Always use the first (and only) banbox location
                Location banboxLocation = banboxManager.getAllBanboxes().values().iterator().next();
                if (banboxLocation != null) {
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        if (player.isOnline()) {
                            player.teleport(banboxLocation);
                            player.sendMessage("§cYou have been sent to the shared banbox! Place your head to be revived.");
                        }
                    }, 10L);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        UUID id = victim.getUniqueId();

        // Any death without a player killer counts as natural, including deaths to mobs or the
        // environment.
        boolean naturalDeath = (killer == null);

        // Read config for natural deaths
        boolean naturalLoseLife = plugin.getConfig().getBoolean("lives.natural-death.lose-life", true);
        boolean naturalLoseHead = plugin.getConfig().getBoolean("lives.natural-death.lose-head", true);

        // Remove any player head drops
        event.getDrops().removeIf(item -> item.getType() == Material.PLAYER_HEAD);

        // Head drops are stripped before this check, so they are removed even when the life system
        // is off.
        if (!isLifeSystemEnabled()) {
            return; // Disabled: just prevent head drops
        }

        // Read once before any change; the first read for this player also creates the entry.
        int victimLivesBefore = getRemainingLives(id);
        boolean grantedToKiller = false;

        // Handle killer gains (only on player kills)
        if (killer != null) {
            int killerLives = getRemainingLives(killer.getUniqueId());
            int maxLives = getMaxLives();

            // DEATH MECHANICS:
            // - If victim has 1 life, killer gains it (capped at max)
            // - Otherwise killer gains 1 life if not at max
            if (victimLivesBefore == 1) {
                // Victim had 1 life - killer gains it regardless of current lives
                // Set victim to 0 lives first (dead)
                setLives(id, 0);
                // Give killer the 1 life (capped at max)
                int newKillerLives = Math.min(maxLives, killerLives + 1);
                // A victim down to exactly 1 life is set to 0 here and the killer gains 1, capped
                // at max; a killer already at 3 of 3 stays at 3, but the victim still loses the
                // life.
                setLives(killer.getUniqueId(), newKillerLives);
                killer.sendMessage("§aYou gained the last life from " + victim.getName() + "!");
                grantedToKiller = true;
            } else if (killerLives < maxLives) {
                // Killer has some lives (not at max), gains 1 life
                int newKillerLives = killerLives + 1;
                // A killer below max gains 1, for example 2 of 3 becomes 3; a killer at max gains
                // nothing, and grantedToKiller stays false.
                setLives(killer.getUniqueId(), newKillerLives);
                killer.sendMessage("§aYou gained 1 life from killing " + victim.getName() + "!");
                grantedToKiller = true;
            }
        }

        // Apply death penalty to victim - but check for natural deaths
        int victimLives = getRemainingLives(id); // get fresh value if changed
        // The fresh value avoids a double loss: a 1-life victim is already at 0, and max(0, -1)
        // keeps them at 0. Player kills always cost a life; natural deaths cost one only when
        // lose-life is true.
        if (victimLivesBefore > 0) {
            // If natural death and we shouldn't lose a life, keep lives as-is
            if (!naturalDeath || (naturalDeath && naturalLoseLife)) {
                setLives(id, Math.max(0, victimLives - 1));
            }
        }

        // After penalty, check if victim is dead
        if (getRemainingLives(id) <= 0) {
            // A player who already had 0 lives is also marked dead here.
            deadPlayers.add(id);
            // If natural death and should not drop head, skip. Otherwise drop.
            if (!naturalDeath || (naturalDeath && naturalLoseHead)) {
                // dropPlayerHead also sends the victim to the banbox when one exists.
                dropPlayerHead(victim);
            }
            if (banboxManager.hasBanbox()) {
                Location banboxLocation = banboxManager.getAllBanboxes().values().iterator().next();
                if (banboxLocation != null) {
                    victim.teleport(banboxLocation);
                    victim.sendMessage("§cYou have been sent to the shared banbox! Place your head to be revived.");
                }
            } else {
                // Fallback to normal ban if no banbox set
                plugin.getBanboxManager().banPlayer(victim, "Out of lives");
            }
        } else {
            // Alive: drop a single solid life if we did NOT just grant it to killer
            // Only if not natural death or if we should lose life
            if (!grantedToKiller && (!naturalDeath || (naturalDeath && naturalLoseLife))) {
                // Example: a victim with 3 lives is killed by a player already at max; the victim
                // drops to 2, nothing is granted, and one life item drops. A natural death with
                // lose-life false drops nothing.
                dropSolidLifeItem(victim);
            }
        }
    }

    private void dropSolidLifeItem(Player victim) {
        ItemStack life = createLifeItem(1);
        if (life != null) {
            victim.getWorld().dropItemNaturally(victim.getLocation(), life);
        }
    }

    private void dropPlayerHead(Player victim) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        if (meta != null) {
            // The owning player is what ReviveListener reads back to find whom to revive when the
            // head is placed.
            meta.setOwningPlayer(victim);
            meta.setDisplayName(victim.getName() + "'s Head");
            skull.setItemMeta(meta);
        }
        victim.getWorld().dropItemNaturally(victim.getLocation(), skull);
        if (banboxManager.hasBanbox()) {
            Location banboxLocation = banboxManager.getAllBanboxes().values().iterator().next();
            if (banboxLocation != null) {
                victim.teleport(banboxLocation);
                victim.sendMessage("§cYou have been sent to the shared banbox! Place your head to be revived.");
            }
        }
    }

    private void startActionBarTask() {
        // Starts without delay and repeats every 40 ticks for as long as the plugin runs; the
        // enabled check inside each run means a config change takes effect without restarting the
        // task.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!isLifeSystemEnabled()) return;
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Each run reads every online player's lives, which can create or trim entries and
                // save the file.
                sendLivesActionBar(online);
            }
        }, 0L, 40L); // every 2 seconds
    }

    private void sendLivesActionBar(Player player) {
        int lives = getRemainingLives(player.getUniqueId());
        String prefix = ChatColor.RED + "❤ ";
        String msg = prefix + ChatColor.AQUA + ChatColor.BOLD + "Life " + ChatColor.RESET + ChatColor.RED + lives;
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
    }

    /**
     * All three checks must pass; an ordinary player head without the byte tag set to 1 is not a
     * life item.
     */
    private boolean isLifeItem(ItemStack stack) {
        if (stack == null) return false;
        if (stack.getType() != Material.PLAYER_HEAD) return false;
        if (!stack.hasItemMeta()) return false;
        ItemMeta meta = stack.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        Byte lifeTag = pdc.get(lifeItemKey, PersistentDataType.BYTE);
        return lifeTag != null && lifeTag == 1;
    }

    @EventHandler
    public void onLifePlace(BlockPlaceEvent event) {
        if (!isLifeSystemEnabled()) return;
        ItemStack inHand = event.getItemInHand();
        if (!isLifeItem(inHand)) return;
        // Cancelled even when the player is at max, so a life item never becomes a block; at max
        // the item stays in the hand.
        event.setCancelled(true); // prevent placing as block
        Player player = event.getPlayer();
        int max = getMaxLives();
        int cur = getRemainingLives(player.getUniqueId());
        if (cur >= max) {
            String msg = ChatColor.YELLOW + "Already at max lives (" + cur + "/" + max + ")";
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
            return;
        }
        // Consume one item
        if (inHand.getAmount() > 1) {
            inHand.setAmount(inHand.getAmount() - 1);
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            player.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
        } else {
            player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        }
        // cur is below max here, so cur + 1 never goes over; the min only guards the bound.
        int newLives = Math.min(max, cur + 1);
        setRemainingLives(player.getUniqueId(), newLives);
        // Resyncs the client, since the placement was cancelled and the held item changed.
        player.updateInventory();
        String ab = ChatColor.GREEN + "+1 Life " + ChatColor.GRAY + "(" + ChatColor.YELLOW + newLives + ChatColor.GRAY + "/" + max + ")";
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ab));
        sendLivesActionBar(player);
    }
}
