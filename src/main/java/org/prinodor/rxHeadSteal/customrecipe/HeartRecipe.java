/*
 * Registers a shaped recipe that turns eight player heads around one elytra into a heart head, and
 * removes it again by the same fixed key. The recipe result is built here from an inline texture
 * string, name and lore through the texture manager. The static helper instead asks the texture
 * manager for its stock HEART head, so the two paths build their items differently.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class HeartRecipe {
    private final RxHeadSteal plugin;
    /**
     * Kept as a field so that registerRecipe and unregisterRecipe act on the same recipe.
     */
    private final NamespacedKey recipeKey;
    
    public HeartRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "heart_head_recipe");
    }
    
    public void registerRecipe() {
        ItemStack heartHead = createHeartHeadWithCustomTexture();
        
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, heartHead);
        recipe.shape(
            "PPP",
            "PEP",
            "PPP"
        );
        // Only the material is matched, so any player head fits the P cells.
        recipe.setIngredient('P', Material.PLAYER_HEAD);
        recipe.setIngredient('E', Material.ELYTRA);
        
        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("Heart Head crafting recipe registered!");
    }
    
    public void unregisterRecipe() {
        plugin.getServer().removeRecipe(recipeKey);
        plugin.getLogger().info("Heart Head crafting recipe unregistered!");
    }
    
    public static ItemStack createHeartHeadItem() {
        // Reaches the plugin through its static instance, so it can be called without a
        // HeartRecipe object.
        return ((RxHeadSteal) RxHeadSteal.getInstance())
                .getTextureManager().createHead("HEART");
    }
    
    
    private ItemStack createHeartHeadWithCustomTexture() {
        String customTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMmExODk4YjQxNDdjNmY3MTM3YjI1NmZiNDY4NjQwNzM4ZmRhZTUzMjY5MmI5MGU0ZTllZjJlNjI5NzZjN2E3ZCJ9fX0=";
        String displayName = "§c§lHeart Head";
        List<String> description = Arrays.asList(
            "§7Heart abilities",
            "§7Life enhancement",
            "",
            "§c§lRARE HEAD"
        );
        // The name and lore lines use section-sign colour codes.
        return plugin.getTextureManager().createCustomHeadFromTexture(displayName, customTexture, description);
    }
}
