/*
 * Builds a shaped recipe for the texture manager's LLAMA head under a key fixed at construction.
 * The constructor does not register anything, so registerRecipe must be called. Diamond blocks
 * fill the corners, netherite ingots the edges and white carpet the centre. If no head item is
 * produced, the method logs a warning and returns.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class LlamaRecipe {
    
    private final RxHeadSteal plugin;
    /**
     * Kept as a field so that each call to registerRecipe reuses the same key.
     */
    private final NamespacedKey recipeKey;
    
    public LlamaRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "llama_head_recipe");
    }

    public void registerRecipe() {
        ItemStack llamaHead = plugin.getTextureManager().createHead("LLAMA");
        if (llamaHead == null) {
            plugin.getLogger().warning("[LlamaRecipe] Could not create Llama head, skipping recipe registration.");
            return;
        }

        ShapedRecipe recipe = new ShapedRecipe(recipeKey, llamaHead);
        
        recipe.shape("DND", "NWN", "DND");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('W', Material.WHITE_CARPET);

        
        // Drops any earlier recipe under this key just before adding, so a second call replaces
        // the recipe rather than clashing with it.
        try { Bukkit.removeRecipe(recipeKey); } catch (Exception ignored) {}

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[LlamaRecipe] Successfully registered Llama Head crafting recipe");
        } else {
            plugin.getLogger().warning("[LlamaRecipe] Failed to register Llama Head crafting recipe");
        }
    }
}
