/*
 * Adds the slime head crafting recipe to the server and takes it off again, using the head that
 * the texture manager creates for "SLIME". Creating the object registers the recipe immediately.
 * Both registerRecipe and unregisterRecipe address the recipe through the key slime_head_recipe in
 * this plugin's namespace, so the two must stay in step.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class SlimeRecipe {
    
    private final RxHeadSteal plugin;
    
    public SlimeRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }
    
    public void registerRecipe() {
        ItemStack slimeHead = plugin.getTextureManager().createHead("SLIME");
        // Without a head there is nothing to use as the result, so the method returns before the
        // key is even built.
        if (slimeHead == null) {
            plugin.getLogger().warning("[SlimeRecipe] Could not create slime head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "slime_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Ignored; registration continues
        }
        
        ShapedRecipe recipe = new ShapedRecipe(key, slimeHead);
        
        // With B and N both set to netherite ingot, the pattern reads diamond block corners, ingot
        // edges and a slime ball in the middle.
        recipe.shape("DBD", "NSN", "DBD");
        
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('S', Material.SLIME_BALL);
        
        // addRecipe reports failure as false, which is logged as a warning, and nothing is
        // retried.
        boolean success = Bukkit.addRecipe(recipe);
        
        if (success) {
            plugin.getLogger().info("[SlimeRecipe] Successfully registered slime head crafting recipe");
        } else {
            plugin.getLogger().warning("[SlimeRecipe] Failed to register slime head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "slime_head_recipe");
        
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[SlimeRecipe] Removed slime head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[SlimeRecipe] Failed to remove slime head crafting recipe: " + e.getMessage());
        }
    }
}
