/*
 * Registers a shaped recipe that crafts a dolphin head from the plugin's texture manager, and can
 * remove it again. The constructor calls registerRecipe, so constructing an instance already adds
 * the recipe. Both methods rebuild the same namespaced key, which is what ties registration and
 * removal together.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class DolphinRecipe {

    private final RxHeadSteal plugin;

    public DolphinRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // Create Dolphin head via TextureManager (null-safe)
        ItemStack dolphinHead = plugin.getTextureManager().createHead("DOLPHIN");
        if (dolphinHead == null) {
            plugin.getLogger().warning("[DolphinRecipe] Could not create dolphin head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "dolphin_head_recipe");

        // Remove previously registered recipe (safe)
        try {
            // Clearing the key first lets registerRecipe run again after the constructor's own
            // call without clashing with the stored recipe; a failed removal is ignored and the
            // add still runs.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, dolphinHead);
        // Diamond blocks sit at the corners, netherite ingots on all four edges ('B' and 'N' name
        // the same material), and a heart of the sea in the centre.
        recipe.shape("DBD", "NHN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('H', Material.HEART_OF_THE_SEA);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[DolphinRecipe] Successfully registered dolphin head crafting recipe");
        } else {
            plugin.getLogger().warning("[DolphinRecipe] Failed to register dolphin head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "dolphin_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            // This line is logged once removeRecipe returns, whether or not a recipe was stored
            // under the key.
            plugin.getLogger().info("[DolphinRecipe] Removed dolphin head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[DolphinRecipe] Failed to remove dolphin head crafting recipe: " + e.getMessage());
        }
    }
}
