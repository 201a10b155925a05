/*
 * Builds the crafting recipe for the zombie head supplied by the texture manager and adds it to
 * the server, with a matching removal method. Registration runs inside the constructor. The plugin
 * namespace plus a fixed name forms the key shared by both methods.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class ZombieRecipe {
    private final RxHeadSteal plugin;

    public ZombieRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack zombieHead = plugin.getTextureManager().createHead("ZOMBIE");

        // With no head item there is nothing to craft, so the method warns and returns before
        // touching the server's recipes.
        if (zombieHead == null) {
            plugin.getLogger().warning("[ZombieRecipe] Could not create zombie head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "zombie_head_recipe");
        try {
            // Drops an earlier recipe with the same key so this one can take its place; failures
            // are swallowed.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, zombieHead);
        // Rotten flesh sits in the centre slot, ringed by netherite ingots on the edges and
        // diamond blocks in the corners.
        recipe.shape("DBD", "NRN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('R', Material.ROTTEN_FLESH);

        // addRecipe reports through its boolean, and the two branches below only choose the log
        // level.
        boolean success = Bukkit.addRecipe(recipe);

        if (success) {
            plugin.getLogger().info("[ZombieRecipe] Successfully registered zombie head crafting recipe");
        } else {
            plugin.getLogger().warning("[ZombieRecipe] Failed to register zombie head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "zombie_head_recipe");
        try {
            // The info line follows any call that did not throw, whether or not a recipe was
            // found.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[ZombieRecipe] Removed zombie head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[ZombieRecipe] Failed to remove zombie head crafting recipe: " + e.getMessage());
        }
    }
}
