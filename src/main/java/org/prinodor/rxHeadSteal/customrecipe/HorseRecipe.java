/*
 * Registers a shaped recipe for the texture manager's HORSE head when constructed, and can remove
 * it by the same key. registerRecipe stops with a warning if no head item is produced. Otherwise
 * it clears any recipe under horse_head_recipe, adds the new one and logs whether the server
 * accepted it, so calling it again replaces the recipe rather than adding a second one.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class HorseRecipe {
    
    private final RxHeadSteal plugin;
    
    public HorseRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack horseHead = plugin.getTextureManager().createHead("HORSE");
        if (horseHead == null) {
            plugin.getLogger().warning("[HorseRecipe] Could not create horse head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "horse_head_recipe");
        try { Bukkit.removeRecipe(key); } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, horseHead);
        
        recipe.shape("DBD", "NLN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        // B and N are both netherite ingots, so all four edge cells take netherite. Leather goes
        // in the centre and diamond blocks in the corners.
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('L', Material.LEATHER);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[HorseRecipe] Successfully registered horse head crafting recipe");
        } else {
            plugin.getLogger().warning("[HorseRecipe] Failed to register horse head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "horse_head_recipe");
        // A failure to remove is logged as a warning instead of being thrown on.
        try { Bukkit.removeRecipe(key); 
            plugin.getLogger().info("[HorseRecipe] Removed horse head crafting recipe");
            } catch (Exception e) {
            plugin.getLogger().warning("[HorseRecipe] Failed to remove horse head crafting recipe: " + e.getMessage());
        }
    }
}
