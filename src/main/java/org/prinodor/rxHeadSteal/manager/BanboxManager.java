/*
 * Keeps one shared banbox location for every player, builds its obsidian shell in the world, and
 * persists it in banbox-data.yml under shared-banbox. Each change to the location is written to
 * disk at once through saveSharedBanboxToDisk, and the constructor and reloadConfig read it back.
 * Bans use the server's name ban list; a banned online player is teleported into the banbox, or
 * kicked when none exists.
 */
package org.prinodor.rxHeadSteal.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BanboxManager {

    private final JavaPlugin plugin;
    /**
     * Null means no banbox; every hasBanbox overload tests only this field.
     */
    private Location sharedBanboxLocation;
    private final File banboxDataFile;
    private FileConfiguration banboxDataCfg;

    /**
     * A failed file creation is only logged; the saved location is loaded here so hasBanbox is
     * correct right after construction.
     */
    public BanboxManager(JavaPlugin plugin) {
        this.plugin = plugin;
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        banboxDataFile = new File(plugin.getDataFolder(), "banbox-data.yml");
        if (!banboxDataFile.exists()) {
            try {
                banboxDataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create banbox-data.yml: " + e.getMessage());
            }
        }
        banboxDataCfg = YamlConfiguration.loadConfiguration(banboxDataFile);
        loadSharedBanboxFromDisk();
    }

    /**
     * When a banbox is replaced, only the saved location is cleared; the old shell's blocks stay
     * in the world.
     */
    public Location createBanbox(Player player, Location center) {
        if (hasBanbox()) {
            removeBanbox();
            player.sendMessage("§eThe old shared banbox has been removed to create a new one.");
        }

        int width = 5;
        int height = 4;
        int length = 9;

        // Brings yaw into 0..359 for the ranges below, e.g. -90 becomes 270 and gives facing 1; a
        // yaw below -360 stays negative and falls through to facing 0.
        float yaw = center.getYaw();
        if (yaw < 0) yaw += 360;
        yaw = yaw % 360;

        int facing = 0;
        if (yaw >= 45 && yaw < 135) facing = 3;
        else if (yaw >= 135 && yaw < 225) facing = 2;
        else if (yaw >= 225 && yaw < 315) facing = 1;

        // The box is always 5 along x and 9 along z; facing only moves the corner. With center
        // x=10, z=10: facing 0 spans z 10..18, facing 2 spans z 2..10, facing 1 spans x 6..10,
        // facing 3 spans x 10..14.
        Location start = center.clone();
        if (facing == 0) {
            start.subtract(width / 2, 0, 0);
        } else if (facing == 1) {
            start.subtract(0, 0, length / 2);
            start.subtract(width - 1, 0, 0);
        } else if (facing == 2) {
            start.subtract(width / 2, 0, length - 1);
        } else if (facing == 3) {
            start.subtract(0, 0, length / 2);
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                for (int z = 0; z < length; z++) {
                    Location blockLoc = start.clone().add(x, y, z);
                    // Only the shell is set: walls at x 0 and 4 and z 0 and 8, plus the ceiling at
                    // y 3; the 3 by 3 by 7 interior keeps whatever blocks were already there.
                    if (x == 0 || x == width - 1 || y == height - 1 || z == 0 || z == length - 1) {
                        blockLoc.getBlock().setType(Material.OBSIDIAN);
                    }
                }
            }
        }

        // Floor below
        int groundY = start.getBlockY() - 1;
        // The floor covers the full 5 by 9 footprint, one block below start.
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                Location blockLoc = start.clone().add(x, 0, z);
                blockLoc.setY(groundY);
                blockLoc.getBlock().setType(Material.OBSIDIAN);
            }
        }

        // Offset 2.5, 1, 4.5 from start is the middle of the footprint, one block up; pitch is
        // reset to level.
        Location teleportLocation = start.clone().add(width / 2.0, 1, length / 2.0);
        teleportLocation.setYaw(center.getYaw());
        teleportLocation.setPitch(0);

        sharedBanboxLocation = teleportLocation;
        saveSharedBanboxToDisk();
        return sharedBanboxLocation;
    }

    public boolean teleportToBanbox(Player player) {
        if (hasBanbox()) {
            player.teleport(sharedBanboxLocation);
            player.sendMessage("§cYou have been sent to the shared banbox!");
            return true;
        }
        return false;
    }

    public boolean teleportToPlayerBanbox(Player victim, Player killer) {
        if (hasBanbox()) {
            victim.teleport(sharedBanboxLocation);
            victim.sendMessage("§cYou have been sent to the shared banbox!");
            return true;
        }
        return false;
    }

    public void banPlayer(Player player, String reason) {
        BanList banList = Bukkit.getBanList(BanList.Type.NAME);
        // A null expiry date makes the ban permanent; RxHeadSteal is recorded as its source.
        banList.addBan(player.getName(), reason, (Date) null, "RxHeadSteal");
        // With a banbox the player is teleported and stays connected instead of being kicked.
        if (hasBanbox()) {
            player.teleport(sharedBanboxLocation);
            player.sendMessage("§cYou have been banned and trapped in the shared banbox: " + reason);
        } else {
            player.kickPlayer("§cYou have been banned: " + reason);
        }
    }

    // untuk offline player
    public void banPlayer(OfflinePlayer player, String reason) {
        BanList banList = Bukkit.getBanList(BanList.Type.NAME);
        banList.addBan(player.getName(), reason, (Date) null, "RxHeadSteal");
        // Tidak ada teleport banbox, player offline
    }

    public boolean hasBanbox() { return sharedBanboxLocation != null; }
    public boolean hasBanbox(Player player) { return sharedBanboxLocation != null; }
    public boolean hasBanbox(UUID playerUUID) { return sharedBanboxLocation != null; }
    public void removeBanbox() {
        sharedBanboxLocation = null;
        saveSharedBanboxToDisk();
    }
    public void removeBanbox(Player player) {
        sharedBanboxLocation = null;
        saveSharedBanboxToDisk();
    }
    /**
     * The single location is keyed by a fresh random UUID, so the key changes on every call and
     * matches no player; the map is empty when no banbox is set.
     */
    public Map<UUID, Location> getAllBanboxes() {
        Map<UUID, Location> result = new HashMap<>();
        if (sharedBanboxLocation != null) {
            result.put(UUID.randomUUID(), sharedBanboxLocation);
        }
        return result;
    }

    public List<String> getBannedPlayers() {
        List<String> bannedPlayers = new ArrayList<>();
        
        // Get banned players from online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isBanned()) {
                bannedPlayers.add(player.getName());
            }
        }
        
        // Get banned players from offline players
        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            // The contains check skips names already added by the online pass.
            if (offlinePlayer.isBanned() && !bannedPlayers.contains(offlinePlayer.getName())) {
                bannedPlayers.add(offlinePlayer.getName());
            }
        }
        
        return bannedPlayers;
    }
    
    public boolean revivePlayer(String playerName) {
        BanList banList = Bukkit.getBanList(BanList.Type.NAME);
        if (banList.isBanned(playerName)) {
            banList.pardon(playerName);
            return true;
        }
        return false;
    }
    
    public boolean isPlayerBanned(String playerName) {
        // Null or blank names return false without querying the ban list.
        if (playerName == null || playerName.trim().isEmpty()) {
            return false;
        }
        BanList banList = Bukkit.getBanList(BanList.Type.NAME);
        return banList.isBanned(playerName);
    }

    private void loadSharedBanboxFromDisk() {
        // Cleared first so a missing section or an unloaded world leaves no banbox rather than the
        // previous one.
        sharedBanboxLocation = null;
        ConfigurationSection sec = banboxDataCfg.getConfigurationSection("shared-banbox");
        if (sec == null) return;
        String worldName = sec.getString("world");
        double x = sec.getDouble("x");
        double y = sec.getDouble("y");
        double z = sec.getDouble("z");
        float yaw = (float) sec.getDouble("yaw");
        float pitch = (float) sec.getDouble("pitch");
        // A location in an unloaded world is ignored, but its entry stays in the file until the
        // next save.
        if (worldName != null && Bukkit.getWorld(worldName) != null) {
            sharedBanboxLocation = new Location(Bukkit.getWorld(worldName), x, y, z, yaw, pitch);
        }
    }

    private void saveSharedBanboxToDisk() {
        if (sharedBanboxLocation != null) {
            banboxDataCfg.set("shared-banbox.world", sharedBanboxLocation.getWorld().getName());
            banboxDataCfg.set("shared-banbox.x", sharedBanboxLocation.getX());
            banboxDataCfg.set("shared-banbox.y", sharedBanboxLocation.getY());
            banboxDataCfg.set("shared-banbox.z", sharedBanboxLocation.getZ());
            banboxDataCfg.set("shared-banbox.yaw", sharedBanboxLocation.getYaw());
            banboxDataCfg.set("shared-banbox.pitch", sharedBanboxLocation.getPitch());
        } else {
            // Setting the section to null deletes it, so a removed banbox is not reloaded on
            // restart.
            banboxDataCfg.set("shared-banbox", null);
        }
        try {
            // The whole file is rewritten each time; a failed write is only logged, leaving memory
            // and disk out of step.
            banboxDataCfg.save(banboxDataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save banbox data: " + e.getMessage());
        }
    }

    /**
     * Reloads the configuration for this manager
     */
    public void reloadConfig() {
        // Reload the banbox data configuration
        banboxDataCfg = YamlConfiguration.loadConfiguration(banboxDataFile);
        
        // Reload shared banbox data
        loadSharedBanboxFromDisk();
        
        plugin.getLogger().info("BanboxManager configuration reloaded successfully!");
    }
}
