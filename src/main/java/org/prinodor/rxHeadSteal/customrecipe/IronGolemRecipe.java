/*
 * Registers a shaped recipe for the texture manager's IRON_GOLEM head when constructed, and can
 * remove it by the same key. If no head item is made, registerRecipe warns and returns. Otherwise
 * it clears any recipe under iron_golem_head_recipe, adds the new one and logs whether the server
 * accepted it. Because of the removal first, calling it again swaps the recipe in place.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class IronGolemRecipe {
    
    private final RxHeadSteal plugin;
    
    public IronGolemRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack ironGolemHead = plugin.getTextureManager().createHead("IRON_GOLEM");
        if (ironGolemHead == null) {
            plugin.getLogger().warning("[IronGolemRecipe] Could not create iron golem head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "iron_golem_head_recipe");
        try { Bukkit.removeRecipe(key); } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, ironGolemHead);
        
        recipe.shape("DBD", "NIN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        // Both B and N are netherite ingots, so all four edge cells take netherite. An iron ingot
        // goes in the centre and diamond blocks in the corners.
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('I', Material.IRON_INGOT);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[IronGolemRecipe] Successfully registered iron golem head crafting recipe");
        } else {
            plugin.getLogger().warning("[IronGolemRecipe] Failed to register iron golem head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "iron_golem_head_recipe");
        // A removal failure is reported as a warning and not thrown on.
        try { 
            Bukkit.removeRecipe(key); 
            plugin.getLogger().info("[IronGolemRecipe] Removed iron golem head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[IronGolemRecipe] Failed to remove iron golem head crafting recipe: " + e.getMessage());
        }
    }
}
