/*
 * Registers a shaped recipe under key "sheep_head" whose result is SheepHead's head item; unlike
 * the recipes that build themselves, the constructor does not register, so registerRecipe must be
 * called explicitly.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.headsability.SheepHead;

public class SheepRecipe {

    private final RxHeadSteal plugin;

    public SheepRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void registerRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "sheep_head");
        ShapedRecipe recipe = new ShapedRecipe(key, SheepHead.createSheepHeadItem());
        // Diamond blocks in the corners, netherite ingots on the edges, white wool in the centre;
        // the value returned by addRecipe is not checked.
        recipe.shape("DND", "NWN", "DND");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('W', Material.WHITE_WOOL);
        plugin.getServer().addRecipe(recipe);
    }
}
