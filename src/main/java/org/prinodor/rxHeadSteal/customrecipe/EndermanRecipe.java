/*
 * Registers a shaped recipe whose result is an enderman head from the texture manager, and
 * unregisters it by the same key. Creating an instance registers immediately through the
 * constructor.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class EndermanRecipe {

    private final RxHeadSteal plugin;

    public EndermanRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack endermanHead = plugin.getTextureManager().createHead("ENDERMAN");
        if (endermanHead == null) {
            // Returning here skips both the removal and the add, so a recipe from an earlier
            // successful call stays registered.
            plugin.getLogger().warning("[EndermanRecipe] Could not create enderman head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "enderman_head_recipe");

        // Remove existing recipe first
        try {
            // Clearing the key lets the constructor's registration be repeated without a
            // duplicate-key clash; exceptions are dropped.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, endermanHead);
        // An ender pearl goes in the centre, with diamond blocks at the corners and netherite
        // ingots on all four edges.
        recipe.shape("DBD", "NEN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('E', Material.ENDER_PEARL);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[EndermanRecipe] Successfully registered enderman head crafting recipe");
        } else {
            plugin.getLogger().warning("[EndermanRecipe] Failed to register enderman head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "enderman_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[EndermanRecipe] Removed enderman head crafting recipe");
        } catch (Exception e) {
            // Only exceptions reach this branch; removing a key that holds no recipe is still
            // logged as removed above.
            plugin.getLogger().warning("[EndermanRecipe] Failed to remove enderman head crafting recipe: " + e.getMessage());
        }
    }
}
