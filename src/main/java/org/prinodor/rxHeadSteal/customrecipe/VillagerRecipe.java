/*
 * Registers the villager head crafting recipe, using the head the texture manager makes for
 * "VILLAGER", and can remove it. Constructing the class registers it straight away. Every register
 * and unregister call builds the key villager_head_recipe in this plugin's namespace, and
 * registerRecipe removes any recipe under it before adding the new one.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class VillagerRecipe {
    
    private final RxHeadSteal plugin;
    
    public VillagerRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }
    
    public void registerRecipe() {
        ItemStack villagerHead = plugin.getTextureManager().createHead("VILLAGER");
        // The head has to exist before anything else because it is the recipe's result, so on null
        // the method warns and returns.
        if (villagerHead == null) {
            plugin.getLogger().warning("[VillagerRecipe] Could not create villager head, skipping recipe registration.");
            return;
        }        

        NamespacedKey key = new NamespacedKey(plugin, "villager_head_recipe");
        
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Ignored; registration continues
        }
        
        ShapedRecipe recipe = new ShapedRecipe(key, villagerHead);
        
        // The corners take diamond blocks, the edges netherite ingots (B and N both) and the
        // centre an emerald, which makes 4 + 4 + 1 items.
        recipe.shape("DBD", "NEN", "DBD");
        
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('E', Material.EMERALD);
        
        boolean success = Bukkit.addRecipe(recipe);
        
        if (success) {
            plugin.getLogger().info("[VillagerRecipe] Successfully registered villager head crafting recipe");
        } else {
            plugin.getLogger().warning("[VillagerRecipe] Failed to register villager head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "villager_head_recipe");
        
        // Removal errors are logged with their message and not passed on.
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[VillagerRecipe] Removed villager head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[VillagerRecipe] Failed to remove villager head crafting recipe: " + e.getMessage());
        }
    }
    
}
