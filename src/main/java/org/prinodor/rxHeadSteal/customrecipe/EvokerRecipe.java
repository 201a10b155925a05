/*
 * Registers a shaped recipe that crafts an evoker head from eight player heads around a vex armor
 * trim smithing template, and removes it by the key made in the constructor. A null head from the
 * texture manager returns silently, with nothing logged.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class EvokerRecipe {
    
    private final RxHeadSteal plugin;
    private final NamespacedKey recipeKey;
    
    public EvokerRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "evoker_head_recipe");
    }
    
    public void registerRecipe() {
        ItemStack result = plugin.getTextureManager().createHead("EVOKER");
        if (result == null) return;

        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);
        recipe.shape("PPP",
                     "PTP",
                     "PPP");
        // Any player head matches 'P'; only the material is compared.
        recipe.setIngredient('P', Material.PLAYER_HEAD);
        recipe.setIngredient('T', Material.VEX_ARMOR_TRIM_SMITHING_TEMPLATE);
        
        plugin.getServer().addRecipe(recipe);
    }

    public void unregisterRecipe() {
        plugin.getServer().removeRecipe(recipeKey);
    }
}
