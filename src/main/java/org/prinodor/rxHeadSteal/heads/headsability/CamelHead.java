/*
 * Lets a player wearing a yellow-named head leap forward on each jump and ignores their fall
 * damage. The move handler detects the take-off and checks the shared MobHeads "CAMEL" cooldown.
 * It then sets the player's velocity and marks them in jumped, so one airtime gives at most one
 * leap. Landing, quitting, a hotbar change or a delayed inventory check clears the mark.
 * createCamelHeadItem builds a head whose name matches the check.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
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
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class CamelHead implements Listener {

    private final String CAMEL_HEAD_NAME = ChatColor.YELLOW + "Camel Head";

    /**
     * Players who have already leapt during the current airtime; an entry blocks a second leap
     * until they are on the ground again.
     */
    private final Set<UUID> jumped = new HashSet<>();

    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public CamelHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        // Cooldowns go through the MobHeads returned by plugin.getMobHeads().
        this.mobHeads = plugin.getMobHeads();
    }

    private boolean isWearingCamelHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();

        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;

            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

            // Compared with its colour, the yellow name that textures.yml and createCamelHeadItem
            // set; an anvil rename cannot type colour codes.
            return displayName.equals(CAMEL_HEAD_NAME);
        }
        return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (!isWearingCamelHead(player)) {
            jumped.remove(player.getUniqueId());
            return;
        }

        // Take-off test: the previous position must sit at a whole-number height and the move must
        // go upward. From 64.0 to 64.42 passes; from 64.5, the top of a slab, fails because 64.5 %
        // 1 is 0.5.
        boolean wasOnGround = event.getFrom().getY() % 1 == 0 && event.getFrom().getY() < event.getTo().getY();
        boolean isNowInAir = !player.isOnGround();

        if (wasOnGround && isNowInAir && !jumped.contains(player.getUniqueId())) {
            UUID uuid = player.getUniqueId();

            // === Check cooldown
            if (mobHeads.isOnCooldown(uuid, "CAMEL")) {
                // On cooldown the ordinary jump still happens; no mark is set and the method
                // returns before the landing check.
                long remaining = mobHeads.getRemainingCooldown(uuid, "CAMEL");
                player.sendMessage(ChatColor.RED + "\u23f0 Camel leap ability is on cooldown! Please wait " + remaining + " seconds.");
                return;
            }
            // The look direction is flattened, scaled to 1.5 horizontally, and then given a fixed
            // upward 1.0. Facing straight along +X gives a velocity of (1.5, 1.0, 0).
            Vector direction = player.getLocation().getDirection().setY(0).normalize().multiply(1.5).setY(1.0);
            player.setVelocity(direction);
            player.sendMessage(ChatColor.GOLD + "Camel leap! You jumped far ahead.");
            jumped.add(player.getUniqueId());
            mobHeads.setPlayerCooldown(uuid, "CAMEL");
        }

        // Clearing the mark on landing lets the next jump leap again.
        if (player.isOnGround()) {
            jumped.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();

        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;

        // Fall damage is cancelled whenever the head is worn, whether or not a leap happened or
        // the cooldown is running.
        if (isWearingCamelHead(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        jumped.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (!isWearingCamelHead(player)) {
            jumped.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();

        // One tick later, so the helmet slot reflects the finished click.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!isWearingCamelHead(player)) {
                jumped.remove(player.getUniqueId());
            }
        }, 1L);
    }

    /**
     * The display name must equal CAMEL_HEAD_NAME exactly for the move and damage handlers to
     * recognise the item; the lore is descriptive only.
     */
    public static ItemStack createCamelHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        meta.setDisplayName(ChatColor.YELLOW + "Camel Head");

        List<String> lore = Arrays.asList(
                ChatColor.GRAY + "Leap forward when jumping",
                ChatColor.GRAY + "No fall damage",
                ChatColor.GRAY + "Desert mobility",
                "",
                ChatColor.YELLOW + "Rare Head Ability"
        );
        meta.setLore(lore);

        head.setItemMeta(meta);
        return head;
    }

    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {

    }

}
