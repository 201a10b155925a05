/*
 * Registers a shaped recipe in which eight player heads surround a dead bush to give the texture
 * manager's HUSK head, and removes it by the same key. The constructor does not register anything,
 * so registerRecipe must be called. If no head item is produced, registration is skipped with a
 * warning.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class HuskRecipe {
    
    private final RxHeadSteal plugin;
    
    public HuskRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }
    
    public void registerRecipe() {
        ItemStack huskHead = plugin.getTextureManager().createHead("HUSK");
        
        if (huskHead == null) {
            plugin.getLogger().warning("Failed to create Husk head for recipe!");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "husk_head_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, huskHead);
        
        recipe.shape("PPP", "PDP", "PPP");
        // MaterialChoice matches on item type only, so any player head can fill the ring.
        recipe.setIngredient('P', new RecipeChoice.MaterialChoice(Material.PLAYER_HEAD));
        recipe.setIngredient('D', Material.DEAD_BUSH);
        
        // An exception from the server while adding is caught and logged here, so an add failure
        // does not propagate to the caller.
        try {
            plugin.getServer().addRecipe(recipe);
            plugin.getLogger().info("Husk Head recipe registered successfully!");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register Husk Head recipe: " + e.getMessage());
        }
    }
    
    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "husk_head_recipe");
        plugin.getServer().removeRecipe(key);
        plugin.getLogger().info("Husk Head recipe unregistered!");
    }
}
