/*
 * Registers a shaped crafting recipe whose result is the rabbit head from the plugin's texture
 * manager, doing so as soon as the object is constructed. Any recipe already under the same
 * namespaced key is removed first, so calling registerRecipe again replaces the recipe.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class RabbitRecipe {

    private final RxHeadSteal plugin;

    public RabbitRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // Create the craftable rabbit head item
        ItemStack rabbitHead = plugin.getTextureManager().createHead("RABBIT");
        // A null head stops registration before the key is created or cleared.
        if (rabbitHead == null) {
            plugin.getLogger().warning("[RabbitRecipe] Could not create rabbit head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "rabbit_head_recipe");
        
        // Remove existing recipe if it exists
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception e) {
            // Recipe might not exist, that's okay
        }

        // Create shaped recipe
        ShapedRecipe recipe = new ShapedRecipe(key, rabbitHead);
        // Corners take diamond blocks, every edge a netherite ingot and the centre a rabbit foot;
        // B and N name the same material.
        recipe.shape("DBD", "NRN", "DBD");
        
        // D = Diamond Block, B = Netherite Ingot, N = Netherite Ingot, R = Rabbit Foot
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('R', Material.RABBIT_FOOT);
        
        // The boolean result only decides which message is logged.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[RabbitRecipe] Successfully registered rabbit head crafting recipe");
        } else {
            plugin.getLogger().warning("[RabbitRecipe] Failed to register rabbit head crafting recipe");
        }
    }
}
