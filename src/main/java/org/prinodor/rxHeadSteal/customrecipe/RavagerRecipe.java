/*
 * Adds a shaped crafting recipe yielding the ravager head made by the plugin's texture manager,
 * and can unregister it. The constructor performs registration straight away. Both registerRecipe
 * and unregisterRecipe build the key from the plugin and one fixed name, and registration clears
 * that key before adding, so calling it twice leaves a single recipe.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class RavagerRecipe {

    private final RxHeadSteal plugin;

    public RavagerRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // Create the craftable ravager head item using the texture manager
        ItemStack ravagerHead = plugin.getTextureManager().createHead("RAVAGER");
        // When no head can be built, the method returns without adding a recipe or clearing the
        // old one.
        if (ravagerHead == null) {
            plugin.getLogger().warning("[RavagerRecipe] Could not create ravager head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "ravager_head_recipe");
        
        // Remove existing recipe if it exists
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Recipe might not exist, that's okay
        }

        // Create shaped recipe
        ShapedRecipe recipe = new ShapedRecipe(key, ravagerHead);
        // Diamond blocks occupy the corners, netherite ingots every edge, and a saddle the centre;
        // B and N both resolve to netherite ingots.
        recipe.shape("DBD", "NSN", "DBD");
        
        // D = Diamond Block, B = Netherite Ingot, N = Netherite Ingot, S = Saddle
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('S', Material.SADDLE);
        
        // A rejected recipe shows up only as a false return, which is logged as a warning.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[RavagerRecipe] Successfully registered ravager head crafting recipe");
        } else {
            plugin.getLogger().warning("[RavagerRecipe] Failed to register ravager head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "ravager_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[RavagerRecipe] Removed ravager head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[RavagerRecipe] Failed to remove ravager head crafting recipe: " + e.getMessage());
        }
    }
}
