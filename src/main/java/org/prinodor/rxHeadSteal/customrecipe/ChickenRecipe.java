/*
 * Builds a shaped crafting recipe for the chicken head from the plugin's texture manager and
 * registers it straight from the constructor. registerRecipe first removes any recipe already
 * under this key, so it can be called again to replace the registration. unregisterRecipe removes
 * the recipe through the same key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class ChickenRecipe {

    private final RxHeadSteal plugin;

    public ChickenRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack chickenHead = plugin.getTextureManager().createHead("CHICKEN");

        // Since this return comes before the removal step, a recipe registered earlier under this
        // key stays active.
        if (chickenHead == null) {
            plugin.getLogger().warning("[ChickenRecipe] Could not create chicken head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "chicken_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, chickenHead);
        // The layout is diamond blocks in the corners, netherite ingots on all four edges (B and N
        // are one material) and a feather in the centre, so one craft takes 4 + 4 + 1 items.
        recipe.shape("DBD", "NFN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('F', Material.FEATHER);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[ChickenRecipe] Successfully registered chicken head crafting recipe");
        } else {
            plugin.getLogger().warning("[ChickenRecipe] Failed to register chicken head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "chicken_head_recipe");

        try {
            // The boolean returned by removeRecipe is discarded, so the info line is written
            // whenever the call does not throw, even if nothing matched the key.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[ChickenRecipe] Removed chicken head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[ChickenRecipe] Failed to remove chicken head crafting recipe: " + e.getMessage());
        }
    }
}
