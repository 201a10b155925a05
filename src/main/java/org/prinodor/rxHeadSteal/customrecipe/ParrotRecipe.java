/*
 * Registers a shaped recipe for the texture manager's PARROT head when constructed, and can remove
 * it by the same key. If no head item is produced, registerRecipe warns and stops. Otherwise it
 * removes any recipe under parrot_head_recipe, adds the new one and logs the boolean result from
 * the server, so calling it again replaces the recipe.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class ParrotRecipe {
    
    private final RxHeadSteal plugin;
    
    public ParrotRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack parrotHead = plugin.getTextureManager().createHead("PARROT");
        if (parrotHead == null) {
            plugin.getLogger().warning("[ParrotRecipe] Could not create parrot head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "parrot_head_recipe");
        try { Bukkit.removeRecipe(key); } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, parrotHead);
        
        recipe.shape("DBD", "NEN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        // B and N both map to netherite ingots, so the four edge cells all take netherite. Wheat
        // seeds go in the centre and diamond blocks in the corners.
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('E', Material.WHEAT_SEEDS);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[ParrotRecipe] Successfully registered parrot head crafting recipe");
        } else {
            plugin.getLogger().warning("[ParrotRecipe] Failed to register parrot head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "parrot_head_recipe");
        // Removal errors are caught and logged, so unregistering does not throw.
        try { 
            Bukkit.removeRecipe(key); 
            plugin.getLogger().info("[ParrotRecipe] Removed parrot head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[ParrotRecipe] Failed to remove parrot head crafting recipe: " + e.getMessage());
        }
    }
}
