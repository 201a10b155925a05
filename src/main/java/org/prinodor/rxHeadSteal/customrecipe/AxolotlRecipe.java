/*
 * Builds a shaped crafting recipe whose result is the axolotl head from the plugin's texture
 * manager, and registers it as soon as an instance is constructed. registerRecipe first removes
 * any recipe under the same key, so calling it again replaces the registration. unregisterRecipe
 * removes it by that same key.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class AxolotlRecipe {

    private final RxHeadSteal plugin;

    public AxolotlRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        ItemStack axolotlHead = plugin.getTextureManager().createHead("AXOLOTL");

        // Returning here also skips the removal below, so an earlier registration under this key
        // stays in place.
        if (axolotlHead == null) {
            plugin.getLogger().warning("[AxolotlRecipe] Could not create axolotl head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "axolotl_head_recipe");

        try {
            Bukkit.removeRecipe(key);
        } catch (Exception ignored) {
            // Failures removing a previous registration are ignored
        }

        ShapedRecipe recipe = new ShapedRecipe(key, axolotlHead);
        // Diamond blocks go in the four corners, netherite ingots in all four edge slots (B above
        // and below, N left and right) and the axolotl bucket in the centre, so one craft uses 4 +
        // 4 + 1 items.
        recipe.shape("DBD", "NAN", "DBD");

        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('A', Material.AXOLOTL_BUCKET);

        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[AxolotlRecipe] Successfully registered axolotl head crafting recipe");
        } else {
            plugin.getLogger().warning("[AxolotlRecipe] Failed to register axolotl head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        NamespacedKey key = new NamespacedKey(plugin, "axolotl_head_recipe");

        try {
            // The boolean result is not checked, so the info line is logged whenever no exception
            // is thrown, even if no recipe was registered under the key.
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[AxolotlRecipe] Removed axolotl head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[AxolotlRecipe] Failed to remove axolotl head crafting recipe: " + e.getMessage());
        }
    }
}
