/*
 * Registers a shaped recipe for the texture manager's ILLUSIONER head when constructed, and can
 * remove it by the same key. registerRecipe warns and returns if no head item is made. Otherwise
 * it removes any recipe under illusioner_head_recipe, adds the new one and logs the boolean result
 * from the server. Because of the removal first, calling it more than once leaves a single recipe.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class IllusionerRecipe {
    
    private final RxHeadSteal plugin;
    
    public IllusionerRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack illusionerHead = plugin.getTextureManager().createHead("ILLUSIONER");
        if (illusionerHead == null) {
            plugin.getLogger().warning("[IllusionerRecipe] Could not create illusioner head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "illusioner_head_recipe");
        try { Bukkit.removeRecipe(key); } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, illusionerHead);
        
        recipe.shape("DBD", "NMN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        // B and N name the same netherite ingot, so the four edge cells all need netherite. A mace
        // goes in the centre and diamond blocks in the corners.
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('M', Material.MACE);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[IllusionerRecipe] Successfully registered illusioner head crafting recipe");
        } else {
            plugin.getLogger().warning("[IllusionerRecipe] Failed to register illusioner head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "illusioner_head_recipe");
        // Errors from removal are caught and logged as a warning, so unregistering does not throw.
        try { 
            Bukkit.removeRecipe(key); 
            plugin.getLogger().info("[IllusionerRecipe] Removed illusioner head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[IllusionerRecipe] Failed to remove illusioner head crafting recipe: " + e.getMessage());
        }
    }
}
