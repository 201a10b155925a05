/*
 * Crafts a frog head from the texture manager through a shaped recipe, and can unregister it by
 * key. The constructor registers immediately. registerRecipe first clears the key so it can be
 * re-run, and a null head aborts with a warning.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class FrogRecipe {

    private final RxHeadSteal plugin;

    public FrogRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack frogHead = plugin.getTextureManager().createHead("FROG");
        if (frogHead == null) {
            plugin.getLogger().warning("[FrogRecipe] Could not create frog head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "frog_head_recipe");

        // Remove previous recipe to avoid duplicates
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, frogHead);
        // Frogspawn goes in the centre, with diamond blocks at the corners and netherite ingots on
        // every edge through 'B' and 'N'.
        recipe.shape("DBD", "NFN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('F', Material.FROGSPAWN);

        // A false return is logged as a warning; an exception here is not caught, so it would
        // leave registerRecipe and, on first use, the constructor.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[FrogRecipe] Successfully registered frog head crafting recipe");
        } else {
            plugin.getLogger().warning("[FrogRecipe] Failed to register frog head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "frog_head_recipe");
        try {
            // The key string must match registerRecipe's exactly or the removal finds nothing.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[FrogRecipe] Removed frog head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[FrogRecipe] Failed to remove frog head crafting recipe: " + e.getMessage());
        }
    }
}
