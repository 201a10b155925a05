/*
 * Builds a named player head carrying lore about its ability and registers a shaped recipe for it
 * under key "shulker_head". No texture manager is used; the result is a plain player head with a
 * display name and lore. Registration happens only when registerRecipe is called, never in the
 * constructor.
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

public class ShulkerRecipe {

    private final RxHeadSteal plugin;

    public ShulkerRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("deprecation")
    public void registerRecipe() {
        // Create the custom head item
        ItemStack shulkerHead = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = shulkerHead.getItemMeta();
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Shulker Head");
        // Blank strings in the lore list appear as empty lines separating the groups of tooltip
        // text.
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Shulker Bullet Launcher", ChatColor.GRAY + "Shoots shulker bullets when sneaking", "", ChatColor.YELLOW + "Shift to shoot shulker bullet", ChatColor.YELLOW + "5 second cooldown", "", ChatColor.RED + "Bullets give 10 seconds levitation"));
        shulkerHead.setItemMeta(meta);

        // Define the recipe
        NamespacedKey key = new NamespacedKey(plugin, "shulker_head");
        ShapedRecipe recipe = new ShapedRecipe(key, shulkerHead);
        // Purple wool fills the eight outer slots around a shulker shell in the centre.
        recipe.shape("PPP", "PSP", "PPP");
        recipe.setIngredient('P', Material.PURPLE_WOOL);
        recipe.setIngredient('S', Material.SHULKER_SHELL);

        // Register the recipe
        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("Shulker Head recipe registered!");
    }
}
