/*
 * Creates a shaped crafting recipe for the blaze head supplied by the plugin's texture manager and
 * registers it from the constructor. registerRecipe clears any recipe under the same key before
 * adding, so running it again swaps in a fresh registration. unregisterRecipe removes the recipe
 * by that key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class BlazeRecipe {

    private final RxHeadSteal plugin;

    public BlazeRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack blazeHead = plugin.getTextureManager().createHead("BLAZE");

        // Returning before the removal step keeps any recipe already registered under this key.
        if (blazeHead == null) {
            plugin.getLogger().warning("[BlazeRecipe] Could not create blaze head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "blaze_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, blazeHead);
        // The grid puts diamond blocks in the corners, netherite ingots on every edge slot (both B
        // and N) and a blaze rod in the centre, so one craft uses 4 + 4 + 1 items.
        recipe.shape("DBD", "NRN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('R', Material.BLAZE_ROD);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[BlazeRecipe] Successfully registered blaze head crafting recipe");
        } else {
            plugin.getLogger().warning("[BlazeRecipe] Failed to register blaze head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "blaze_head_recipe");

        try {
            // The result of removeRecipe is ignored, so the info line appears whenever no
            // exception occurs, whether or not a recipe was removed.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[BlazeRecipe] Removed blaze head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[BlazeRecipe] Failed to remove blaze head crafting recipe: " + e.getMessage());
        }
    }
}
