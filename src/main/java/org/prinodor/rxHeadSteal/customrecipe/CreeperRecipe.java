package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

/**
 * Registers a shaped recipe that crafts the textured creeper head.
 */
public class CreeperRecipe {

    private final RxHeadSteal plugin;

    public CreeperRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        // The constructor registers the recipe, so building the object has that side effect.
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack creeperHead = plugin.getTextureManager().createHead("CREEPER");

        // If the creeper head cannot be created, registration is skipped with a warning.
        if (creeperHead == null) {
            plugin.getLogger().warning("[CreeperRecipe] Could not create creeper head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "creeper_head_recipe");

        try {
            // Clearing the key beforehand makes this safe to call again without a duplicate-key
            // failure.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, creeperHead);
        // Gunpowder sits in the centre, with diamond block corners and netherite ingot edges.
        recipe.shape("DBD", "NGN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('G', Material.GUNPOWDER);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[CreeperRecipe] Successfully registered creeper head crafting recipe");
        } else {
            plugin.getLogger().warning("[CreeperRecipe] Failed to register creeper head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "creeper_head_recipe");

        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[CreeperRecipe] Removed creeper head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[CreeperRecipe] Failed to remove creeper head crafting recipe: " + e.getMessage());
        }
    }
}
