/*
 * Builds a shaped recipe whose result comes from SquidHead.createSquidHeadItem and adds it to the
 * server under the key squid_head. The constructor only stores the plugin, so nothing is
 * registered until registerRecipe is called.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.headsability.SquidHead;

public class SquidRecipe {

    private final RxHeadSteal plugin;

    public SquidRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void registerRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "squid_head");
        ShapedRecipe recipe = new ShapedRecipe(key, SquidHead.createSquidHeadItem());

        // The corners take diamond blocks, the edges netherite ingots and the centre an ink sac.
        recipe.shape("DND", "NIN", "DND");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('I', Material.INK_SAC);

        plugin.getServer().addRecipe(recipe);
    }
}
