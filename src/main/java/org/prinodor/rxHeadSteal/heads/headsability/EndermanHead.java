/*
 * Gives a player wearing the Enderman head a sneak-triggered teleport onto the block they are
 * looking at, up to 50 blocks away. A sneak-start event is checked against the helmet's display
 * name and the shared MobHeads cooldown under the key ENDERMAN. handleEndermanHeadSneak then finds
 * the target block, checks that there is room above it and that it is not in UNSAFE_BLOCKS, and
 * teleports with sound and particles. Only after that does it start the cooldown.
 * createEndermanHeadItem builds a head whose name equals ENDERMAN_HEAD_NAME, so that item passes
 * the wearing check.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class EndermanHead implements Listener {

    /**
     * Dark purple without bold, and it must match the name set by createEndermanHeadItem exactly,
     * colour code included, or that item never activates.
     */
    private final String ENDERMAN_HEAD_NAME = ChatColor.DARK_PURPLE + "Enderman Head";
    /**
     * Used as the ray length for getTargetBlock, while the lore text states 50 on its own, so
     * changing this value does not update the lore.
     */
    private final int MAX_TELEPORT_DISTANCE = 50;
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    private final Set<Material> UNSAFE_BLOCKS = new HashSet<>(Arrays.asList(
        Material.LAVA, Material.LAVA_BUCKET, Material.FIRE, Material.SOUL_FIRE,
        Material.CAMPFIRE, Material.SOUL_CAMPFIRE, Material.CACTUS, Material.MAGMA_BLOCK,
        Material.BEDROCK, Material.BARRIER, Material.VOID_AIR, Material.CAVE_AIR
    ));

    public EndermanHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isWearingEndermanHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();

        // Compared with its colour codes, as textures.yml names the head; an anvil rename cannot
        // type them.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(ENDERMAN_HEAD_NAME);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // Check if the player is sneaking
        if (!event.isSneaking()) return;

        // Check if the player is wearing the Enderman Head
        if (!isWearingEndermanHead(player)) return;

        // Check cooldown
        if (mobHeads.isOnCooldown(player.getUniqueId(), "ENDERMAN")) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "ENDERMAN");
            player.sendMessage(ChatColor.RED + "⏰ Enderman teleport ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Handle Enderman Head sneak behavior
        handleEndermanHeadSneak(player);
    }

    private void handleEndermanHeadSneak(Player player) {
        // Get target block - a null transparent set treats only air as see-through
        Block targetBlock = player.getTargetBlock(null, MAX_TELEPORT_DISTANCE);

        // When nothing solid lies within 50 blocks the ray ends on an air block, which is caught
        // here; a CAVE_AIR or VOID_AIR target is not Material.AIR and is rejected by UNSAFE_BLOCKS
        // further down instead.
        if (targetBlock == null || targetBlock.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "You must look at a valid block to teleport!");
            return;
        }

        // Calculate teleport location (on top of the block)
        Location targetLoc = targetBlock.getLocation().add(0.5, 1, 0.5);
        targetLoc.setPitch(player.getLocation().getPitch());
        targetLoc.setYaw(player.getLocation().getYaw());

        // Check if we can safely teleport
        Block headBlock = targetLoc.getBlock();
        Block upperBlock = headBlock.getRelative(BlockFace.UP);

        // headBlock is the block the feet will occupy and upperBlock the one at head height; both
        // must be air so the player is not placed inside a block.
        if (!headBlock.getType().isAir() || !upperBlock.getType().isAir()) {
            player.sendMessage(ChatColor.RED + "Not enough space to teleport!");
            return;
        }

        // Check for unsafe blocks under the feet
        if (UNSAFE_BLOCKS.contains(targetBlock.getType())) {
            player.sendMessage(ChatColor.RED + "Unsafe teleport location!");
            return;
        }

        // Play teleport effects
        Location originalLoc = player.getLocation();
        // The arrival sound is played at the target before the teleport, so it is heard at both
        // ends.
        player.getWorld().playSound(originalLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        player.getWorld().playSound(targetLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);

        // Spawn particles at original location
        player.getWorld().spawnParticle(Particle.PORTAL, originalLoc.clone().add(0, 1, 0), 40, 0.5, 1, 0.5, 0.1);
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, originalLoc.clone().add(0, 1, 0), 40, 0.5, 1, 0.5, 0.1);

        // Teleport the player
        player.teleport(targetLoc);

        // Spawn particles at target location
        player.getWorld().spawnParticle(Particle.PORTAL, targetLoc.clone().add(0, 1, 0), 40, 0.5, 1, 0.5, 0.1);
        player.getWorld().spawnParticle(Particle.REVERSE_PORTAL, targetLoc.clone().add(0, 1, 0), 40, 0.5, 1, 0.5, 0.1);
        player.getWorld().playSound(targetLoc, Sound.ENTITY_ENDERMAN_AMBIENT, 0.5f, 1.0f);

        player.sendMessage(ChatColor.DARK_PURPLE + "You teleported to the target location!");
        // Set last, so every refused attempt above leaves the player free to sneak and try again
        // at once.
        mobHeads.setPlayerCooldown(player.getUniqueId(), "ENDERMAN");
    }

    public static ItemStack createEndermanHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_PURPLE + "Enderman Head");
        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "Sneak to teleport",
            ChatColor.GRAY + "Look at a block within 50 blocks",
            ChatColor.GRAY + "Safe teleportation with particles",
            "",
            ChatColor.DARK_PURPLE + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }

    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {
    }
}
