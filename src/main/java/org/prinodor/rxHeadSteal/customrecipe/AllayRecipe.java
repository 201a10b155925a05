package org.prinodor.rxHeadSteal.customrecipe;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

/**
 * Crafts the allay head; the constructor registers the recipe immediately. It is a Listener only
 * because onEnable registers it as one; it has no handler.
 */
public class AllayRecipe implements Listener {

    private final RxHeadSteal plugin;

    public AllayRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        registerRecipe();
    }

    public void registerRecipe() {
        // A null head means no recipe is registered at all; the constructor still returns normally
        // and only the warning shows it.
        ItemStack allayHead = plugin.getTextureManager().createHead("ALLAY");
        if (allayHead == null) {
            plugin.getLogger().warning("[AllayRecipe] Could not create allay head, skipping recipe registration.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "allay_head_recipe");
        // Removes any earlier recipe under this key first so calling registerRecipe again, as on
        // reload, is not refused.
        try { Bukkit.removeRecipe(key); } catch (Exception ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, allayHead);

        // B and N are both netherite ingot: four diamond blocks at the corners and four ingots on
        // the edges around one amethyst shard.
        recipe.shape("DBD", "NAN", "DBD");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);

        // addRecipe returns false when the server refuses the recipe; the removeRecipe above keeps
        // an earlier recipe under this key from being the cause.
        boolean success = Bukkit.addRecipe(recipe);
        if (success) {
            plugin.getLogger().info("[AllayRecipe] Successfully registered allay head crafting recipe");
        } else {
            plugin.getLogger().warning("[AllayRecipe] Failed to register allay head crafting recipe");
        }
    }

    public void unregisterRecipe() {
        // Must build the same key as registerRecipe, or the recipe stays registered after this
        // call.
        NamespacedKey key = new NamespacedKey(plugin, "allay_head_recipe");
        try {
            Bukkit.removeRecipe(key);
            plugin.getLogger().info("[AllayRecipe] Removed allay head crafting recipe");
        } catch (Exception e) {
            plugin.getLogger().warning("[AllayRecipe] Failed to remove allay head crafting recipe: " + e.getMessage());
        }
    }
}
