/*
 * Adds a shaped recipe that crafts an ender dragon head from the texture manager, and removes it
 * by the same fixed key. The constructor calls registerRecipe, so the recipe exists as soon as an
 * instance is made. A null head logs a warning and adds nothing.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class EnderDragonRecipe {

    private final RxHeadSteal plugin;

    public EnderDragonRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // The lookup name is the single word "ENDERDRAGON"; if the texture manager returns null
        // for it, registration stops at the check below.
        ItemStack enderDragonHead = plugin.getTextureManager().createHead("ENDERDRAGON");
        if (enderDragonHead == null) {
            plugin.getLogger().warning("[EnderDragonRecipe] Could not create ender dragon head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "ender_dragon_head_recipe");

        // Remove any existing recipe first
        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, enderDragonHead);
        // A dragon egg goes in the centre, with diamond blocks at the corners and netherite ingots
        // on the edges.
        recipe.shape("DBD", "NEN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('E', Material.DRAGON_EGG);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[EnderDragonRecipe] Successfully registered ender dragon head crafting recipe");
        } else {
            plugin.getLogger().warning("[EnderDragonRecipe] Failed to register ender dragon head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "ender_dragon_head_recipe");
        try {
            // This uses the same key as registerRecipe; the info line follows whenever no
            // exception is thrown, even if nothing was stored.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[EnderDragonRecipe] Removed ender dragon head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[EnderDragonRecipe] Failed to remove ender dragon head crafting recipe: " + e.getMessage());
        }
    }
}
