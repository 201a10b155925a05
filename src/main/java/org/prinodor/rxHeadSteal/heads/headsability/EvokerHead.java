package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Listener that casts a line of Evoker Fangs when the wearer starts sneaking, and makes fangs
 * owned by a wearer deal a fixed 16 damage.
 */
public class EvokerHead implements Listener {

    private static final String EVOKER_HEAD_NAME = "§5§lEvoker Head";
    /**
     * Counted in hearts; onFangDamage doubles it to health points, so 8 hearts becomes 16.
     */
    private static final double DAMAGE_HEARTS = 8.0; // 8 hearts

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public EvokerHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }

    private boolean isWearingEvokerHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        // Compared with its colour codes, as textures.yml names the head; an anvil rename cannot
        // type them.
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(EVOKER_HEAD_NAME);
    }

    @EventHandler
    public void onToggleSneak(PlayerToggleSneakEvent event) {
        // Only act when the player actually starts sneaking
        if (!event.isSneaking()) return;

        Player player = event.getPlayer();

        if (!isWearingEvokerHead(player)) return;

        UUID playerId = player.getUniqueId();
        if (mobHeads.isOnCooldown(playerId, "EVOKER")) {
            long remaining = mobHeads.getRemainingCooldown(playerId, "EVOKER");
            player.sendMessage(ChatColor.RED + "⏰ Evoker ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }

        // Cast a line of Evoker Fangs
        castEvokerFangs(player);
        // The cooldown starts even if no fang found ground and none spawned.
        mobHeads.setPlayerCooldown(playerId, "EVOKER");
    }

    private void castEvokerFangs(Player player) {
        World world = player.getWorld();
        Location origin = player.getLocation();

        // The pitch is kept, so looking steeply up or down shortens the line across the ground or
        // pushes it into the air, where findGroundAbove may find nothing.
        Vector dir = origin.getDirection().normalize(); // full 3D direction vector
        // For visual effect center, spawn particles at chest level
        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1f);
        world.spawnParticle(Particle.WITCH, player.getLocation().add(0, 1, 0), 20, 0.4, 0.4, 0.4, 0.01);

        // Cast a line of 10 Evoker Fangs starting in front of the player in the full 3D look direction.
        double maxDistance = 10.0; // furthest fang distance in blocks
        double spacing = 1.0;      // distance between fangs (blocks)
        double startDistance = 0.5; // small offset so fangs don't spawn inside player's face

        // d takes 0.5, 1.5 … 9.5, so 10 fangs; 10.5 goes past maxDistance.
        for (double d = startDistance; d <= maxDistance; d += spacing) {
            Location step = origin.clone().add(dir.clone().multiply(d));

            // Place fangs just above the nearest solid ground
            Location ground = findGroundAbove(step);
            if (ground != null) {
                EvokerFangs fangs = (EvokerFangs) world.spawnEntity(ground, EntityType.EVOKER_FANGS);
                // A NoSuchMethodError is caught so the fangs still spawn on APIs without setOwner;
                // they then have no owner and onFangDamage leaves their damage alone.
                try {
                    fangs.setOwner(player);
                } catch (NoSuchMethodError ignored) {
                    // Owner cannot be set in this API version
                }
            }
        }
    }

    /**
     * Scans down 8 blocks, starting at most 2 above base and capped at maxHeight - 2, for a solid
     * block; returns a spot 1.01 above it keeping base's X, Z and facing, or null if none is
     * found.
     */
    private Location findGroundAbove(Location base) {
        World world = base.getWorld();
        if (world == null) return null;

        Location check = base.clone();
        check.setY(Math.min(world.getMaxHeight() - 2, base.getY() + 2));
        for (int i = 0; i < 8; i++) {
            Location below = check.clone().add(0, -1, 0);
            if (below.getBlock().getType().isSolid()) {
                // The 0.01 lift keeps the fangs just above the block surface.
                return new Location(world, base.getX(), below.getY() + 1.01, base.getZ(), base.getYaw(), base.getPitch());
            }
            check.subtract(0, 1, 0);
        }
        return null;
    }

    @EventHandler(ignoreCancelled = true)
    public void onFangDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof EvokerFangs)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;

        EvokerFangs fangs = (EvokerFangs) event.getDamager();
        LivingEntity victim = (LivingEntity) event.getEntity();

        Player owner = null;
        try {
            // Some API versions have getOwner(); guard usage
            if (fangs.getOwner() instanceof Player) owner = (Player) fangs.getOwner();
        } catch (NoSuchMethodError ignored) {}

        // Fangs with no player owner, such as an Evoker's own, keep their normal damage.
        if (owner == null) return;
        // The owner has to still be wearing the head when the bite lands, not just when it was
        // cast.
        if (!isWearingEvokerHead(owner)) return;
        // Fangs never hurt their caster.
        if (victim.equals(owner)) return;

        event.setDamage(DAMAGE_HEARTS * 2.0);
    }
}
