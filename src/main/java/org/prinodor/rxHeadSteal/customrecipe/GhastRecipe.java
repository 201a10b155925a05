/*
 * Adds a shaped recipe that crafts a ghast head supplied by the texture manager, and removes it by
 * the same key. Instantiating the class registers at once, and registerRecipe can be called again
 * because it clears the key before adding.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class GhastRecipe {

    private final RxHeadSteal plugin;

    public GhastRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack ghastHead = plugin.getTextureManager().createHead("GHAST");
        // A null head means no recipe change at all: the old recipe is neither removed nor
        // replaced.
        if (ghastHead == null) {
            plugin.getLogger().warning("[GhastRecipe] Could not create ghast head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "ghast_head_recipe");

        // Remove old recipe first
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, ghastHead);
        // A ghast tear goes in the centre, with diamond blocks at the corners and netherite ingots
        // on the four edges.
        recipe.shape("DBD", "NTN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('T', Material.GHAST_TEAR);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[GhastRecipe] Successfully registered ghast head crafting recipe");
        } else {
            plugin.getLogger().warning("[GhastRecipe] Failed to register ghast head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "ghast_head_recipe");
        // Exceptions are caught and logged with their message instead of reaching the caller.
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[GhastRecipe] Removed ghast head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[GhastRecipe] Failed to remove ghast head crafting recipe: " + e.getMessage());
        }
    }
}
