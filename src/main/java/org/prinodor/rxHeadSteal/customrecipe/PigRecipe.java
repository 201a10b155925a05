/*
 * Registers a shaped recipe for the texture manager's PIG head when constructed, and can remove it
 * by the same key. registerRecipe returns with a warning if no head item is made. Otherwise it
 * clears any recipe under pig_head_recipe, adds the new one and logs whether the server accepted
 * it, so a repeated call swaps the recipe rather than adding a second one.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class PigRecipe {
    
    private final RxHeadSteal plugin;
    
    public PigRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack pigHead = plugin.getTextureManager().createHead("PIG");
        if (pigHead == null) {
            plugin.getLogger().warning("[PigRecipe] Could not create pig head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "pig_head_recipe");
        try { Bukkit.removeRecipe(key); } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, pigHead);
        
        recipe.shape("DBD", "NFN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        // B and N are both netherite ingots, so all four edge cells take netherite. A porkchop
        // goes in the centre and diamond blocks in the corners.
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('F', Material.PORKCHOP);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[PigRecipe] Successfully registered pig head crafting recipe");
        } else {
            plugin.getLogger().warning("[PigRecipe] Failed to register pig head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "pig_head_recipe");
        // A removal failure is logged as a warning and not passed on to the caller.
        try { 
            Bukkit.removeRecipe(key); 
            plugin.getLogger().info("[PigRecipe] Removed pig head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[PigRecipe] Failed to remove pig head crafting recipe: " + e.getMessage());
        }
    }
}
