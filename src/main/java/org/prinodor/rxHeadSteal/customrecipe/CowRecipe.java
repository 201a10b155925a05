/*
 * Defines a shaped recipe that turns leather around a milk bucket into a player head named "Cow
 * Head" with descriptive lore. The constructor only stores the plugin, so the recipe exists only
 * after registerRecipe is called.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class CowRecipe {

    private final RxHeadSteal plugin;

    public CowRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void registerRecipe() {
        // A player head is assumed always to have meta; no null check is made here.
        ItemStack cowHead = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = cowHead.getItemMeta();

        // The name and lore are item text only; nothing in this class applies the effects they
        // describe.
        meta.setDisplayName(ChatColor.GREEN + "Cow Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Passive Milk Shield",
                ChatColor.GRAY + "Removes negative effects every 30 seconds",
                "",
                ChatColor.YELLOW + "Shift to remove all effects instantly",
                ChatColor.YELLOW + "3 second cooldown"
        ));
        cowHead.setItemMeta(meta);

        NamespacedKey key = new NamespacedKey(plugin, "cow_head");
        ShapedRecipe recipe = new ShapedRecipe(key, cowHead);

        // Every slot except the centre is leather, so one craft uses 8 leather and 1 milk bucket.
        recipe.shape("LLL", "LML", "LLL");
        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('M', Material.MILK_BUCKET);

        // The recipe is keyed "cow_head" in this plugin's namespace. The result of addRecipe is
        // not checked, so the info line is logged either way.
        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("Cow Head recipe registered!");
    }
}
