/*
 * Registers a shaped recipe whose output comes from GlowSquidHead's static item factory rather
 * than the texture manager. The grid has a glow ink sac in the centre, diamond blocks at the
 * corners and netherite ingots on the edges. Registration waits for an explicit registerRecipe
 * call.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.headsability.GlowSquidHead;

public class GlowSquidRecipe {

    private final RxHeadSteal plugin;

    public GlowSquidRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void registerRecipe() {
        // This key has no "_recipe" suffix; it only needs to be unique within the plugin's
        // namespace.
        NamespacedKey key = new NamespacedKey(plugin, "glow_squid_head");

        ShapedRecipe recipe = new ShapedRecipe(key, GlowSquidHead.createGlowSquidHeadItem());

        recipe.shape(
            "DND",
            "NIN",
            "DND"
        );

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('I', Material.GLOW_INK_SAC);

        plugin.getServer().addRecipe(recipe);
    }
}
