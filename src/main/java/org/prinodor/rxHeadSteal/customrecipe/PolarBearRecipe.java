/*
 * Adds a shaped crafting recipe that yields the polar bear head produced by the plugin's texture
 * manager, and can remove it by key. The constructor registers immediately. registerRecipe clears
 * any recipe already stored under the key before adding its own, so repeated calls leave one
 * recipe in place. unregisterRecipe derives the identical key from the plugin and the fixed name.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class PolarBearRecipe {

    private final RxHeadSteal plugin;

    public PolarBearRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // Create the craftable polar bear head item using the texture manager
        ItemStack polarBearHead = plugin.getTextureManager().createHead("POLAR_BEAR");
        // A missing head aborts registration entirely, leaving any earlier recipe under this key
        // untouched.
        if (polarBearHead == null) {
            plugin.getLogger().warning("[PolarBearRecipe] Could not create polar bear head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "polar_bear_head_recipe");
        
        // Remove existing recipe if it exists
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Recipe might not exist, that's okay
        }

        // Create shaped recipe
        ShapedRecipe recipe = new ShapedRecipe(key, polarBearHead);
        // Layout: diamond blocks at the corners, netherite ingots along every edge, ice in the
        // middle slot; B and N both resolve to netherite.
        recipe.shape("DBD", "NIN", "DBD");
        
        // D = Diamond Block, B = Netherite Ingot, N = Netherite Ingot, I = Ice
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('I', Material.ICE);
        
        // A false return means the server did not accept the recipe, which only produces a warning
        // here.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[PolarBearRecipe] Successfully registered polar bear head crafting recipe");
        } else {
            plugin.getLogger().warning("[PolarBearRecipe] Failed to register polar bear head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "polar_bear_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[PolarBearRecipe] Removed polar bear head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[PolarBearRecipe] Failed to remove polar bear head crafting recipe: " + e.getMessage());
        }
    }
}
