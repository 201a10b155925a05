/*
 * Registers a shaped recipe for a silverfish head, preferring the texture manager's head and
 * falling back to SilverfishHead's own item. The key is built once in the constructor, while
 * registration waits until registerRecipe is called.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.headsability.SilverfishHead;

public class SilverFishRecipe {
    private final RxHeadSteal plugin;
    private final NamespacedKey recipeKey;

    public SilverFishRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "silverfish_head_recipe");
    }


    public void registerRecipe() {
        ItemStack silverfishHead = createSilverfishHeadWithCustomTexture();
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, silverfishHead);

        // Diamond blocks in the corners, netherite ingots on each edge and cobblestone in the
        // centre.
        recipe.shape("DND", "NCN", "DND");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('C', Material.COBBLESTONE);

        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("Registered Silverfish Head recipe");
    }

    private ItemStack createSilverfishHeadWithCustomTexture() {
        ItemStack head = plugin.getTextureManager().createHead("SILVERFISH");

        // The texture manager signals failure with null; the fallback means this method always
        // hands registerRecipe a result item.
        if (head == null) {
            // Fall back to the ability's own head item if texture creation fails
            head = SilverfishHead.createSilverfishHeadItem();
        }

        return head;
    }
}
