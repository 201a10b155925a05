/*
 * Registers a shaped crafting recipe producing the cat head from the plugin's texture manager, and
 * does so when the object is constructed. Before adding, registerRecipe removes any recipe under
 * the same key, so repeated calls replace the registration. unregisterRecipe removes it by that
 * key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class CatRecipe {

    private final RxHeadSteal plugin;

    public CatRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack catHead = plugin.getTextureManager().createHead("CAT");

        // Exiting here skips the removal below, leaving any earlier recipe under this key
        // registered.
        if (catHead == null) {
            plugin.getLogger().warning("[CatRecipe] Could not create cat head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "cat_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, catHead);
        // Corners take diamond blocks, every edge slot a netherite ingot (B and N map to the same
        // material) and the centre a piece of string, so one craft uses 4 + 4 + 1 items.
        recipe.shape("DBD", "NSN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('S', Material.STRING);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[CatRecipe] Successfully registered cat head crafting recipe");
        } else {
            plugin.getLogger().warning("[CatRecipe] Failed to register cat head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "cat_head_recipe");

        try {
            // Success is logged whenever no exception is thrown, since the boolean from
            // removeRecipe is not checked.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[CatRecipe] Removed cat head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[CatRecipe] Failed to remove cat head crafting recipe: " + e.getMessage());
        }
    }
}
