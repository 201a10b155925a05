/*
 * Shows a read-only crafting layout for a named head in a 45-slot chest inventory and handles
 * clicks inside that screen. open reloads recipe.yml, resolves the requested name to a key under
 * "recipes" by case- and space-insensitive comparison, then places nine grid materials, the result
 * head and a back arrow. onClick recognises the screen by its title prefix, cancels every click in
 * it, and sends the arrow at slot 40 back to the mob heads GUI. The loaded configuration is held
 * in a field that every open replaces.
 */
package org.prinodor.rxHeadSteal.customrecipe;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class RecipeViewer implements Listener {

    private final RxHeadSteal plugin;
    /**
     * Replaced on each load; findExactRecipeKey and open both read it, so it reflects the copy
     * written by the most recent load.
     */
    private FileConfiguration recipeCfg;

    public RecipeViewer(RxHeadSteal plugin) {
        this.plugin = plugin;
        loadRecipeConfig();
    }

    private void loadRecipeConfig() {
        File file = new File(plugin.getDataFolder(), "recipe.yml");
        
        // Always save the resource to ensure we have the latest version
        plugin.saveResource("recipe.yml", true);
        plugin.getLogger().info("Ensured recipe.yml is up to date in data folder");
        
        recipeCfg = YamlConfiguration.loadConfiguration(file);
        plugin.getLogger().info("Loaded recipe.yml with " + recipeCfg.getKeys(false).size() + " top-level keys");
    }

    public void reloadRecipeConfig() {
        loadRecipeConfig();
    }

    public void open(Player player, String headType) {
        // Reload config to get fresh recipe data
        loadRecipeConfig();
        
        plugin.getLogger().info("RecipeViewer: Opening recipe for headType: '" + headType + "'");
        
        // Find the EXACT recipe key in the config
        String exactRecipeKey = findExactRecipeKey(headType);

        if (exactRecipeKey == null) {
            player.sendMessage(ChatColor.RED + "No recipe found for '" + headType + "'");
            player.sendMessage(ChatColor.YELLOW + "Make sure the recipe exists in recipe.yml with the exact name.");
            plugin.getLogger().warning("No exact recipe found for: " + headType);
            
            // List available recipes for debugging
            if (recipeCfg != null && recipeCfg.contains("recipes")) {
                Set<String> availableRecipes = recipeCfg.getConfigurationSection("recipes").getKeys(false);
                plugin.getLogger().warning("Available recipes: " + availableRecipes);
                player.sendMessage(ChatColor.YELLOW + "Available recipes: " + availableRecipes);
            }
            return;
        }

        String title = ChatColor.DARK_PURPLE + "Recipe - " + ChatColor.GOLD + exactRecipeKey;
        // The title's plain text starts with "Recipe - ", which is exactly the prefix onClick uses
        // to recognise this screen.
        Inventory inv = Bukkit.createInventory(null, 45, title);

        // Fill background
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gMeta = glass.getItemMeta();
        if (gMeta != null) {
            gMeta.setDisplayName(" ");
            glass.setItemMeta(gMeta);
        }
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, glass);

        // Load recipe EXACTLY by the found key
        String recipePath = "recipes." + exactRecipeKey + ".grid";
        List<String> grid = recipeCfg.getStringList(recipePath);
        plugin.getLogger().info("Loading recipe for EXACT match: " + exactRecipeKey + " (requested: " + headType + ")");
        plugin.getLogger().info("Found grid: " + grid);

        // A grid must hold exactly nine names, one per crafting slot; anything shorter or longer
        // is swapped for nine barriers so the loop below can index 0 to 8.
        if (grid == null || grid.size() != 9) {
            plugin.getLogger().warning("Invalid grid for " + exactRecipeKey + ", using default BARRIER grid");
            grid = Arrays.asList("BARRIER", "BARRIER", "BARRIER", "BARRIER", "BARRIER", "BARRIER", "BARRIER", "BARRIER", "BARRIER");
        }

        // Crafting grid positions
        int[] slots = {12, 13, 14, 21, 22, 23, 30, 31, 32};
        for (int i = 0; i < 9; i++) {
            Material mat = parse(grid.get(i));
            ItemStack it;
            
            // For the HEART recipe a PLAYER_HEAD entry is drawn as the plugin's life item with
            // amount 1, falling back to a barrier if none is made.
            if (exactRecipeKey.equals("HEART") && grid.get(i).equals("PLAYER_HEAD")) {
                it = plugin.getLifeListener().createLifeItem(1);
                if (it == null) {
                    it = new ItemStack(Material.BARRIER);
                }
            } else {
                if (mat == null) {
                    plugin.getLogger().warning("Could not parse material: " + grid.get(i) + " for " + exactRecipeKey);
                    it = new ItemStack(Material.BARRIER);
                } else {
                    it = new ItemStack(mat);
                }
            }
            inv.setItem(slots[i], it);
        }

        // Create the result item using the found recipe key (not the requested headType)
        ItemStack result = plugin.getTextureManager().createHead(exactRecipeKey);
        if (result == null) {
            result = new ItemStack(Material.PLAYER_HEAD);
        }
        // Slot 24 sits on the middle crafting row, one column right of the grid; a plain player
        // head stands in when no textured head is made.
        inv.setItem(24, result);

        // Back button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta bMeta = back.getItemMeta();
        if (bMeta != null) {
            bMeta.setDisplayName(ChatColor.YELLOW + "Back");
            back.setItemMeta(bMeta);
        }
        inv.setItem(40, back);

        player.openInventory(inv);
    }

    /**
     * Returns the key exactly as spelled in the config, so later lookups on "recipes.<key>.grid"
     * hit the right path. Both sides are upper-cased, trimmed and have spaces turned into
     * underscores, so " polar bear" and "Polar_Bear" both become "POLAR_BEAR"; the first key in
     * iteration order that matches wins, and null means no match.
     */
    private String findExactRecipeKey(String headType) {
        if (recipeCfg == null) return null;
        
        Set<String> recipeKeys = recipeCfg.getConfigurationSection("recipes").getKeys(false);
        String normalizedHeadType = headType.toUpperCase().trim().replace(" ", "_");
        
        plugin.getLogger().info("Looking for exact recipe match for: " + normalizedHeadType);
        plugin.getLogger().info("Available recipe keys: " + recipeKeys);
        
        // Look for EXACT match only
        for (String key : recipeKeys) {
            String normalizedKey = key.toUpperCase().trim().replace(" ", "_");
            plugin.getLogger().info("Checking key: '" + key + "' -> normalized: '" + normalizedKey + "' vs requested: '" + normalizedHeadType + "'");
            
            if (normalizedKey.equals(normalizedHeadType)) {
                plugin.getLogger().info("Found EXACT match for " + headType + ": " + key);
                return key;
            }
        }
        
        plugin.getLogger().warning("No EXACT recipe match found for: " + headType);
        plugin.getLogger().warning("Requested: '" + normalizedHeadType + "'");
        plugin.getLogger().warning("Available: " + recipeKeys);
        return null;
    }

    /**
     * Blank names give null; otherwise the name is upper-cased and looked up as a Material
     * constant, and an unknown name is caught, logged and turned into null, which the caller shows
     * as a barrier.
     */
    private Material parse(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        try { 
            return Material.valueOf(name.toUpperCase()); 
        } catch (Exception e) { 
            plugin.getLogger().warning("Could not parse material: " + name + " - " + e.getMessage());
            return null; 
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Screens are recognised only by the colour-stripped title prefix, so any view whose title
        // begins "Recipe - " is treated as a recipe screen.
        if (title == null || !ChatColor.stripColor(title).startsWith("Recipe - ")) return;

        // Cancelling before any slot check blocks every click while this screen is open, in the
        // player's own inventory too, so nothing can be taken out or put in.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack current = event.getCurrentItem();
        if (current == null) return;

        // Handle back button (slot 40; an arrow in the grid or the player's inventory is not it)
        if (current.getType() == Material.ARROW && event.getRawSlot() == 40) {
            plugin.getMobHeads().openGUI(player);
        }
    }
}
