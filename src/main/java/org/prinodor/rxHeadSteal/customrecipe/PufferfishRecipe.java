/*
 * Registers a shaped crafting recipe producing the pufferfish head from the plugin's texture
 * manager, and removes it on request. Because the constructor calls registerRecipe, creating the
 * object is enough to make the head craftable. The key is rebuilt from the plugin and a fixed name
 * in both methods, and registration removes anything under it first so the recipe is replaced, not
 * duplicated.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class PufferfishRecipe {

    private final RxHeadSteal plugin;

    public PufferfishRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // Create the craftable pufferfish head item using the texture manager
        ItemStack pufferfishHead = plugin.getTextureManager().createHead("PUFFERFISH");
        // Without a head item no result exists for the recipe, so nothing is registered or
        // removed.
        if (pufferfishHead == null) {
            plugin.getLogger().warning("[PufferfishRecipe] Could not create pufferfish head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "pufferfish_head_recipe");
        
        // Remove existing recipe if it exists
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Recipe might not exist, that's okay
        }

        // Create shaped recipe
        ShapedRecipe recipe = new ShapedRecipe(key, pufferfishHead);
        // Diamond blocks in the corners, netherite ingots on the four edges and a pufferfish in
        // the centre; the B and N symbols both stand for netherite ingots.
        recipe.shape("DBD", "NPN", "DBD");
        
        // D = Diamond Block, B = Netherite Ingot, N = Netherite Ingot, P = Pufferfish
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('P', Material.PUFFERFISH);
        
        // Success or failure of adding is only logged; the method returns normally either way.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[PufferfishRecipe] Successfully registered pufferfish head crafting recipe");
        } else {
            plugin.getLogger().warning("[PufferfishRecipe] Failed to register pufferfish head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "pufferfish_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[PufferfishRecipe] Removed pufferfish head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[PufferfishRecipe] Failed to remove pufferfish head crafting recipe: " + e.getMessage());
        }
    }
}
