package org.prinodor.rxHeadSteal.listeners;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.manager.BanboxManager;

/**
 * Guards one shared banbox, taken as the first value of getAllBanboxes(); any other stored
 * banboxes are ignored by every check here.
 */
public class BanBoxProtectionListener implements Listener {
    private final RxHeadSteal plugin;
    private final BanboxManager banboxManager;

    public BanBoxProtectionListener(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.banboxManager = plugin.getBanboxManager();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        
        // Check if the block is part of a banbox structure
        if (isBanboxBlock(block)) {
            // Allow OPs to break banbox blocks
            if (!player.isOp()) {
                event.setCancelled(true);
                player.sendMessage("§cYou need operator permissions to break banbox blocks!");
                return;
            }
            
            // Allow OPs to break the shared banbox
            player.sendMessage("§eYou are breaking the shared banbox.");
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        
        // Check if the block is being placed near a banbox
        if (isNearBanbox(block.getLocation()) && !player.isOp()) {
            event.setCancelled(true);
            player.sendMessage("§cYou need operator permissions to place blocks near banboxes!");
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Check if the damaged entity is a player inside the banbox
        if (event.getEntity() instanceof Player) {
            Player victim = (Player) event.getEntity();
            
            // Check if the victim is in the banbox
            if (isPlayerInBanbox(victim)) {
                // Players inside the banbox cannot be damaged
                event.setCancelled(true);
                
                // If the damager is a player, send a message
                if (event.getDamager() instanceof Player) {
                    Player attacker = (Player) event.getDamager();
                    attacker.sendMessage("§cYou cannot damage players inside the banbox!");
                }
                // A projectile's shooter is told too, because the attacker check above only covers
                // direct melee.
                if (event.getDamager() instanceof Projectile) {
                    Projectile projectile = (Projectile) event.getDamager();
                    ProjectileSource source = projectile.getShooter();
                    if (source instanceof Player) {
                        ((Player) source).sendMessage("§cYou cannot damage players inside the banbox!");
                    }
                }
                
                // Send a message to the victim
                victim.sendMessage("§aYou are protected from damage while in the banbox!");
                // Returning here skips the attacker checks, so the cancel and messages are not
                // repeated when both players are inside.
                return;
            }
        }
        
        // Check if the attacker is a player inside the banbox
        if (event.getDamager() instanceof Player) {
            Player attacker = (Player) event.getDamager();
            if (isPlayerInBanbox(attacker)) {
                event.setCancelled(true);
                attacker.sendMessage("§cYou cannot attack while inside the banbox!");
            }
        } else if (event.getDamager() instanceof Projectile) {
            Projectile projectile = (Projectile) event.getDamager();
            ProjectileSource source = projectile.getShooter();
            
            // Check if the shooter is a player inside the banbox
            if (source instanceof Player) {
                Player shooter = (Player) source;
                if (isPlayerInBanbox(shooter)) {
                    event.setCancelled(true);
                    shooter.sendMessage("§cYou cannot attack while inside the banbox!");
                }
            }
        }
    }

    /**
     * This runs alongside the by-entity handler for the same damage, and it covers every cause,
     * such as falling, fire or the void, for a player inside the box.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        
        Player victim = (Player) event.getEntity();
        
        // Cancel any damage taken inside the banbox
        if (isPlayerInBanbox(victim)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        
        // Check if the player is interacting with a block near the banbox
        if (event.getClickedBlock() != null && isNearBanbox(event.getClickedBlock().getLocation()) && !player.isOp()) {
            event.setCancelled(true);
            player.sendMessage("§cYou need operator permissions to interact with blocks near banboxes!");
        }
    }

    @EventHandler
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        
        // Check if the player is interacting with an entity near the banbox
        if (isNearBanbox(event.getRightClicked().getLocation()) && !player.isOp()) {
            event.setCancelled(true);
            player.sendMessage("§cYou need operator permissions to interact with entities near banboxes!");
        }
    }

    /**
     * This listens to the same PlayerInteractEvent as onBlockInteract. Here the player's own
     * position counts, not the clicked block, so a player near the box may get two denial messages
     * from one click.
     */
    @EventHandler
    public void onItemUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        
        // Check if the player is using an item near the banbox
        if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) 
                && isNearBanbox(player.getLocation()) && !player.isOp()) {
            event.setCancelled(true);
            player.sendMessage("§cYou need operator permissions to use items near banboxes!");
        }
    }

    @EventHandler
    public void onRedstone(BlockRedstoneEvent event) {
        // Check if the redstone is affecting the banbox
        if (isNearBanbox(event.getBlock().getLocation())) {
            // Setting the current to 0 takes the place of cancelling, because this event type has
            // no setCancelled; it only forces the redstone signal off.
            event.setNewCurrent(0); // Disable redstone near banbox
        }
    }

    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent event) {
        // Check if the piston is affecting the banbox
        if (isNearBanbox(event.getBlock().getLocation())) {
            event.setCancelled(true); // Prevent pistons from affecting banbox
        }
        
        // Check if any blocks being moved are near the banbox
        for (Block block : event.getBlocks()) {
            if (isNearBanbox(block.getLocation())) {
                event.setCancelled(true); // Prevent pistons from moving blocks near banbox
                break;
            }
        }
    }

    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent event) {
        // Check if the piston is affecting the banbox
        if (isNearBanbox(event.getBlock().getLocation())) {
            event.setCancelled(true); // Prevent pistons from affecting banbox
        }
        
        // Check if any blocks being moved are near the banbox
        for (Block block : event.getBlocks()) {
            if (isNearBanbox(block.getLocation())) {
                event.setCancelled(true); // Prevent pistons from moving blocks near banbox
                break;
            }
        }
    }

    @EventHandler
    public void onExplosion(EntityExplodeEvent event) {
        // Check if any blocks being destroyed are near the banbox
        event.blockList().removeIf(block -> isNearBanbox(block.getLocation()));
    }

    @EventHandler
    public void onBlockPhysics(BlockPhysicsEvent event) {
        // Check if the physics event is near the banbox
        if (isNearBanbox(event.getBlock().getLocation())) {
            event.setCancelled(true); // Prevent physics updates near banbox
        }
    }

    /**
     * Only obsidian inside the box bounds counts; other block types in the same area fall through
     * to the looser isNearBanbox checks used by place and interact.
     */
    private boolean isBanboxBlock(Block block) {
        // Check if the block is obsidian (banbox material)
        if (block.getType() != Material.OBSIDIAN) {
            return false;
        }
        
        // Check if the block is part of the banbox structure
        if (banboxManager.hasBanbox()) {
            Location banboxCenter = banboxManager.getAllBanboxes().values().iterator().next();
            if (banboxCenter != null) {
                return isWithinBanboxArea(block.getLocation(), banboxCenter);
            }
        }
        
        return false;
    }

    private boolean isNearBanbox(Location location) {
        if (banboxManager.hasBanbox()) {
            Location banboxCenter = banboxManager.getAllBanboxes().values().iterator().next();
            if (banboxCenter != null) {
                // Distance cannot be measured across worlds
                if (location.getWorld() != null && !location.getWorld().equals(banboxCenter.getWorld())) {
                    return false;
                }
                // This is a sphere of radius 5 around the center, not the box shape, so corners of
                // the 5x4x9 box at z±4.5 with y offsets can fall outside it.
                return location.distance(banboxCenter) <= 5; // Within 5 blocks of banbox center
            }
        }
        return false;
    }

    private boolean isPlayerInBanbox(Player player) {
        if (banboxManager.hasBanbox()) {
            Location banboxCenter = banboxManager.getAllBanboxes().values().iterator().next();
            if (banboxCenter != null) {
                return isWithinBanboxArea(player.getLocation(), banboxCenter);
            }
        }
        return false;
    }

    /**
     * Bounds are inclusive on every side. With a center at x=10.5, width 5 gives x from 8.0 to
     * 13.0, and length 9 gives z from center-4.5 to center+4.5.
     */
    private boolean isWithinBanboxArea(Location location, Location banboxCenter) {
        // Banbox area: 5x4x9 (width x height x length)
        // The banbox is centered at banboxCenter with the floor at y-1, ceiling at y+3
        int width = 5;
        int height = 4;
        int length = 9;
        
        // Calculate bounds relative to banbox center
        double minX = banboxCenter.getX() - (width / 2.0);
        double maxX = banboxCenter.getX() + (width / 2.0);
        double minY = banboxCenter.getY() - 1; // Floor level
        // height - 1 is added, so with the center at y=64 the range is 63 to 67; the floor is one
        // below the center and the top is three above.
        double maxY = banboxCenter.getY() + height - 1; // Ceiling level
        double minZ = banboxCenter.getZ() - (length / 2.0);
        double maxZ = banboxCenter.getZ() + (length / 2.0);
        
        return location.getX() >= minX && location.getX() <= maxX &&
               location.getY() >= minY && location.getY() <= maxY &&
               location.getZ() >= minZ && location.getZ() <= maxZ;
    }
    
    // Get the current banbox center location
    private Location getBanboxCenter() {
        if (banboxManager.hasBanbox()) {
            return banboxManager.getAllBanboxes().values().iterator().next();
        }
        return null;
    }
    
    // Check if a location is within the banbox area
    private boolean isLocationInBanboxStructure(Location location) {
        Location banboxCenter = getBanboxCenter();
        if (banboxCenter != null) {
            return isWithinBanboxArea(location, banboxCenter);
        }
        return false;
    }
    
    // Verify if the banbox structure is intact (all key areas are obsidian)
    private boolean verifyBanboxStructure() {
        Location banboxCenter = getBanboxCenter();
        if (banboxCenter == null) {
            return false;
        }
        
        int width = 5;
        int height = 4;
        int length = 9;
        
        // Check key areas of the banbox structure
        Location[] keyPositions = {
            // Floor corners
            banboxCenter.clone().add(-(width/2.0), -1, -(length/2.0)),
            banboxCenter.clone().add(width/2.0, -1, length/2.0),
            // Ceiling center
            banboxCenter.clone().add(0, height-1, 0),
            // Left wall center
            banboxCenter.clone().add(-(width/2.0), 0, 0),
            // Right wall center  
            banboxCenter.clone().add(width/2.0, 0, 0)
        };
        
        for (Location pos : keyPositions) {
            if (pos.getBlock().getType() != Material.OBSIDIAN) {
                return false; // Structure is damaged
            }
        }
        
        return true; // Structure is intact
    }
    
    // Get the center location only if the banbox structure is verified
    private Location getVerifiedBanboxCenter() {
        Location center = getBanboxCenter();
        if (center != null && verifyBanboxStructure()) {
            return center;
        }
        return null;
    }
}
