/*
 * Registers a shaped crafting recipe that yields the breeze head from the plugin's texture
 * manager, starting the registration in the constructor. Any recipe already under this key is
 * removed before the new one is added, so registerRecipe can be called again to replace it.
 * unregisterRecipe removes the recipe using the same key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class BreezeRecipe {

    private final RxHeadSteal plugin;

    public BreezeRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack breezeHead = plugin.getTextureManager().createHead("BREEZE");

        // Because this return comes before the removal below, an earlier registration under this
        // key is kept.
        if (breezeHead == null) {
            plugin.getLogger().warning("[BreezeRecipe] Could not create breeze head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "breeze_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, breezeHead);
        // Four diamond blocks sit in the corners, netherite ingots fill all four edges (B and N
        // are the same material) and a breeze rod takes the centre, so one craft uses 4 + 4 + 1
        // items.
        recipe.shape("DBD", "NRN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('R', Material.BREEZE_ROD);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[BreezeRecipe] Successfully registered breeze head crafting recipe");
        } else {
            plugin.getLogger().warning("[BreezeRecipe] Failed to register breeze head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "breeze_head_recipe");

        try {
            // The info message is logged whenever removeRecipe does not throw, since its boolean
            // result is not used.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[BreezeRecipe] Removed breeze head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[BreezeRecipe] Failed to remove breeze head crafting recipe: " + e.getMessage());
        }
    }
}
