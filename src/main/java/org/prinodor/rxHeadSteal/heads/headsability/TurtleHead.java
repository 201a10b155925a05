/*
 * Turns a helmet named Turtle Head into a shield that hurls back any player who hits the wearer,
 * and into an in-water buff of Regeneration and Water Breathing. The damage handler pushes the
 * attacker away from the victim, and the move handler gives very long effects while the wearer's
 * feet are in water and strips them once they are not. Join, hotbar and inventory events keep
 * wearingTurtleHead in step with the helmet and strip effects on removal; quit and cleanUp strip
 * them too. removeEffects only takes away effects long enough to have come from this head.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class TurtleHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Players seen wearing the head; lets removal strip effects once and tells cleanUp whom to
     * reach.
     */
    private final Set<UUID> wearingTurtleHead = new HashSet<>();

    public TurtleHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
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
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Deferred one tick so the helmet slot already holds the result of the click.
        Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Runs for every quitting player; removeEffects touches only the long head effects, so
        // other players keep their potions.
        removeEffects(player);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Check if a wearer is being hit
        if (!(event.getEntity() instanceof Player)) return;
        Player victim = (Player) event.getEntity();

        // The hit itself is not cancelled, so the victim still takes the damage; and since a
        // projectile is itself the damager, only direct hits by a player trigger the shield.
        if (!isWearingTurtleHead(victim)) return;

        // Check if damage is from a player
        if (!(event.getDamager() instanceof Player)) return;
        Player attacker = (Player) event.getDamager();

        // Create knockback effect; at one spot there is no direction to normalise
        Vector direction = attacker.getLocation().toVector()
                .subtract(victim.getLocation().toVector());
        if (direction.lengthSquared() > 0) {
            direction.normalize();
        }

        // Apply strong knockback: 1.2 blocks a tick back and 0.4 up carry the attacker about 10
        // blocks before ground friction stops him
        direction.multiply(1.2).setY(0.4);
        // setVelocity replaces the attacker's motion rather than adding to it; with both players
        // at one spot the direction stays zero and the push is straight up.
        attacker.setVelocity(direction);

        // Play sound effect
        attacker.getWorld().playSound(
                attacker.getLocation(),
                Sound.ENTITY_TURTLE_SHAMBLE,
                1.0f,
                0.5f
        );

        // Send messages
        attacker.sendMessage(ChatColor.AQUA + "You were repelled by a turtle shield!");
        victim.sendMessage(ChatColor.GREEN + "Turtle shield activated!");
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isWearingTurtleHead(player)) return;

        // Check if player is in water
        if (isInWater(player)) {
            // Apply long-lasting effects while in water
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 999999, 0, true, true));
            // 999999 ticks is about 13.9 hours at 20 ticks a second, far above the 9600-tick limit
            // that removeEffects uses to tell these effects apart from potions.
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 999999, 0, true, true));
        } else {
            // Remove effects when player leaves water
            removeEffects(player);
        }
    }

    private void checkHeadStatus(Player player) {
        if (isWearingTurtleHead(player)) {
            // Repeated adds while worn change nothing, and no message is sent here.
            wearingTurtleHead.add(player.getUniqueId());
        } else if (wearingTurtleHead.contains(player.getUniqueId())) {
            wearingTurtleHead.remove(player.getUniqueId());
            removeEffects(player);
        }
    }

    private boolean isWearingTurtleHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;

        if (!helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        String displayName = meta.hasDisplayName() ?
                meta.getDisplayName() : "";

        // Must match the name createTurtleHeadItem sets, colour code included.
        return displayName.equals(ChatColor.GREEN + "Turtle Head");
    }

    private boolean isInWater(Player player) {
        Material type = player.getLocation().getBlock().getType();
        // Only the block at the feet is checked, and a waterlogged block such as seagrass has its
        // own type, so it does not count as water.
        return type == Material.WATER || type == Material.BUBBLE_COLUMN;
    }

    /**
     * Only the head's effects (999999 ticks) are removed; a Regeneration or Water Breathing potion
     * lasts 8 minutes (9600 ticks) at most and stays.
     */
    private void removeEffects(Player player) {
        for (PotionEffectType type : Arrays.asList(PotionEffectType.REGENERATION, PotionEffectType.WATER_BREATHING)) {
            PotionEffect effect = player.getPotionEffect(type);
            // A Regeneration potion with 9600 ticks left is kept, since 9600 is not above the
            // limit; the head's effect, which starts at 999999, is removed.
            if (effect != null && effect.getDuration() > 9600) {
                player.removePotionEffect(type);
            }
        }
    }

    public void cleanUp() {
        // Iterates over a copy and skips offline players, for whom getPlayer returns null, before
        // clearing the set.
        new ArrayList<>(wearingTurtleHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingTurtleHead.clear();
    }

    public static ItemStack createTurtleHeadItem() {
        // A plain player head with only name and lore; any player head carrying the same coloured
        // name passes the wear check.
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.GREEN + "Turtle Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Turtle Shell Shield",
                "",
                ChatColor.GRAY + "• Attacker is thrown back 10 blocks",
                ChatColor.GRAY + "• Infinite Regeneration & Water Breathing in water",
                ChatColor.GRAY + "• Cannot drown in water",
                "",
                ChatColor.GREEN + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
