/*
 * Builds a paginated 54-slot chest menu of mob heads and reads the page back out of its title. The
 * constructor reads the title from config, translates '&' colour codes, and splits a fixed list of
 * mob names into pages of 45, keyed by zero-based page index. openMobMenu fills every slot with
 * blank glass, lays that page's heads over the first slots, and adds previous/next buttons in the
 * bottom row. The page number goes into the inventory title, which isMenuTitle and
 * getPageFromTitle later parse, so both depend on the exact title format built there.
 */
package org.prinodor.rxHeadSteal.menus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class MobMenu {
    private final RxHeadSteal plugin;
    private final String menuTitle;
    /**
     * Maps a zero-based page index to that page's mob names. It is filled once in the constructor
     * and only read afterwards.
     */
    private final Map<Integer, String[]> pageContents;

    // Фиксированные размеры
    private static final int ROWS = 6;
    private static final int SLOTS = 54;
    /**
     * Slots 0-44 hold heads, so this value is also the page size.
     */
    private static final int USABLE_SLOTS = 45; // Последний ряд (45-53) для стекла

    public MobMenu(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.pageContents = new HashMap<>();
        String rawTitle = plugin.getConfig().getString("menus.mobmenu.title", "&8[&5Head Steal&8] &0Mob Heads");
        this.menuTitle = ChatColor.translateAlternateColorCodes('&', rawTitle);
        // This must run after pageContents is created, because it fills that map.
        initializePages();
    }

    private void initializePages() {
        String[] allMobs = {
                "OPERATOR", "HORSE", "FROG", "CREEPER", "CHICKEN", "ENDERMAN", "CAT", "WOLF", "IRON_GOLEM", "SPIDER",
                "RAVAGER", "GHAST", "POLAR_BEAR", "BLAZE", "CAMEL", "SNIFFER", "SLIME", "VEX", "ALLAY", "PARROT",
                "VILLAGER", "BREEZE", "WITCH", "DOLPHIN", "WITHER", "WARDEN", "ENDERDRAGON", "ZOMBIE", "ILLUSIONER", "DONKEY",
                "PIGLIN", "SKELETON", "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL", "HEART", "ENDERMITE", "SILVERFISH", "PILLAGER"
        };

        int itemsPerPage = USABLE_SLOTS; // 45 слотов для голов
        // This is ceiling division: the 40 names above give ceil(40/45) = 1, so only page 0
        // exists.
        int totalPages = (int) Math.ceil((double) allMobs.length / itemsPerPage);

        for (int i = 0; i < totalPages; i++) {
            int startIndex = i * itemsPerPage;
            // The last page is clipped to the array length; with 50 names, page 1 would hold
            // indices 45-49.
            int endIndex = Math.min(startIndex + itemsPerPage, allMobs.length);

            String[] pageMobs = Arrays.copyOfRange(allMobs, startIndex, endIndex);
            pageContents.put(i, pageMobs);
        }
    }

    public void openMobMenu(Player player) {
        openMobMenu(player, 0);
    }

    public void openMobMenu(Player player, int page) {
        // The " (Page N)" suffix shows page+1 and must keep this form, because getPageFromTitle
        // parses it and isMenuTitle matches only the part before it.
        Inventory menu = Bukkit.createInventory(null, SLOTS, menuTitle + " §7(Page " + (page + 1) + ")");

        ItemStack filler = createFillerGlass();

        // Заполняем весь инвентарь стеклом (включая последний ряд)
        for (int i = 0; i < SLOTS; i++) {
            menu.setItem(i, filler);
        }

        // A page index missing from the map, such as one past the end, gives null and leaves the
        // menu all glass apart from any buttons.
        String[] currentPageMobs = pageContents.get(page);
        if (currentPageMobs != null) {
            for (int i = 0; i < currentPageMobs.length; i++) {
                ItemStack head = plugin.getTextureManager().createHead(currentPageMobs[i]);
                // A head the texture manager can't build leaves that slot as glass, and later
                // heads keep their own slot numbers.
                if (head != null) {
                    menu.setItem(i, head);
                }
            }
        }

        // Последний ряд (45-53) - навигационные кнопки и обычное стекло
        int lastRow = 45;

        // Кнопка "Previous Page" на позиции 48
        if (page > 0) {
            // The button overwrites the glass in slot 48; page 0 gets no previous button.
            menu.setItem(lastRow + 3, plugin.getTextureManager().createPreviousPageButton());
        }

        // Кнопка "Next Page" на позиции 50
        if (page < pageContents.size() - 1) {
            menu.setItem(lastRow + 5, plugin.getTextureManager().createNextPageButton());
        }

        player.openInventory(menu);
    }

    private ItemStack createFillerGlass() {
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            // A single-space name hides the pane's default item name on hover.
            meta.setDisplayName(" ");
            filler.setItemMeta(meta);
        }
        return filler;
    }

    public String getMenuTitle() { return menuTitle; }
    /**
     * startsWith lets a title with any page suffix match.
     */
    public boolean isMenuTitle(String title) { return title.startsWith(menuTitle); }

    public int getPageFromTitle(String title) {
        try {
            // Takes the text between "Page " and the final character, which is the closing
            // parenthesis, so "... (Page 2)" gives "2" and returns index 1. Any title that fails
            // to parse falls back to page 0.
            String pageStr = title.substring(title.lastIndexOf("Page ") + 5, title.length() - 1);
            return Integer.parseInt(pageStr) - 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
