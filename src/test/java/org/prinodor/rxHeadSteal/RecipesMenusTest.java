/*
 * Checks the head recipes the plug-in registers, the crafting ritual that replaces normal
 * crafting, and the heads and recipe menus. Registered shaped recipes are turned back into nine
 * material names, row by row, and compared with the grids in recipe.yml. Recipe results are
 * compared with the textured head that head builds. The menu tests open inventories by command,
 * click slots by number and check titles, names and lore. They also check that clicks are
 * cancelled with nothing left on the cursor.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.bukkit.ChatColor;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import standin.EntityImpl;
import standin.PlayerImpl;

/** Issue 12 (recipes, crafting ritual, menus), issue 4 (AllayRecipe) and issue 6 (textures.yml, recipe.yml). */
class RecipesMenusTest extends ServerTest {
    /** The keys the recipe classes register under. */
    private static final List<String> CLASS_KEYS = List.of(("allay_head_recipe axolotl_head_recipe bee_head_recipe "
            + "blaze_head_recipe breeze_head_recipe camel_head_recipe cat_head_recipe chicken_head_recipe cow_head "
            + "creeper_head_recipe custom_revival_head dolphin_head_recipe donkey_head_recipe drowned_head_recipe "
            + "ender_dragon_head_recipe enderman_head_recipe endermite_head_recipe evoker_head_recipe fox_head_recipe "
            + "frog_head_recipe ghast_head_recipe glow_squid_head heart_head_recipe horse_head_recipe husk_head_recipe "
            + "illusioner_head_recipe iron_golem_head_recipe llama_head_recipe panda_head_recipe parrot_head_recipe "
            + "pig_head_recipe piglin_head_recipe polar_bear_head_recipe pufferfish_head_recipe rabbit_head_recipe "
            + "ravager_head_recipe sheep_head shulker_head silverfish_head_recipe skeleton_head_recipe "
            + "slime_head_recipe sniffer_head_recipe spider_head_recipe squid_head turtle_head_recipe vex_head_recipe "
            + "villager_head_recipe warden_head_recipe witch_head_recipe wither_head_recipe wolf_head_recipe "
            + "zombie_head_recipe zombie_villager_head_recipe zombified_piglin_head").split(" "));
    /**
     * These are the slots of the 3x3 grid in a nine-wide menu: rows 1 to 3, columns 3 to 5. They
     * are listed in the same order as grid returns cells.
     */
    private static final int[] GRID_SLOTS = {12, 13, 14, 21, 22, 23, 30, 31, 32};

    private List<String> yamlGrid(String type) {
        // Reads the list under recipes.<type>.grid from the plug-in's saved recipe.yml.
        return YamlConfiguration.loadConfiguration(dataFile("recipe.yml")).getStringList("recipes." + type + ".grid");
    }

    private ShapedRecipe recipe(String key) {
        return (ShapedRecipe) server.getRecipe(new NamespacedKey(plugin, key));
    }

    /** A registered recipe's shape as nine material names, row by row. */
    private List<String> grid(String key) {
        ShapedRecipe r = recipe(key);
        List<String> cells = new ArrayList<>();
        for (String row : r.getShape()) {
            for (char c : row.toCharArray()) {
                RecipeChoice choice = r.getChoiceMap().get(c);
                // A shape character with no choice is an empty cell and reads as AIR; otherwise
                // only the first material of the choice is taken.
                cells.add(choice == null ? "AIR" : ((RecipeChoice.MaterialChoice) choice).getChoices().get(0).name());
            }
        }
        return cells;
    }

    private static ItemStack[] stacks(List<String> grid, int amount) {
        // Material.valueOf throws for a name that is not a material, which fails the test.
        return grid.stream().map(m -> new ItemStack(Material.valueOf(m), amount)).toArray(ItemStack[]::new);
    }

    private static List<String> shown(Inventory top) {
        // Reads the nine grid slots of a recipe view in grid's order, so the two lists compare
        // directly.
        return Arrays.stream(GRID_SLOTS).mapToObj(s -> top.getItem(s).getType().name()).toList();
    }

    private Item onlyDrop() {
        List<Item> items = server.defaultWorld().getEntities().stream().filter(Item.class::isInstance)
                .map(Item.class::cast).toList();
        // Fails unless exactly one item entity exists in the world.
        assertEquals(1, items.size());
        return items.get(0);
    }

    private static String name(ItemStack item) {
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    private static String title(PlayerImpl p) {
        return ChatColor.stripColor(p.getOpenInventory().getTitle());
    }

    @Test
    void everyHeadRecipeIsRegisteredOneTickAfterEnable() {
        // Keys are compared without their namespace.
        Set<String> keys = server.recipeKeys().stream().map(NamespacedKey::getKey).collect(Collectors.toSet());
        assertTrue(keys.containsAll(CLASS_KEYS), "missing " + CLASS_KEYS.stream().filter(k -> !keys.contains(k)).toList());
        Set<String> types = YamlConfiguration.loadConfiguration(dataFile("recipe.yml")).getConfigurationSection("recipes")
                .getKeys(false);
        // recipe.yml lists 53 head types. Each must be registered as head_ plus the lowercased
        // type (ALLAY gives head_allay), with the same grid and a result similar to the textured
        // head.
        assertEquals(53, types.size());
        for (String type : types) {
            String key = "head_" + type.toLowerCase();
            assertTrue(keys.contains(key), key);
            assertEquals(yamlGrid(type), grid(key), key);
            ItemStack result = recipe(key).getResult();
            assertTrue(result.isSimilar(head(type)), key);
        }
    }

    @Test
    void craftingTheAllayGridRunsTheRitualAndDropsTheHeadOnTheTable() {
        PlayerImpl steve = join("Steve");
        server.defaultWorld().getBlockAt(0, 64, 2).setType(Material.CRAFTING_TABLE);
        steve.look(0, 45);
        List<String> grid = yamlGrid("ALLAY");
        assertEquals(grid, grid("allay_head_recipe"));

        // Two of each ingredient go in. The ritual takes one per slot and cancels the event, so
        // every slot keeps 1 and no head reaches the inventory.
        CraftItemEvent craft = steve.craft(stacks(grid, 2));
        assertEquals("allay_head_recipe", ((Keyed) craft.getRecipe()).getKey().getKey());
        assertTrue(craft.isCancelled());
        assertTrue(Arrays.stream(craft.getInventory().getMatrix()).allMatch(i -> i.getAmount() == 1));
        assertFalse(steve.getInventory().contains(Material.PLAYER_HEAD));
        assertTrue(steve.chat().contains("Crafting Ritual Started!"));

        // At 50 ticks the drop still hovers without gravity, and gravity is back by tick 51, so
        // the ritual ends between the two.
        server.tick(50);
        Item drop = onlyDrop();
        // The drop is a java.lang.reflect.Proxy; its invocation handler is the entity object that
        // exposes hasGravity.
        EntityImpl held = (EntityImpl) Proxy.getInvocationHandler(drop);
        assertFalse(held.hasGravity(), "still hovering at 50 ticks");
        server.tick();
        assertTrue(held.hasGravity(), "released after the ritual");
        // The crafting table is at (0, 64, 2), and the head lands at the centre of the block above
        // it, (0.5, 65.0, 2.5).
        assertEquals(List.of(0.5, 65.0, 2.5), List.of(drop.getLocation().getX(), drop.getLocation().getY(),
                drop.getLocation().getZ()));
        assertTrue(drop.getItemStack().isSimilar(head("ALLAY")));
    }

    @Test
    void theRevivalGridGivesTheTaggedRevivalHead() {
        PlayerImpl steve = join("Steve");
        steve.craft(stacks(List.of("DIAMOND_BLOCK", "NETHERITE_INGOT", "DIAMOND_BLOCK", "NETHERITE_INGOT",
                "TOTEM_OF_UNDYING", "NETHERITE_INGOT", "DIAMOND_BLOCK", "NETHERITE_INGOT", "DIAMOND_BLOCK"), 1));
        // 51 ticks take the ritual past its end, so the head has dropped.
        server.tick(51);
        ItemStack revival = onlyDrop().getItemStack();
        assertEquals(Material.PLAYER_HEAD, revival.getType());
        assertEquals("Rename to Target Player Name", name(revival));
        // The revival head carries byte 1 under the plug-in's revival_head key.
        assertEquals((byte) 1, revival.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "revival_head"), PersistentDataType.BYTE));
    }

    @Test
    void headsMenuPagesThroughTheHeadsAndNeverGivesItems() {
        PlayerImpl steve = joinOp("Steve");
        steve.command("headsteal heads");
        Inventory page1 = steve.getOpenInventory().getTopInventory();
        assertEquals("Mob Heads Collection (Page 1/2)", title(steve));
        // Page 1 fills slots 0 to 44 with heads.
        assertEquals(45, IntStream.range(0, 45).filter(i -> page1.getItem(i).getType() == Material.PLAYER_HEAD).count());
        // The zombie head at slot 27 keeps its colour codes in the lore: a description, a
        // 30-second cooldown and a ready mark.
        assertEquals(List.of("§7Zombie Head - Undead powers", "§7Cooldown: §e30 seconds", "§a✓ Ready to use"),
                page1.getItem(27).getItemMeta().getLore());

        // The click is cancelled, the cursor stays empty and the item stays in place, so the menu
        // never hands out a head.
        assertTrue(steve.click(0).isCancelled());
        assertNull(steve.cursor());
        assertNotNull(page1.getItem(0));

        // Slot 53 moves to the next page; there, slot 8 holds the last head and slot 9 is empty.
        steve.click(53);
        Inventory page2 = steve.getOpenInventory().getTopInventory();
        assertEquals("Mob Heads Collection (Page 2/2)", title(steve));
        assertEquals("Zombie Villager Head", name(page2.getItem(8)));
        assertNull(page2.getItem(9));

        // Slot 49 closes the menu, so the open view falls back to the player's own crafting
        // inventory.
        steve.click(49);
        assertEquals("Crafting", steve.getOpenInventory().getTitle());
    }

    @Test
    void clickingTheZombieHeadShowsItsRecipeAndBackReturns() {
        PlayerImpl steve = joinOp("Steve");
        steve.command("headsteal heads");
        steve.click(27);
        // The recipe view opens one tick after the click.
        server.tick();
        Inventory view = steve.getOpenInventory().getTopInventory();
        assertEquals("Recipe - ZOMBIE", title(steve));
        assertEquals(grid("zombie_head_recipe"), shown(view));
        // Slot 24 shows the recipe result, and slot 22, the grid centre, cannot be taken.
        assertTrue(view.getItem(24).isSimilar(head("ZOMBIE")));
        assertTrue(steve.click(22).isCancelled());
        assertNull(steve.cursor());

        // Slot 40 returns to page 1 of the heads menu.
        steve.click(40);
        assertEquals("Mob Heads Collection (Page 1/2)", title(steve));
    }

    @Test
    void unbanRecipeShowsTheRevivalGridAndLocksIt() {
        PlayerImpl steve = join("Steve");
        steve.command("headsteal unbanrecipe");
        Inventory view = steve.getOpenInventory().getTopInventory();
        assertEquals("Player Unban Recipe", title(steve));
        assertEquals(grid("custom_revival_head"), shown(view));
        assertTrue(steve.click(22).isCancelled());
        assertNull(steve.cursor());
        // The cancelled click leaves the centre totem in slot 22.
        assertEquals(Material.TOTEM_OF_UNDYING, view.getItem(22).getType());
    }
}
