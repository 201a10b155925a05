/*
 * Registers and unregisters a shaped recipe for an endermite head built from a fixed texture
 * string with its own name and lore. registerRecipe takes its result from the private builder,
 * which hands texture, display name and lore to the texture manager. The static helper instead
 * asks the texture manager for the "ENDERMITE" head by name through the plugin singleton. The key
 * is created once in the constructor.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class EndermiteRecipe {

    private final RxHeadSteal plugin;
    private final NamespacedKey recipeKey;
    
    public EndermiteRecipe(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "endermite_head_recipe");
    }

    public void registerRecipe() {
        ItemStack endermiteHead = createEndermiteHeadWithCustomTexture();
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, endermiteHead);

        // An end rod goes in the centre, with diamond blocks at the corners and netherite ingots
        // on the edges.
        recipe.shape("DND", "NEN", "DND");
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);
        recipe.setIngredient('E', Material.END_ROD);

        plugin.getServer().addRecipe(recipe);
        plugin.getLogger().info("Endermite Head crafting recipe registered!");
    }

    public void unregisterRecipe() {
        plugin.getServer().removeRecipe(recipeKey);
        plugin.getLogger().info("Endermite Head crafting recipe unregistered!");
    }

    public static ItemStack createEndermiteHeadItem() {
        // Because the method is static it needs no instance, but getInstance must return the
        // running plugin, and the cast assumes that plugin is an RxHeadSteal.
        return ((RxHeadSteal) RxHeadSteal.getInstance()).getTextureManager().createHead("ENDERMITE");
    }

    private ItemStack createEndermiteHeadWithCustomTexture() {
        String customTexture = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTczMDEyN2UzYWM3Njc3MTIyNDIyZGYwMDI4ZDllNzM2OGJkMTU3NzM4YzhjM2NkZGVjYzUwMmU4OTZiZTAxYyJ9fX0=";

        // The § codes are Minecraft formatting codes: §5 is dark purple, §l is bold and §7 is
        // grey. The empty lore entry gives a blank line before the rarity tag.
        String displayName = "§5§lEndermite Head";
        List<String> description = Arrays.asList(
                "§7Random teleportation",
                "§7TP within 100 blocks",
                "§7When hit by enemies",
                "",
                "§5§lCOMMON HEAD"
        );

        return plugin.getTextureManager().createCustomHeadFromTexture(displayName, customTexture, description);
    }
}
