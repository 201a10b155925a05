/*
 * Makes the zombie villager head craftable through a shaped recipe, using the head item built by
 * the texture manager as the result. Constructing the object registers the recipe immediately.
 * Both registerRecipe and unregisterRecipe derive the same namespaced key from the plugin, which
 * is what links the removal to the earlier registration.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class ZombieVillagerRecipe {
    private final RxHeadSteal plugin;

    public ZombieVillagerRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack zombieVillagerHead = plugin.getTextureManager().createHead("ZOMBIE_VILLAGER");

        // The head comes from the texture manager by type name. A null return skips the recipe and
        // logs a warning.
        if (zombieVillagerHead == null) {
            plugin.getLogger().warning("[ZombieVillagerRecipe] Could not create zombie villager head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "zombie_villager_head_recipe");
        try {
            // Any existing recipe under this key is removed first so calling this twice
            // re-registers instead of conflicting; errors are ignored.
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, zombieVillagerHead);
        // Four diamond-block corners, netherite ingots on all four edge centres, and a golden
        // apple at the centre.
        recipe.shape("DBD", "NAN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('A', Material.GOLDEN_APPLE);

        // On false only a warning is logged and the method returns normally.
        boolean success = Bukkit.addRecipe(recipe);

        if (success) {
            plugin.getLogger().info("[ZombieVillagerRecipe] Successfully registered zombie villager head crafting recipe");
        } else {
            plugin.getLogger().warning("[ZombieVillagerRecipe] Failed to register zombie villager head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "zombie_villager_head_recipe");
        try {
            // Logs success whenever no exception is thrown, even if no recipe existed under the
            // key.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[ZombieVillagerRecipe] Removed zombie villager head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[ZombieVillagerRecipe] Failed to remove zombie villager head crafting recipe: " + e.getMessage());
        }
    }
}
