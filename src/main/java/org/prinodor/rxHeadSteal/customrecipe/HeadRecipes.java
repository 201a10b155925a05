/*
 * Builds shaped crafting recipes for heads from recipe.yml. The constructor copies the bundled
 * file into the data folder if it is absent and loads it. registerAll then passes each key under
 * recipes to registerHeadRecipe. That method turns the entry's nine-cell grid into three shape
 * rows, gets the result item from the texture manager and adds the recipe. An entry with a bad
 * grid or no head item is logged and skipped without stopping the rest.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class HeadRecipes {

    private final RxHeadSteal plugin;
    /**
     * This is loaded only in the constructor, so later edits to the file are not seen until a new
     * instance is built.
     */
    private FileConfiguration recipeCfg;

    public HeadRecipes(RxHeadSteal plugin) {
        this.plugin = plugin;
        loadRecipeConfig();
    }

    private void loadRecipeConfig() {
        File file = new File(plugin.getDataFolder(), "recipe.yml");
        if (!file.exists()) {
            // Passing false keeps an existing file, so the bundled default is copied only when no
            // file is there yet.
            plugin.saveResource("recipe.yml", false);
        }
        this.recipeCfg = YamlConfiguration.loadConfiguration(file);
    }

    public void registerAll() {
        // If there is no recipes section, nothing is registered.
        if (!recipeCfg.isConfigurationSection("recipes")) return;
        var sec = recipeCfg.getConfigurationSection("recipes");
        for (String headType : sec.getKeys(false)) {
            registerHeadRecipe(headType);
        }
    }

    private void registerHeadRecipe(String headType) {
        List<String> grid = recipeCfg.getStringList("recipes." + headType + ".grid");
        // getStringList returns an empty list for an absent path, so a missing grid fails the size
        // check. Cells are read row by row, at index r*3+c.
        if (grid == null || grid.size() != 9) {
            plugin.getLogger().warning("[HeadRecipes] Invalid or missing grid for " + headType + ", skipping.");
            return;
        }

        // Map each material token to a shape character
        Map<Material, Character> tokenToChar = new HashMap<>();
        List<String> rows = new ArrayList<>();
        char nextChar = 'A';

        for (int r = 0; r < 3; r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < 3; c++) {
                String tok = grid.get(r * 3 + c);
                if (tok == null || tok.equalsIgnoreCase("AIR") || tok.isBlank()) {
                    row.append(' ');
                    continue;
                }
                Material mat = null;
                // An unknown name makes valueOf throw, which leaves mat null, so that cell becomes
                // empty instead of failing the whole recipe.
                try { mat = Material.valueOf(tok.toUpperCase()); } catch (Exception ignored) {}
                if (mat == null || mat == Material.AIR) {
                    row.append(' ');
                    continue;
                }
                Character ch = tokenToChar.get(mat);
                // Letters are given out in first-seen order. A top row of DIAMOND, GOLD_INGOT,
                // DIAMOND becomes "ABA". Nine cells allow at most the letters A to I.
                if (ch == null) {
                    ch = nextChar++;
                    tokenToChar.put(mat, ch);
                }
                row.append(ch);
            }
            rows.add(row.toString());
        }

        ItemStack result = plugin.getTextureManager().createHead(headType);
        if (result == null) {
            plugin.getLogger().warning("[HeadRecipes] Could not create head for " + headType + ", skipping recipe.");
            return;
        }

        NamespacedKey key = new NamespacedKey(plugin, "head_" + headType.toLowerCase());
        // Clears any recipe already under this key, such as one from an earlier registerAll, so
        // the add below can take its place.
        try { Bukkit.removeRecipe(key); } catch (Throwable ignored) {}

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape(rows.get(0), rows.get(1), rows.get(2));
        for (var e : tokenToChar.entrySet()) {
            recipe.setIngredient(e.getValue(), e.getKey());
        }

        boolean ok = Bukkit.addRecipe(recipe);
        if (ok) plugin.getLogger().info("[HeadRecipes] Registered crafting recipe for " + headType);
        else plugin.getLogger().warning("[HeadRecipes] Failed to register crafting recipe for " + headType);
    }
}
