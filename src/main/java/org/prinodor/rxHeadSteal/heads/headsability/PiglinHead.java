/*
 * Turns a worn Piglin Head into a portable barter: each time the wearer starts sneaking with gold
 * ingots in the main hand, one ingot is taken and one randomly chosen item from barteringItems is
 * added to the inventory, followed by a chat message and the piglin admiring sound.
 * isWearingPiglinHead recognises the head by the exact colour-coded display name that
 * createPiglinHeadItem sets, and is static so it can be called without a listener instance.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class PiglinHead implements Listener {
    /**
     * Shared by all trades; each pick is uniform over the 14 entries, so any one item has a 1 in
     * 14 chance.
     */
    private final Random random = new Random();

    // Random piglin-bartering items
    private final List<Material> barteringItems = Arrays.asList(
            Material.ENDER_PEARL,
            Material.STRING,
            Material.FIRE_CHARGE,
            Material.IRON_NUGGET,
            Material.SPECTRAL_ARROW,
            Material.OBSIDIAN,
            Material.CRYING_OBSIDIAN,
            Material.POTION,
            Material.QUARTZ,
            Material.SOUL_SAND,
            Material.NETHER_BRICK,
            Material.LEATHER,
            Material.GRAVEL,
            Material.BLACKSTONE
    );

    /**
     * Keeps nothing from its arguments; trading needs no plugin or cooldown state.
     */
    public PiglinHead(RxHeadSteal rxHeadSteal, MobHeads mobHeads) {
    }

    // Handle Player Sneaking to Trade
    @EventHandler
    public void onSneakGoldTrade(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();

        // If player is not sneaking
        if (!event.isSneaking()) {
            return;
        }

        // If player is not wearing piglin head, break off
        if (!isWearingPiglinHead(player)) return;

        // Check if the player is holding a gold ingot
        ItemStack handItem = player.getInventory().getItemInMainHand();
        if (handItem == null || handItem.getType() != Material.GOLD_INGOT) {
            return;
        }

        // Remove one gold from player's hand
        handItem.setAmount(handItem.getAmount() - 1);
        // A stack of exactly one drops to 0 and the main-hand slot is emptied.
        if (handItem.getAmount() <= 0) {
            player.getInventory().setItemInMainHand(null);
        }

        // Give random item
        Material reward = barteringItems.get(random.nextInt(barteringItems.size()));
        ItemStack rewardItem = new ItemStack(reward, 1);
        if (reward == Material.POTION) {
            rewardItem = new ItemStack(Material.POTION);
            rewardItem.setAmount(1);
        }
        // After the reward is added, the message turns its enum name into words, e.g.
        // CRYING_OBSIDIAN becomes crying obsidian.
        player.getInventory().addItem(rewardItem);

        // Feedback
        player.sendMessage("§6[Piglin Trading] §fYou traded your gold for §e" + reward.name().replace('_', ' ').toLowerCase());

        // Cool Sound Effect
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PIGLIN_ADMIRING_ITEM, 1.0f, 1.0f);
    }

    // Helper method to check if player is wearing Piglin head
    public static boolean isWearingPiglinHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            ItemMeta meta = helmet.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                // Colour codes must match too: the string compared is the same one
                // createPiglinHeadItem applies.
                return meta.getDisplayName().equals("§6§lPiglin Head");
            }

        }
        return false;
    }

    // Method to create the Piglin head item
    public static ItemStack createPiglinHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // Name and lore are set only when meta exists; otherwise a plain head with no custom name
        // is returned.
        if (meta != null) {
            meta.setDisplayName("§6§lPiglin Head");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Piglin Head Ability:",
                    ChatColor.YELLOW + "• Sneak with gold ingot to barter",
                    ChatColor.YELLOW + "• Get random piglin trading items",
                    ChatColor.GRAY + "Piglins love gold!"
            ));
            head.setItemMeta(meta);
        }
        return head;
    }
}
