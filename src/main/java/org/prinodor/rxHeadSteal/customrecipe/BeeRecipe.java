/*
 * Registers a shaped crafting recipe whose result is the bee head from the plugin's texture
 * manager, doing so right away in the constructor. Each call to registerRecipe removes the recipe
 * under this key before adding it again, so repeated calls replace rather than duplicate.
 * unregisterRecipe undoes the registration by the same key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class BeeRecipe {

    private final RxHeadSteal plugin;

    public BeeRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack beeHead = plugin.getTextureManager().createHead("BEE");

        // An early return leaves any earlier registration under this key untouched, because the
        // removal below is never reached.
        if (beeHead == null) {
            plugin.getLogger().warning("[BeeRecipe] Could not create bee head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "bee_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, beeHead);
        // Corners are diamond blocks, the four edge slots are netherite ingots (B and N both map
        // to it) and the centre is a honey block, so one craft takes 4 + 4 + 1 items.
        recipe.shape("DBD", "NFN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('F', Material.HONEY_BLOCK);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[BeeRecipe] Successfully registered bee head crafting recipe");
        } else {
            plugin.getLogger().warning("[BeeRecipe] Failed to register bee head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "bee_head_recipe");

        try {
            // Success is logged whenever removeRecipe does not throw; its boolean result is not
            // looked at.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[BeeRecipe] Removed bee head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[BeeRecipe] Failed to remove bee head crafting recipe: " + e.getMessage());
        }
    }
}
