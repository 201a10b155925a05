package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Bukkit listener that teleports a player wearing the Endermite Head to a random nearby surface
 * spot when a non-player living entity hits them, subject to the "ENDERMITE" cooldown.
 */
public class EnderMiteHead implements Listener {

    private final String ENDERMITE_HEAD_NAME = "§5§lEndermite Head";
    private final int MAX_TELEPORT_DISTANCE = 100;
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    private final Random random = new Random();

    /**
     * Checked against the ground, feet and head blocks of a candidate spot; CAVE_AIR and VOID_AIR
     * count as air, so feet or head in them already fail the air check before this set is
     * consulted.
     */
    private final Set<Material> UNSAFE_BLOCKS = new HashSet<>(Arrays.asList(
        Material.LAVA, Material.LAVA_BUCKET, Material.FIRE, Material.SOUL_FIRE,
        Material.CAMPFIRE, Material.SOUL_CAMPFIRE, Material.CACTUS, Material.MAGMA_BLOCK,
        Material.BEDROCK, Material.BARRIER, Material.VOID_AIR, Material.CAVE_AIR,
        Material.END_PORTAL, Material.NETHER_PORTAL
    ));

    public EnderMiteHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        // The mobHeads argument is ignored; the instance comes from the plugin, so the plugin must
        // have its MobHeads ready before this listener is built.
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isWearingEnderMiteHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();

        // Compared with its colour codes, as textures.yml names the head; an anvil rename cannot
        // type them, so a renamed plain head does not count.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ENDERMITE_HEAD_NAME);
    }

    /**
     * HIGH priority runs after LOW and NORMAL listeners; a hit they cancelled is skipped.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Check if the entity being damaged is a player
        if (!(event.getEntity() instanceof Player)) return;

        Player victim = (Player) event.getEntity();

        // Check if player is wearing the Endermite Head
        if (!isWearingEnderMiteHead(victim)) return;

        // Check if the damage is from another player
        Entity damager = event.getDamager();
        // Player attacks never trigger the ability; with this return, the attacker message further
        // down cannot be reached.
        if (damager instanceof Player) return;

        // Check if the damage is from another entity (mob)
        if (!(damager instanceof LivingEntity)) return;

        // Check cooldown
        if (mobHeads.isOnCooldown(victim.getUniqueId(), "ENDERMITE")) {
            // The wait is shown in whatever unit MobHeads returns; the message calls it seconds.
            long remaining = mobHeads.getRemainingCooldown(victim.getUniqueId(), "ENDERMITE");
            victim.sendMessage(ChatColor.RED + "⏰ Endermite teleport ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Perform random teleport
        // The cooldown starts only after a successful teleport, so a failed search can be retried
        // on the very next hit.
        if (performRandomTeleport(victim)) {
            mobHeads.setPlayerCooldown(victim.getUniqueId(), "ENDERMITE");

            // Send message to the attacker if they are a player
            if (damager instanceof Player) {
                Player attacker = (Player) damager;
                attacker.sendMessage(ChatColor.YELLOW + victim.getName() + " disappeared like an Endermite!");
            }
        }
    }

    /**
     * Makes up to 20 random tries inside a square of side 2 * MAX_TELEPORT_DISTANCE centred on the
     * player, landing on top of the highest block in each column (in the Nether, the highest safe
     * floor under the roof); returns false if none is safe.
     */
    private boolean performRandomTeleport(Player player) {
        Location originalLoc = player.getLocation();
        World world = originalLoc.getWorld();

        // Try multiple times to find a safe location
        for (int attempts = 0; attempts < 20; attempts++) {
            // Generate random coordinates within the range
            double randomX = originalLoc.getX() + (random.nextDouble() - 0.5) * 2 * MAX_TELEPORT_DISTANCE;
            // nextDouble() - 0.5 lies in [-0.5, 0.5), so with a distance of 100 the offset is in
            // [-100, 100), e.g. 0.8 gives +60.
            double randomZ = originalLoc.getZ() + (random.nextDouble() - 0.5) * 2 * MAX_TELEPORT_DISTANCE;

            // Find a safe Y coordinate
            Location targetLoc = new Location(world, randomX, world.getMaxHeight(), randomZ);
            Block groundBlock = world.getHighestBlockAt(targetLoc.getBlockX(), targetLoc.getBlockZ());
            // Standing one block above the highest block puts the player on the surface, never in
            // caves; the Y value set earlier from getMaxHeight only gives the Location a height
            // before this.
            targetLoc.setY(groundBlock.getY() + 1);
            // In the Nether the highest block is the bedrock roof, so step down to the first safe
            // spot beneath it.
            while (world.getEnvironment() == World.Environment.NETHER && targetLoc.getY() > 0
                    && !isSafeTeleportLocation(targetLoc)) {
                targetLoc.subtract(0, 1, 0);
            }

            // Check if the location is safe
            if (isSafeTeleportLocation(targetLoc)) {
                // Pitch and yaw are copied so the player keeps facing the same way after
                // teleporting.
                Location originalLocation = player.getLocation();
                targetLoc.setPitch(originalLocation.getPitch());
                targetLoc.setYaw(originalLocation.getYaw());

                // Play sound at original location
                world.playSound(originalLocation, Sound.ENTITY_ENDERMITE_AMBIENT, 1.0f, 1.5f);
                world.spawnParticle(Particle.PORTAL, originalLocation.clone().add(0, 1, 0), 30, 0.5, 1, 0.5, 0.1);

                // Teleport the player
                player.teleport(targetLoc);

                // Play sound at target location
                world.playSound(targetLoc, Sound.ENTITY_ENDERMITE_STEP, 1.0f, 1.2f);
                world.spawnParticle(Particle.PORTAL, targetLoc.clone().add(0, 1, 0), 30, 0.5, 1, 0.5, 0.1);
                world.spawnParticle(Particle.REVERSE_PORTAL, targetLoc.clone().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.05);

                player.sendMessage(ChatColor.DARK_PURPLE + "You teleported randomly to escape danger!");
                return true;
            }
        }

        player.sendMessage(ChatColor.RED + "Could not find a safe location to teleport to!");
        return false;
    }

    /**
     * A spot passes when feet and head are plain air, the block below is not air, none of the
     * three is in UNSAFE_BLOCKS, and Y is in [0, maxHeight - 2].
     */
    private boolean isSafeTeleportLocation(Location location) {
        Block feetBlock = location.getBlock();
        Block headBlock = feetBlock.getRelative(BlockFace.UP);
        Block groundBlock = feetBlock.getRelative(BlockFace.DOWN);

        // Check if feet and head have space
        if (!feetBlock.getType().isAir() || !headBlock.getType().isAir()) {
            return false;
        }

        // Check if there's solid ground
        if (groundBlock.getType().isAir()) {
            return false;
        }

        // Check for unsafe blocks
        if (UNSAFE_BLOCKS.contains(groundBlock.getType()) ||
            UNSAFE_BLOCKS.contains(feetBlock.getType()) ||
            UNSAFE_BLOCKS.contains(headBlock.getType())) {
            return false;
        }

        // Check if location is within world bounds
        if (location.getY() < 0 || location.getY() > location.getWorld().getMaxHeight() - 2) {
            return false;
        }

        return true;
    }

    public static ItemStack createEnderMiteHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Endermite Head");
        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "Randomly teleport when hit by enemies",
            ChatColor.GRAY + "Teleports within 100 blocks",
            ChatColor.GRAY + "Safe teleportation with escape mechanics",
            "",
            ChatColor.DARK_PURPLE + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }

    /**
     * Body is empty; calling it has no effect.
     */
    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {
    }
}
