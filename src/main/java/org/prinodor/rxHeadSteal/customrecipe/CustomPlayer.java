/*
 * Registers a crafting recipe for a player head marked as a revival head. The result carries a
 * byte flag of 1 in its persistent data under this plugin's "revival_head" key, plus a name and
 * lore telling the player to rename it in an anvil to a banned player's name. The constructor only
 * stores the plugin; registerRecipe removes any recipe under the same key and then adds the new
 * one.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class CustomPlayer {

    private final RxHeadSteal plugin;

    /**
     * Public and static, so the marker's key name is reachable without an instance.
     */
    public static final String REVIVAL_KEY = "revival_head";

    public CustomPlayer(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void registerRecipe() {
        ItemStack result = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = result.getItemMeta();
        // Without meta the recipe still registers, but its result is a plain head with no marker,
        // name or lore.
        if (meta != null) {
            meta.setDisplayName("§eRename to Target Player Name");
            meta.getPersistentDataContainer().set(
                    new NamespacedKey(plugin, REVIVAL_KEY),
                    PersistentDataType.BYTE,
                    (byte) 1
            );
            meta.setLore(Arrays.asList(
                    "§7Craft this head, rename it in an anvil",
                    "§7to the exact player name you want to revive",
                    "§8Place it to revive that banned player"
            ));
            result.setItemMeta(meta);
        }

        NamespacedKey key = new NamespacedKey(plugin, "custom_revival_head");
        
        try {
            Bukkit.removeRecipe(key);
        } catch (Throwable ignored) {
            // Failures removing a previous registration are ignored
        }
        
        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Diamond blocks fill the corners, netherite ingots the four edges and a totem of undying
        // the centre, so one craft uses 4 + 4 + 1 items.
        recipe.shape("DND", "NTN", "DND");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('T', Material.TOTEM_OF_UNDYING);

        // The boolean result of addRecipe is not checked, so this method gives no sign of whether
        // registration succeeded.
        Bukkit.addRecipe(recipe);
    }
}
