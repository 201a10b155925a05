/*
 * Builds a shaped crafting recipe for the camel head from the plugin's texture manager and
 * registers it as part of construction. registerRecipe removes whatever recipe holds the same key
 * before adding, so calling it twice leaves one registration. unregisterRecipe removes the recipe
 * by that key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class CamelRecipe {

    private final RxHeadSteal plugin;

    public CamelRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack camelHead = plugin.getTextureManager().createHead("CAMEL");

        // The early return also skips the removal step, so a previous registration under this key
        // remains.
        if (camelHead == null) {
            plugin.getLogger().warning("[CamelRecipe] Could not create camel head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "camel_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, camelHead);
        // Diamond blocks fill the corners, netherite ingots the four edge slots (B and N both) and
        // sand the centre, so one craft uses 4 + 4 + 1 items.
        recipe.shape("DBD", "NSN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('S', Material.SAND);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[CamelRecipe] Successfully registered camel head crafting recipe");
        } else {
            plugin.getLogger().warning("[CamelRecipe] Failed to register camel head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "camel_head_recipe");

        try {
            // Because the boolean result is unchecked, this logs success whenever no exception is
            // thrown.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[CamelRecipe] Removed camel head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[CamelRecipe] Failed to remove camel head crafting recipe: " + e.getMessage());
        }
    }
}
