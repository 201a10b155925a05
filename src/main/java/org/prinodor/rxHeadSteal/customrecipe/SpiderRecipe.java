/*
 * Adds and removes the spider head crafting recipe, with the head supplied by the texture manager
 * for "SPIDER". The constructor registers right away. The key spider_head_recipe under this
 * plugin's namespace ties registerRecipe and unregisterRecipe together, so renaming it in one
 * place would leave the other addressing a different recipe.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class SpiderRecipe {
    
    private final RxHeadSteal plugin;
    
    public SpiderRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }
    
    public void registerRecipe() {

        ItemStack spiderHead = plugin.getTextureManager().createHead("SPIDER");
        if (spiderHead == null) {
            plugin.getLogger().warning("[SpiderRecipe] Could not create spider head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "spider_head_recipe");
        
        // Dropping any recipe under the key first keeps a second registration from clashing with
        // the first, and any exception here is ignored.
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Ignored; registration continues
        }
        
        ShapedRecipe recipe = new ShapedRecipe(key, spiderHead);
        
        // The layout is diamond blocks at the corners, netherite ingots (both B and N) along the
        // edges and a spider eye at the centre.
        recipe.shape("DBD", "NEN", "DBD");
        
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('E', Material.SPIDER_EYE);
        
        boolean success = Bukkit.addRecipe(recipe);
        
        // The boolean from addRecipe decides only which log line appears, and nothing is retried.
        if (success) {
            plugin.getLogger().info("[SpiderRecipe] Successfully registered spider head crafting recipe");
        } else {
            plugin.getLogger().warning("[SpiderRecipe] Failed to register spider head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "spider_head_recipe");
        
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[SpiderRecipe] Removed spider head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[SpiderRecipe] Failed to remove spider head crafting recipe: " + e.getMessage());
        }
    }
}
