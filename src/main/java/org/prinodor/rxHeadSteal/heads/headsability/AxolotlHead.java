package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class AxolotlHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    public AxolotlHead(Plugin plugin, MobHeads mobHeads) {
        this.plugin = (RxHeadSteal) plugin;
        this.mobHeads = mobHeads;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (isWearingAxolotlHead(player)) {
            // Apply the buffs for the Axolotl Head; Regeneration only once it has run out, since
            // renewing it on every move would keep it from ever reaching its healing tick
            if (!player.hasPotionEffect(PotionEffectType.REGENERATION)) {
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 0, true, false));
            }
            player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 60, 0, true, false));

            // When the player stands in water, lift them to walk on its surface (sneak to dive)
            if (player.getLocation().getBlock().getType() == Material.WATER && !player.isSneaking()) {
                player.setVelocity(player.getVelocity().setY(0.1));
            }
        } else {
            // Check if player is still wearing head at all
            checkHeadStatus(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        checkHeadStatus(player);
    }

    /**
     * Regeneration and water breathing that the head gave are removed as long as it is not worn;
     * those from potions, beacons or other heads stay.
     */
    private void checkHeadStatus(Player player) {
        if (!isWearingAxolotlHead(player)) {
            // Remove the effects when not wearing the head
            removeHeadEffect(player, PotionEffectType.REGENERATION);
            removeHeadEffect(player, PotionEffectType.WATER_BREATHING);
        }
    }

    /**
     * The head's effects are the only ones with at most 60 ticks left and no icon (a PotionEffect
     * made without particles and without an icon argument shows none).
     */
    private void removeHeadEffect(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        if (effect != null && effect.getDuration() <= 60 && !effect.hasIcon()) {
            player.removePotionEffect(type);
        }
    }

    /**
     * An exact, case-sensitive match on the coloured name, so the string here must stay identical
     * to the one set in createAxolotlHeadItem.
     */
    public static boolean isWearingAxolotlHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            ItemMeta meta = helmet.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                return meta.getDisplayName().equals("§d§lAxolotl Head");
            }
        }
        return false;
    }

    public static ItemStack createAxolotlHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // If the item has no meta, the head is returned without a name and will not count as an
        // Axolotl Head.
        if (meta != null) {
            meta.setDisplayName("§d§lAxolotl Head");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Axolotl Head Ability:",
                    ChatColor.YELLOW + "• Walk on water",
                    ChatColor.YELLOW + "• Regeneration effect",
                    ChatColor.YELLOW + "• Water breathing",
                    ChatColor.GRAY + "RARE"
            ));
            head.setItemMeta(meta);
        }

        return head;
    }
}
