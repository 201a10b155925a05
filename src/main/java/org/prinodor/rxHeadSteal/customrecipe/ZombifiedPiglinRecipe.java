/*
 * Defines a shaped recipe that crafts the zombified piglin head item from its own static factory.
 * Unlike the constructors above, this one does not register anything, so registerRecipe must be
 * called separately.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.headsability.ZombifiedPiglinHead;

public class ZombifiedPiglinRecipe {
    private final RxHeadSteal plugin;

    public ZombifiedPiglinRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void registerRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "zombified_piglin_head");
        // The key name here is shared with no other method, and the result item comes from the
        // static factory, not the texture manager.
        ShapedRecipe recipe = new ShapedRecipe(key, ZombifiedPiglinHead.createZombifiedPiglinHeadItem());
        // Diamond blocks fill the corners, netherite ingots the edges and a gold nugget the
        // centre.
        recipe.shape("DND", "NIN", "DND");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('I', Material.GOLD_NUGGET);
        plugin.getServer().addRecipe(recipe);
    }
}
