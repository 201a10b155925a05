/*
 * Registers a shaped recipe for the texture manager's PANDA head when constructed, and can remove
 * it by the same key. registerRecipe returns with a warning if no head item is made. Otherwise it
 * clears any recipe under panda_head_recipe, adds the new one and logs whether the server accepted
 * it, so calling it again leaves one recipe.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class PandaRecipe {
    
    private final RxHeadSteal plugin;
    
    public PandaRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack pandaHead = plugin.getTextureManager().createHead("PANDA");
        if (pandaHead == null) {
            plugin.getLogger().warning("[PandaRecipe] Could not create panda head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "panda_head_recipe");
        try { Bukkit.removeRecipe(key); } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, pandaHead);
        
        recipe.shape("DBD", "NAN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        // B and N are the same netherite ingot, so every edge cell needs netherite. Bamboo goes in
        // the centre and diamond blocks in the corners.
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('A', Material.BAMBOO);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[PandaRecipe] Successfully registered panda head crafting recipe");
        } else {
            plugin.getLogger().warning("[PandaRecipe] Failed to register panda head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "panda_head_recipe");
        // A failure while removing is logged as a warning instead of being thrown to the caller.
        try { 
            Bukkit.removeRecipe(key); 
            plugin.getLogger().info("[PandaRecipe] Removed panda head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[PandaRecipe] Failed to remove panda head crafting recipe: " + e.getMessage());
        }
    }
}
