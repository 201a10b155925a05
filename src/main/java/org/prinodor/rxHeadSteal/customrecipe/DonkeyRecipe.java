/*
 * Registers a shaped recipe for a donkey head item from the texture manager, and can unregister it
 * by the same key. Constructing the class registers at once. A null head skips registration with a
 * warning and leaves any recipe already stored under the key untouched.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class DonkeyRecipe {

    private final RxHeadSteal plugin;

    public DonkeyRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack donkeyHead = plugin.getTextureManager().createHead("DONKEY");
        if (donkeyHead == null) {
            plugin.getLogger().warning("[DonkeyRecipe] Could not create donkey head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "donkey_head_recipe");

        // Remove any existing recipe
        try {
            // Removing before adding keeps repeated registerRecipe calls from clashing on the key;
            // exceptions here are swallowed so the add still runs.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, donkeyHead);
        // A chest goes in the centre, diamond blocks at the corners and netherite ingots on the
        // edges; 'B' and 'N' both map to netherite.
        recipe.shape("DBD", "NCN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('C', Material.CHEST);

        // The boolean only decides the log level; callers get no result.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[DonkeyRecipe] Successfully registered donkey head crafting recipe");
        } else {
            plugin.getLogger().warning("[DonkeyRecipe] Failed to register donkey head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "donkey_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[DonkeyRecipe] Removed donkey head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[DonkeyRecipe] Failed to remove donkey head crafting recipe: " + e.getMessage());
        }
    }
}
