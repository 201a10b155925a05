/*
 * Builds a shaped recipe that turns eight player heads around a trident into a drowned head from
 * the texture manager. The key is made once in the constructor, and the recipe is added only when
 * registerRecipe is called, not when the object is constructed.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class DrownedRecipe {

    private final RxHeadSteal plugin;
    private final NamespacedKey recipeKey;

    public DrownedRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "drowned_head_recipe");
    }

    public void registerRecipe() {
        ItemStack drownedHead = plugin.getTextureManager().createHead("DROWNED");
        if (drownedHead == null) {
            plugin.getLogger().warning("[DrownedRecipe] Could not create Drowned head, skipping recipe registration.");
            return;
        }

        ShapedRecipe recipe = new ShapedRecipe(recipeKey, drownedHead);
        recipe.shape("PPP", "PTP", "PPP");
        // Only the material is matched, so any player head fills the eight outer slots regardless
        // of whose head it is.
        recipe.setIngredient('P', Material.PLAYER_HEAD);
        recipe.setIngredient('T', Material.TRIDENT);

        // Remove previously registered recipe (safe)
        try {
            // Clears any recipe left under this key so a second registerRecipe call can add again;
            // removal errors are ignored.
            Bukkit.removeRecipe(recipeKey);
        } catch (Exception ignored) {}

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[DrownedRecipe] Successfully registered Drowned Head crafting recipe");
        } else {
            plugin.getLogger().warning("[DrownedRecipe] Failed to register Drowned Head crafting recipe");
        }
    }
}
