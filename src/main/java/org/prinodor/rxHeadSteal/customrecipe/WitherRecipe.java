/*
 * Registers a shaped crafting recipe whose result is the wither head made by the plugin's texture
 * manager, and can remove it again. The constructor registers at once. Both methods build the same
 * plugin-scoped key, so unregisterRecipe removes whatever registerRecipe added.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class WitherRecipe {
    private final RxHeadSteal plugin;

    public WitherRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // A null head means the texture manager could not build the item, so registration stops
        // with a warning and no recipe is added.
        ItemStack witherHead = plugin.getTextureManager().createHead("WITHER");

        if (witherHead == null) {
            plugin.getLogger().warning("[WitherRecipe] Could not create wither head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "wither_head_recipe");
        try {
            // Clears any recipe already under this key so a repeated call replaces it rather than
            // clashing; any error here is ignored.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, witherHead);
        // Diamond blocks go in the four corners, netherite ingots in the four edge centres (B and
        // N are the same material), and a nether star in the middle.
        recipe.shape("DBD", "NSN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('S', Material.NETHER_STAR);

        boolean success = Bukkit.addRecipe(recipe);

        if (success) {
            plugin.getLogger().info("[WitherRecipe] Successfully registered wither head crafting recipe");
        } else {
            plugin.getLogger().warning("[WitherRecipe] Failed to register wither head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "wither_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            // This is logged whenever removeRecipe does not throw, even if no recipe was under the
            // key.
            plugin.getLogger().info("[WitherRecipe] Removed wither head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[WitherRecipe] Failed to remove wither head crafting recipe: " + e.getMessage());
        }
    }
}
