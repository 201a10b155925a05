/*
 * Gives a player wearing the Polar Bear head an ice throw each time they start sneaking.
 * onPlayerSneak first checks this class's 45-second lockout, then the shared MobHeads POLAR_BEAR
 * cooldown, then the player's throw count, and only then calls throwIceBlock. The falling ice
 * block is watched every tick until it comes within 1.5 blocks of another living entity, which
 * trapEntityInIce then encases in temporary ice, or until it is gone. The block is removed after 5
 * seconds if it is still in flight. The throw count and the lockout live in UUID-keyed maps, which
 * are emptied for a player who quits or is found without the head.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class PolarbearHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    
    private final String POLAR_BEAR_HEAD_NAME = "§f§lPolar Bear Head";
    /**
     * Throws made since the count was last reset, from 0 up to MAX_THROWS; once it reaches
     * MAX_THROWS, the next sneak starts the lockout instead of throwing.
     */
    private final Map<UUID, Integer> iceThrows = new HashMap<>();
    private final Map<UUID, Long> lastThrowTime = new HashMap<>();
    
    private final int COOLDOWN_SECONDS = 45;
    private final int MAX_THROWS = 10;

    /**
     * Epoch milliseconds at which each player's lockout began; entries stay after the lockout ends
     * and are only read against COOLDOWN_SECONDS.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public PolarbearHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads(); // Get the MobHeads instance from plugin
    }

    private boolean isOnCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) {
            return false;
        }
        
        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        // Whole seconds, truncated: after 44.9 s timePassed is 44, and 44 < 45 still counts as
        // cooldown.
        long timePassed = (currentTime - lastUse) / 1000;
        
        return timePassed < COOLDOWN_SECONDS;
    }

    private long getRemainingCooldown(Player player) {
        UUID playerUUID = player.getUniqueId();
        if (!cooldowns.containsKey(playerUUID)) {
            return 0;
        }
        
        long lastUse = cooldowns.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        long timePassed = (currentTime - lastUse) / 1000;
        
        // Truncation rounds the wait up: 30.6 s elapsed gives 30, so 15 seconds are reported; max
        // keeps an old entry at 0 rather than negative.
        return Math.max(0, COOLDOWN_SECONDS - timePassed);
    }

    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    private boolean isWearingPolarBearHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        
        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();
        
        // Compared with its colour codes, as textures.yml names the head; an anvil rename cannot
        // type them.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(POLAR_BEAR_HEAD_NAME);
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // Acts only on the press into sneaking, not on release, so one sneak makes one throw at
        // most.
        if (!event.isSneaking() || !isWearingPolarBearHead(player)) return;

        UUID uuid = player.getUniqueId();
        
        // Check this head's own throw-limit cooldown first
        if (isOnCooldown(player)) {
            long remaining = getRemainingCooldown(player);
            player.sendMessage(ChatColor.RED + "⏰ Polar Bear ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Check MobHeads cooldown
        if (mobHeads.isOnCooldown(uuid, "POLAR_BEAR")) {
            long remaining = mobHeads.getRemainingCooldown(uuid, "POLAR_BEAR");
            player.sendMessage("§cPolar Bear ability is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        // The count is checked after both cooldowns, so a sneak during either cooldown neither
        // throws nor changes the count.
        int throwsUsed = iceThrows.getOrDefault(uuid, 0);
        // At 10 used, this sneak throws nothing: the 10th throw stores 10, so the 11th sneak lands
        // here, zeroes the count and starts the 45-second lockout.
        if (throwsUsed >= MAX_THROWS) {
            iceThrows.put(uuid, 0);
            setCooldown(player);
            player.sendMessage(ChatColor.AQUA + "You have used all " + MAX_THROWS + " ice throws! Cooldown started for " + COOLDOWN_SECONDS + " seconds.");
            return;
        }

        throwIceBlock(player);
        iceThrows.put(uuid, throwsUsed + 1);

        // Throws left after this one: with throwsUsed 9 the stored count becomes 10 and
        // remainingThrows 0, so the last-throw message is shown.
        int remainingThrows = MAX_THROWS - (throwsUsed + 1);
        if (remainingThrows > 0) {
            player.sendMessage(ChatColor.AQUA + "Ice block thrown! (" + (throwsUsed + 1) + "/" + MAX_THROWS + ") - " + remainingThrows + " throws remaining");
        } else {
            player.sendMessage(ChatColor.AQUA + "Ice block thrown! (" + (throwsUsed + 1) + "/" + MAX_THROWS + ") - Last throw!");
        }
        
        // Start the shared MobHeads cooldown
        mobHeads.setPlayerCooldown(uuid, "POLAR_BEAR");
    }

    private void throwIceBlock(Player player) {
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_POLAR_BEAR_AMBIENT, 1f, 1f);
        
        Location cursorLocation = getCursorLocation(player);
        // Unit vector from the player's feet toward the aim point; its vertical part is
        // overwritten below, so only its horizontal heading shapes the throw.
        Vector direction = cursorLocation.toVector().subtract(player.getLocation().toVector()).normalize();
        
        FallingBlock iceBlock = player.getWorld().spawnFallingBlock(
            player.getLocation().add(0, 1, 0),
            Material.ICE.createBlockData()
        );
        
        double distance = player.getLocation().distance(cursorLocation);
        Vector velocity = direction.clone();
        // Speed grows with distance: an aim point 20 blocks away along a level heading gives 20 ×
        // 0.05 = 1.0, while the fixed 0.2 upward part gives every throw the same small lift.
        velocity.multiply(distance * 0.05);
        velocity.setY(0.2);
        
        iceBlock.setVelocity(velocity);
        iceBlock.setDropItem(false);
        // A throw that misses vanishes where it lands instead of leaving an ice block behind
        iceBlock.setCancelDrop(true);
        iceBlock.setHurtEntities(true);
        iceBlock.setFallDistance(0f);
        
        // Polls every tick from the first one. It stops once the block is gone. Otherwise it traps
        // the first living entity found within 1.5 blocks, other than the thrower, and removes the
        // block so it traps only once.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (iceBlock.isDead()) {
                    cancel();
                    return;
                }
                
                // Scans every living entity in the thrower's world each tick, measuring from the
                // block's current position.
                for (LivingEntity entity : player.getWorld().getLivingEntities()) {
                    if (entity.getLocation().distance(iceBlock.getLocation()) <= 1.5) {
                        if (entity != player) {
                            trapEntityInIce(entity, 6);
                            iceBlock.remove();
                            cancel();
                            return;
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        // After 100 ticks (5 seconds) a block still in flight is removed; the polling task then
        // sees it dead and cancels itself.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!iceBlock.isDead()) {
                iceBlock.remove();
            }
        }, 100L);
    }

    private void trapEntityInIce(LivingEntity entity, int seconds) {
        entity.getWorld().playSound(entity.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 1f);
        
        Location loc = entity.getLocation();
        List<Block> iceBlocks = new ArrayList<>();
        
        // Covers a 3 × 3 area, three blocks tall from the entity's feet, up to 27 blocks including
        // the entity's own space. Only plain AIR is replaced, so existing blocks are never
        // overwritten.
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    Location blockLoc = loc.clone().add(x, y, z);
                    if (blockLoc.getBlock().getType() == Material.AIR) {
                        blockLoc.getBlock().setType(Material.ICE);
                        // Records exactly the blocks placed here, so the melt touches nothing
                        // else.
                        iceBlocks.add(blockLoc.getBlock());
                    }
                }
            }
        }
        
        if (entity instanceof Player) {
            entity.sendMessage(ChatColor.AQUA + "You've been trapped in ice for " + seconds + " seconds!");
        }
        
        // After seconds × 20 ticks (6 s gives 120 ticks), each recorded block that is still ICE
        // becomes AIR; one broken or replaced in the meantime is left as it is.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (Block iceBlock : iceBlocks) {
                if (iceBlock.getType() == Material.ICE) {
                    iceBlock.setType(Material.AIR);
                }
            }
            if (entity instanceof Player) {
                entity.sendMessage(ChatColor.GREEN + "The ice has melted!");
            }
        }, seconds * 20L);
    }

    private Location getCursorLocation(Player player) {
        // Takes the first non-air block within 50 blocks along the view; with nothing in range the
        // returned block is air, which triggers the fallback.
        Location cursorLoc = player.getTargetBlock(null, 50).getLocation();
        
        if (cursorLoc.getBlock().getType() == Material.AIR) {
            Vector direction = player.getLocation().getDirection().normalize();
            // Fallback aim point 10 blocks from the feet along the view direction.
            cursorLoc = player.getLocation().add(direction.multiply(10));
        }
        
        Vector direction = player.getLocation().getDirection().normalize();
        // Moves the aim point half a block further along the view, past the block's corner
        // location.
        return cursorLoc.add(direction.multiply(0.5));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        lastThrowTime.remove(uuid);
        iceThrows.remove(uuid);
        cooldowns.remove(uuid);
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // A hotbar change is used as a chance to notice the head is off; when it is, the throw
        // count and the lockout are both cleared.
        if (!isWearingPolarBearHead(player)) {
            lastThrowTime.remove(player.getUniqueId());
            iceThrows.remove(player.getUniqueId());
            cooldowns.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Checked one tick later because the click has not yet changed the inventory when the
        // event fires.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingPolarBearHead(player)) {
                lastThrowTime.remove(player.getUniqueId());
                iceThrows.remove(player.getUniqueId());
                cooldowns.remove(player.getUniqueId());
            }
        }, 1L);
    }

    public void setHeadCooldown(String headType, int cooldownSeconds) {
        if (headType.equalsIgnoreCase("POLAR_BEAR")) {
            // Only logs the requested value
            plugin.getLogger().info("Set POLAR_BEAR head cooldown to " + cooldownSeconds + " seconds");
        }
    }
}
