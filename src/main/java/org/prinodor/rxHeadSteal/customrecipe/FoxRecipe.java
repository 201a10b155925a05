/*
 * Registers a shaped recipe for a fox head made from eight player heads around sweet berries. The
 * constructor does not register anything, so registerRecipe and unregisterRecipe must be called
 * explicitly. Both methods rebuild the same "fox_head_recipe" key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class FoxRecipe {

    private final RxHeadSteal plugin;

    public FoxRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    public void registerRecipe() {
        ItemStack foxHead = plugin.getTextureManager().createHead("FOX");
        if (foxHead == null) {
            plugin.getLogger().warning("Failed to create Fox head for recipe!");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "fox_head_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, foxHead);
        recipe.shape("PPP", "PBP", "PPP");
        // A MaterialChoice with one material matches any player head, the same as passing the
        // material directly.
        recipe.setIngredient('P', new RecipeChoice.MaterialChoice(Material.PLAYER_HEAD));
        recipe.setIngredient('B', Material.SWEET_BERRIES);

        // Any exception from addRecipe is caught and logged with its message instead of reaching
        // the caller. The success line prints whenever addRecipe returns without throwing,
        // whatever its boolean.
        try {
            plugin.getServer().addRecipe(recipe);
            plugin.getLogger().info("Fox Head recipe registered successfully!");
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to register Fox Head recipe: " + e.getMessage());
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "fox_head_recipe");
        plugin.getServer().removeRecipe(key);
        plugin.getLogger().info("Fox Head recipe unregistered!");
    }
}
