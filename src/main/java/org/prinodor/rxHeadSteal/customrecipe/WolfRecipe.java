/*
 * Adds and removes a shaped recipe that crafts the texture manager's wolf head. The constructor
 * calls registerRecipe straight away. The key string is repeated in both methods, so changing one
 * without the other would leave the recipe behind on unregister.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class WolfRecipe {
    private final RxHeadSteal plugin;

    public WolfRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack wolfHead = plugin.getTextureManager().createHead("WOLF");

        // If the head item cannot be made, no recipe is added and only a warning is logged.
        if (wolfHead == null) {
            plugin.getLogger().warning("[WolfRecipe] Could not create wolf head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "wolf_head_recipe");
        try {
            // Removing first lets registerRecipe be called again, for example on reload, without a
            // duplicate key.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, wolfHead);
        // The grid has diamond-block corners, netherite ingots on every edge centre and a bone in
        // the middle.
        recipe.shape("DBD", "NON", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('O', Material.BONE);

        // A false result is only logged. Nothing is retried and no exception reaches the caller.
        boolean success = Bukkit.addRecipe(recipe);

        if (success) {
            plugin.getLogger().info("[WolfRecipe] Successfully registered wolf head crafting recipe");
        } else {
            plugin.getLogger().warning("[WolfRecipe] Failed to register wolf head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "wolf_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[WolfRecipe] Removed wolf head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[WolfRecipe] Failed to remove wolf head crafting recipe: " + e.getMessage());
        }
    }
}
