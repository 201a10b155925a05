/*
 * Adds a shaped crafting recipe whose result is the piglin head built by the plugin's texture
 * manager, and can take it off the server again. Constructing the class registers the recipe at
 * once. Both methods rebuild the same namespaced key from the plugin and a fixed name, so
 * unregisterRecipe always targets what registerRecipe added.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class PiglinRecipe {

    private final RxHeadSteal plugin;

    public PiglinRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // Create the craftable piglin head item using the texture manager
        ItemStack piglinHead = plugin.getTextureManager().createHead("PIGLIN");
        // With no result item there is nothing to craft, so the method returns before touching any
        // existing recipe under the key.
        if (piglinHead == null) {
            plugin.getLogger().warning("[PiglinRecipe] Could not create piglin head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "piglin_head_recipe");
        
        // Remove existing recipe if it exists
        try {
            // Clearing the key first lets a second call replace the recipe instead of colliding
            // with the one already registered.
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Recipe might not exist, that's okay
        }

        // Create shaped recipe
        ShapedRecipe recipe = new ShapedRecipe(key, piglinHead);
        // Diamond blocks fill the four corners, netherite ingots all four edges and a gold ingot
        // the centre; B and N map to the same material.
        recipe.shape("DBD", "NGN", "DBD");
        
        // D = Diamond Block, B = Netherite Ingot, N = Netherite Ingot, G = Gold Ingot
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('G', Material.GOLD_INGOT);
        
        // addRecipe reports refusal by returning false, so the outcome is logged rather than
        // thrown.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[PiglinRecipe] Successfully registered piglin head crafting recipe");
        } else {
            plugin.getLogger().warning("[PiglinRecipe] Failed to register piglin head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "piglin_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[PiglinRecipe] Removed piglin head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[PiglinRecipe] Failed to remove piglin head crafting recipe: " + e.getMessage());
        }
    }
}
