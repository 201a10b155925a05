/*
 * Registers a shaped crafting recipe that yields the skeleton head built by the plugin's texture
 * manager, and can remove it again. The constructor registers at once. registerRecipe may be
 * called again because it first clears its key, and unregisterRecipe removes by the same
 * plugin-namespaced key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class SkeletonRecipe {
    
    private final RxHeadSteal plugin;
    
    public SkeletonRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }
    
    public void registerRecipe() {

        ItemStack skeletonHead = plugin.getTextureManager().createHead("SKELETON");
        // A null head stops registration before any key is touched, leaving only a warning.
        if (skeletonHead == null) {
            plugin.getLogger().warning("[SkeletonRecipe] Could not create skeleton head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "skeleton_head_recipe");
        
        // Removing first lets a repeat call replace the earlier recipe rather than collide with
        // the same key.
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Ignored; registration continues
        }
        
        ShapedRecipe recipe = new ShapedRecipe(key, skeletonHead);
        
        // B and N are both netherite ingots, so one head costs 4 diamond blocks in the corners, 4
        // ingots on the edges and 1 arrow in the centre.
        recipe.shape("DBD", "NAN", "DBD");
        
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('A', Material.ARROW);
        
        boolean success = Bukkit.addRecipe(recipe);
        
        if (success) {
            plugin.getLogger().info("[SkeletonRecipe] Successfully registered skeleton head crafting recipe");
        } else {
            plugin.getLogger().warning("[SkeletonRecipe] Failed to register skeleton head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "skeleton_head_recipe");
        
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[SkeletonRecipe] Removed skeleton head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[SkeletonRecipe] Failed to remove skeleton head crafting recipe: " + e.getMessage());
        }
    }
}
