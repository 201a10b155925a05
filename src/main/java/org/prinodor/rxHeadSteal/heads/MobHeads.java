/*
 * Keeps a catalogue of mob head types with their lore text and per-head cooldown lengths, tracks
 * when each player last used each head, and shows the catalogue in a two-page, 54-slot chest menu.
 * Cooldown lengths start from built-in defaults. Values under heads.cooldowns in the plugin config
 * then override them, and they can be changed at runtime, which also writes them back to the
 * config. Last-use times live in memory keyed by player UUID and head type, and isOnCooldown and
 * getRemainingCooldown compare them with the current clock. As a listener it cancels every click
 * in the menu, handles the page and close buttons, and passes head clicks on to the recipe viewer.
 */
package org.prinodor.rxHeadSteal.heads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.commands.BasicCommands;

/**
 * Must be registered as a Bukkit listener for onInventoryClick to run; head types are upper-case
 * string keys shared by every map below.
 */
public class MobHeads implements Listener {
    
    private final RxHeadSteal plugin;
    /**
     * The built-in value is replaced from menus.heads.title in the constructor and in
     * reloadConfig; onInventoryClick recognises the menu by this prefix, so it must stay the
     * leading part of every page title.
     */
    private String GUI_TITLE = ChatColor.DARK_PURPLE + "Mob Heads Collection";
    /**
     * Only head types with an entry here get an item in the menu; openGUI leaves the slot empty
     * for any type in its order list that lacks one.
     */
    private final Map<String, String> headDescriptions = new HashMap<>();
    /**
     * Cooldown length in seconds per upper-case head type; a value of 0 or below turns the
     * cooldown off, and types absent here fall back to 30 in getHeadCooldown.
     */
    private final Map<String, Integer> headCooldowns = new HashMap<>();
    /**
     * Epoch milliseconds of each player's last use per upper-case head type, held only in memory;
     * setPlayerCooldown adds entries and nothing in this class removes them.
     */
    private final Map<UUID, Map<String, Long>> playerCooldowns = new HashMap<>();
    
    public MobHeads(RxHeadSteal plugin) {
        this.plugin = plugin;
        // Ampersand codes in the configured title become section-sign colour codes, so '&5' turns
        // into '§5'.
        String title = plugin.getConfig().getString("menus.heads.title", "&5Mob Heads Collection");
        this.GUI_TITLE = ChatColor.translateAlternateColorCodes('&', title);
        initializeHeadDescriptions();
        // Defaults must be filled before overrides are applied, because the override step replaces
        // map entries; the reverse order would let defaults overwrite config values.
        initializeDefaultCooldowns();
        applyCooldownOverridesFromConfig();
    }

    private void initializeHeadDescriptions() {
        // Each value carries a grey colour code and becomes the first lore line of its menu item.
        headDescriptions.put("OPERATOR", "§7Operator Head - Special abilities");
        headDescriptions.put("HORSE", "§7Horse Head - Speed boost");
        headDescriptions.put("FROG", "§7Frog Head - Jump boost");
        headDescriptions.put("CREEPER", "§7Creeper Head - Explosion resistance");
        headDescriptions.put("CHICKEN", "§7Chicken Head - Fall damage immunity");
        headDescriptions.put("ENDERMAN", "§7Enderman Head - Teleportation");
        headDescriptions.put("CAT", "§7Cat Head - Night vision");
        headDescriptions.put("WOLF", "§7Wolf Head - Strength boost");
        headDescriptions.put("IRON_GOLEM", "§7Iron Golem Head - Damage resistance");
        headDescriptions.put("SPIDER", "§7Spider Head - Wall climbing");
        headDescriptions.put("RAVAGER", "§7Ravager Head - Knockback resistance");
        headDescriptions.put("GHAST", "§7Ghast Head - Fire resistance");
        headDescriptions.put("POLAR_BEAR", "§7Polar Bear Head - Cold resistance");
        headDescriptions.put("BLAZE", "§7Blaze Head - Fire abilities");
        headDescriptions.put("CAMEL", "§7Camel Head - Desert abilities");
        headDescriptions.put("SNIFFER", "§7Sniffer Head - Treasure finding");
        headDescriptions.put("SLIME", "§7Slime Head - Bouncing");
        headDescriptions.put("VEX", "§7Vex Head - Flying");
        headDescriptions.put("ALLAY", "§7Allay Head - Item attraction");
        headDescriptions.put("PARROT", "§7Parrot Head - Flight and invisibility");
        headDescriptions.put("VILLAGER", "§7Villager Head - Trading abilities");
        headDescriptions.put("BREEZE", "§7Breeze Head - Wind abilities");
        headDescriptions.put("WITCH", "§7Witch Head - Potion abilities");
        headDescriptions.put("DOLPHIN", "§7Dolphin Head - Swimming abilities");
        headDescriptions.put("WITHER", "§7Wither Head - Wither abilities");
        headDescriptions.put("WARDEN", "§7Warden Head - Darkness abilities");
        headDescriptions.put("ENDERDRAGON", "§7EnderDragon Head - Dragon abilities");
        // Both ENDERDRAGON and ENDER_DRAGON are kept; the menu order and getHeadTypeFromName use
        // ENDERDRAGON.
        headDescriptions.put("ENDER_DRAGON", "§7EnderDragon Head - Dragon breath with knockback");
        headDescriptions.put("ZOMBIE", "§7Zombie Head - Undead powers");
        headDescriptions.put("ILLUSIONER", "§7Illusioner Head - Illusion powers");
        headDescriptions.put("DONKEY", "§7Donkey Head - Carrying capacity");
        headDescriptions.put("PIGLIN", "§7Piglin Head - Gold detection");
        headDescriptions.put("SKELETON", "§7Skeleton Head - Archery skills");
        headDescriptions.put("PANDA", "§7Panda Head - Bamboo muncher");
        headDescriptions.put("TURTLE", "§7Turtle Head - Water breathing");
        headDescriptions.put("PUFFERFISH", "§7Pufferfish Head - Poison attackers & regeneration");
        headDescriptions.put("AXOLOTL", "§7Axolotl Head - Water walking & regeneration");
        headDescriptions.put("HEART", "§7Heart Head - Life enhancement");
        headDescriptions.put("SILVERFISH", "§7Silverfish Head - Hide in blocks");
        headDescriptions.put("RABBIT", "§7Rabbit Head - Enhanced jumping");
        headDescriptions.put("LLAMA", "§7Llama Head - Spit attack");
        headDescriptions.put("SHEEP", "§7Sheep Head - Decoy sheep");
        headDescriptions.put("SQUID", "§7Squid Head - Ink cloud abilities");
        headDescriptions.put("EVOKER", "§7Evoker Head - Poison & darkness");
        headDescriptions.put("ENDERMITE", "§7Endermite Head - Random teleportation");
        headDescriptions.put("DROWNED", "§7Drowned Head - Trident lightning strike");
        headDescriptions.put("BEE", "§7Bee Head - Honey trap & flight");
        headDescriptions.put("HUSK", "§7Husk Head - Hunger application");
        headDescriptions.put("FOX", "§7Fox Head - Stealth and speed abilities");
        headDescriptions.put("PIG", "§7Pig Head - 5x5 digging ability");
        headDescriptions.put("COW", "§7Cow Head - Milk Shield protection");
        headDescriptions.put("SHULKER", "§7Shulker Head - Levitation abilities");
        headDescriptions.put("GLOW_SQUID", "§7Glow Squid Head - Illumination & regeneration");
        headDescriptions.put("ZOMBIFIED_PIGLIN", "§7Zombified Piglin Head - Nether zombie powers");
        headDescriptions.put("ZOMBIE_VILLAGER", "§7Zombie Villager Head - Slowness aura");
    }

    private void initializeDefaultCooldowns() {
        headCooldowns.put("OPERATOR", 30);
        headCooldowns.put("HORSE", 30);
        headCooldowns.put("FROG", 30);
        headCooldowns.put("CREEPER", 30);
        headCooldowns.put("CHICKEN", 30);
        headCooldowns.put("ENDERMAN", 30);
        headCooldowns.put("CAT", 30);
        headCooldowns.put("WOLF", 30);
        headCooldowns.put("IRON_GOLEM", 30);
        headCooldowns.put("SPIDER", 30);
        headCooldowns.put("RAVAGER", 30);
        headCooldowns.put("GHAST", 30);
        headCooldowns.put("POLAR_BEAR", 30);
        headCooldowns.put("BLAZE", 30);
        headCooldowns.put("CAMEL", 30);
        headCooldowns.put("SNIFFER", 30);
        headCooldowns.put("SLIME", 30);
        headCooldowns.put("VEX", 30);
        headCooldowns.put("ALLAY", 30);
        headCooldowns.put("PARROT", 30);
        headCooldowns.put("VILLAGER", 30);
        headCooldowns.put("BREEZE", 30);
        headCooldowns.put("WITCH", 30);
        headCooldowns.put("DOLPHIN", 30);
        headCooldowns.put("WITHER", 30);
        headCooldowns.put("WARDEN", 30);
        // ENDER_DRAGON defaults to 45 seconds, while ENDERDRAGON, the key the menu shows, defaults
        // to 30.
        headCooldowns.put("ENDER_DRAGON", 45);
        headCooldowns.put("ENDERDRAGON", 30);
        headCooldowns.put("ZOMBIE", 30);
        headCooldowns.put("ILLUSIONER", 30);
        headCooldowns.put("DONKEY", 30);
        headCooldowns.put("PIGLIN", 30);
        headCooldowns.put("SKELETON", 30);
        headCooldowns.put("PANDA", 30);
        headCooldowns.put("TURTLE", 30);
        headCooldowns.put("PUFFERFISH", 30);
        headCooldowns.put("AXOLOTL", 30);
        headCooldowns.put("HEART", 30);
        headCooldowns.put("SILVERFISH", 30);
        headCooldowns.put("RABBIT", 30);
        headCooldowns.put("LLAMA", 30);
        headCooldowns.put("SHEEP", 30);
        headCooldowns.put("SQUID", 30);
        headCooldowns.put("EVOKER", 30);
        headCooldowns.put("ENDERMITE", 30);
        headCooldowns.put("DROWNED", 30);
        headCooldowns.put("BEE", 30);
        headCooldowns.put("HUSK", 30);
        headCooldowns.put("FOX", 30);
        headCooldowns.put("GLOW_SQUID", 30);
        headCooldowns.put("PIG", 30);
        headCooldowns.put("COW", 30);
        headCooldowns.put("ZOMBIFIED_PIGLIN", 30);
        headCooldowns.put("SHULKER", 30);
        headCooldowns.put("ZOMBIE_VILLAGER", 30);
    }

    private void applyCooldownOverridesFromConfig() {
        // Without a heads.cooldowns section nothing changes and the defaults stay.
        if (plugin.getConfig().isConfigurationSection("heads.cooldowns")) {
            for (String key : plugin.getConfig().getConfigurationSection("heads.cooldowns").getKeys(false)) {
                // A missing value yields -1, which the check below skips, so that key keeps its
                // previous value; zero passes and turns that head's cooldown off.
                int value = plugin.getConfig().getInt("heads.cooldowns." + key, -1);
                if (value >= 0) {
                    // Keys are upper-cased to match the map, so a config key 'squid' overrides
                    // SQUID. Entries deleted from the config are not removed here, so on reload
                    // they keep whatever value was last in the map.
                    headCooldowns.put(key.toUpperCase(), value);
                }
            }
        }
    }

    
    /**
     * Updates the live map and the config together, so the value survives a restart through
     * applyCooldownOverridesFromConfig. A negative value takes effect at once but is skipped on
     * the next load, where the previous default returns.
     */
    public void setHeadCooldown(String headType, int seconds) {
        headCooldowns.put(headType.toUpperCase(), seconds);
        // Save to config so it persists
        plugin.getConfig().set("heads.cooldowns." + headType.toUpperCase(), seconds);
        plugin.saveConfig();
        plugin.getLogger().info("Set cooldown for " + headType + " to " + seconds + " seconds and saved to config");
        
        // Debug: Log all current cooldowns
        plugin.getLogger().info("Current cooldowns map: " + headCooldowns.toString());
    }
    
    public int getHeadCooldown(String headType) {
        // Lookups ignore case because keys are upper-cased; an unknown type such as 'foo' yields
        // 30.
        int cooldown = headCooldowns.getOrDefault(headType.toUpperCase(), 30);
        plugin.getLogger().info("Getting cooldown for " + headType + ": " + cooldown + " seconds");
        return cooldown;
    }
    
    public boolean isOnCooldown(UUID playerUUID, String headType) {
        // Check if player has cooldown bypass
        if (BasicCommands.hasCooldownBypass(playerUUID)) {
            plugin.getLogger().info("Player " + playerUUID + " has cooldown bypass enabled for " + headType);
            return false;
        }
        
        // Get player's cooldown data
        Map<String, Long> playerCooldownMap = playerCooldowns.get(playerUUID);
        // A player with no map has no recorded use since the server started, as the map lives only
        // in memory.
        if (playerCooldownMap == null) {
            plugin.getLogger().info("Player " + playerUUID + " has no cooldown map for " + headType);
            return false;
        }
        
        // Get when the player last used this head
        Long lastUsed = playerCooldownMap.get(headType.toUpperCase());
        if (lastUsed == null) {
            plugin.getLogger().info("Player " + playerUUID + " has never used " + headType);
            return false;
        }
        
        // Get the cooldown duration for this head
        int cooldownSeconds = getHeadCooldown(headType);
        
        // If cooldown is disabled (0 or negative), always return false
        if (cooldownSeconds <= 0) {
            plugin.getLogger().info("Cooldown for " + headType + " is disabled (0 or negative)");
            return false;
        }
        
        // Check if cooldown has expired
        long currentTime = System.currentTimeMillis();
        // The long literal makes the multiplication run in 64-bit arithmetic. Example: lastUsed
        // 1,000,000 and 30 seconds give cooldownEnd 1,030,000; at 1,029,999 the player is on
        // cooldown, and at 1,030,000 they are not, because the test below is strictly less-than.
        long cooldownEnd = lastUsed + (cooldownSeconds * 1000L);
        
        boolean isOnCooldown = currentTime < cooldownEnd;
        plugin.getLogger().info("Cooldown check for " + headType + ": lastUsed=" + lastUsed + ", cooldownSeconds=" + cooldownSeconds + ", currentTime=" + currentTime + ", cooldownEnd=" + cooldownEnd + ", isOnCooldown=" + isOnCooldown);
        
        return isOnCooldown;
    }
    
    /**
     * Unlike isOnCooldown it does not check the cooldown bypass, so callers should test
     * isOnCooldown first, as openGUI does.
     */
    public long getRemainingCooldown(UUID playerUUID, String headType) {
        Map<String, Long> playerCooldownMap = playerCooldowns.get(playerUUID);
        if (playerCooldownMap == null) return 0;
        
        Long lastUsed = playerCooldownMap.get(headType.toUpperCase());
        if (lastUsed == null) return 0;
        
        int cooldownSeconds = getHeadCooldown(headType);
        
        // If cooldown is disabled (0 or negative), return 0
        if (cooldownSeconds <= 0) return 0;
        
        long currentTime = System.currentTimeMillis();
        long cooldownEnd = lastUsed + (cooldownSeconds * 1000L);
        
        if (currentTime >= cooldownEnd) return 0;
        
        // Integer division truncates: 29,500 ms left gives 29, and under one second left gives 0
        // while isOnCooldown still reports true, so the menu can show '0s remaining'.
        return (cooldownEnd - currentTime) / 1000L; // Return remaining seconds
    }
    
    public void setPlayerCooldown(UUID playerUUID, String headType) {
        // Records the use time and so starts the cooldown from now; calling again restarts it.
        long currentTime = System.currentTimeMillis();
        // The player's inner map is created on first use, so callers need no setup before the
        // first call.
        playerCooldowns.computeIfAbsent(playerUUID, k -> new HashMap<>())
                      .put(headType.toUpperCase(), currentTime);
        plugin.getLogger().info("Set player cooldown for " + playerUUID + " on " + headType + " at " + currentTime);
        // This counts players with any recorded use, not head entries.
        plugin.getLogger().info("Player cooldowns map size: " + playerCooldowns.size());
    }
    
    public void openGUI(Player player) {
        // Pages are zero-based, so this opens the first page.
        openGUI(player, 0);
    }
    
    public void openGUI(Player player, int page) {
        // Chest inventory sizes must be a multiple of 9. The page suffix follows GUI_TITLE, so
        // every page title starts with GUI_TITLE and onInventoryClick can read the 'Page n/2' text
        // back out.
        Inventory gui = Bukkit.createInventory(null, 54, GUI_TITLE + " §7(Page " + (page + 1) + "/2)");
        
        // Fixes menu placement: 54 types, so page 0 shows indices 0 to 44 and page 1 shows 45 to
        // 53 in slots 0 to 8. A type added here also needs a description entry to appear.
        String[] headOrder = {
            "OPERATOR", "HORSE", "FROG", "CREEPER", "CHICKEN", "ENDERMAN", "CAT", "WOLF",
            "IRON_GOLEM", "SPIDER", "RAVAGER", "GHAST", "POLAR_BEAR", "BLAZE", "CAMEL", "SNIFFER",
            "SLIME", "VEX", "ALLAY", "PARROT", "VILLAGER", "BREEZE", "WITCH", "DOLPHIN",
            "WITHER", "WARDEN", "ENDERDRAGON", "ZOMBIE", "ILLUSIONER", "DONKEY", "PIGLIN", "SKELETON",
            "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL", "HEART", "SILVERFISH", "RABBIT", "LLAMA",
            "SHEEP", "SQUID", "EVOKER", "ENDERMITE", "DROWNED", "BEE", "HUSK", "FOX",
            "GLOW_SQUID", "PIG", "COW", "ZOMBIFIED_PIGLIN", "SHULKER", "ZOMBIE_VILLAGER"
        };
        
        // Calculate start and end indices for this page
        int headsPerPage = 45; // 54 slots - 9 for navigation row
        int startIndex = page * headsPerPage;
        // Math.min clamps the last page: page 1 gives startIndex 45 and endIndex min(90, 54) = 54.
        // For page 2 or higher the start lies past the array end and the loop does not run.
        int endIndex = Math.min(startIndex + headsPerPage, headOrder.length);
        
        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            String headType = headOrder[i];
            String description = headDescriptions.get(headType);
            if (description != null) {
                // The texture manager builds the item; a null result leaves the slot empty. The
                // click handler later maps this item's display name back to a head type.
                ItemStack head = plugin.getTextureManager().createHead(headType);
                if (head != null) {
                    ItemMeta meta = head.getItemMeta();
                    if (meta != null) {
                        List<String> lore = new ArrayList<>();
                        lore.add(description);
                        
                        // Add cooldown info
                        int cooldown = getHeadCooldown(headType);
                        if (cooldown > 0) {
                            lore.add("§7Cooldown: §e" + cooldown + " seconds");
                        } else {
                            lore.add("§7Cooldown: §aNone");
                        }
                        
                        // Add availability status
                        if (isOnCooldown(player.getUniqueId(), headType)) {
                            // Reached only when isOnCooldown is true, which has already applied
                            // the bypass check that getRemainingCooldown skips.
                            long remaining = getRemainingCooldown(player.getUniqueId(), headType);
                            lore.add("§c⏰ On cooldown: " + remaining + "s remaining");
                        } else {
                            lore.add("§a✓ Ready to use");
                        }
                        
                        meta.setLore(lore);
                        head.setItemMeta(meta);
                        gui.setItem(slot, head);
                    }
                }
            }
            // Advances even when a head is skipped, so each type keeps its fixed slot and a gap
            // shows where an item is missing.
            slot++;
        }
        
        // Navigation buttons
        if (page > 0) {
            ItemStack previousButton = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = previousButton.getItemMeta();
            prevMeta.setDisplayName("§a§l← Previous Page");
            previousButton.setItemMeta(prevMeta);
            // Slot 45 is the first cell of the bottom row, which heads never reach because at most
            // 45 are placed, in slots 0 to 44.
            gui.setItem(45, previousButton);
        }
        
        if (page < 1) { // Only 2 pages total
            ItemStack nextButton = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextButton.getItemMeta();
            nextMeta.setDisplayName("§a§lNext Page →");
            nextButton.setItemMeta(nextMeta);
            // Slot 53 is the last cell. The button names set here must match the literal strings
            // onInventoryClick compares after stripping colour.
            gui.setItem(53, nextButton);
        }
        
        // Close button (center bottom)
        ItemStack closeButton = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeButton.getItemMeta();
        closeMeta.setDisplayName("§cClose");
        closeButton.setItemMeta(closeMeta);
        // Slot 49 is the middle of the bottom row, and the close button appears on every page.
        gui.setItem(49, closeButton);
        
        player.openInventory(gui);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The view's title is shared by the player's own inventory area below the menu, so clicks
        // there are cancelled as well.
        String title = event.getView().getTitle();
        // Check if this is our Mob Heads GUI
        if (!title.startsWith(GUI_TITLE)) return;
        
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        
        // Cancelling before any item checks stops items being taken or moved in the menu,
        // including clicks on empty slots.
        event.setCancelled(true);
    
        ItemStack clickedItem = event.getCurrentItem();
        // Empty slots and items without meta end here, after the cancel has already been applied.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        ItemMeta meta = clickedItem.getItemMeta();
        if (!meta.hasDisplayName()) return;
        
        // Colour codes are stripped so the comparisons below work on plain text; '§a§lNext Page →'
        // becomes 'Next Page →'.
        String displayName = ChatColor.stripColor(meta.getDisplayName());
        
        if (displayName.equals("Close")) {
            player.closeInventory();
            return;
        }
        
        if (displayName.equals("Next Page →")) {
            // Extract current page from title
            int currentPage = 0;
            // The title holds '§7(Page 1/2)', and the colour code sits before the bracket, so the
            // plain 'Page 1/2' text is found; if neither page text matches, page 0 is assumed.
            if (title.contains("Page 1/2")) {
                currentPage = 0;
            } else if (title.contains("Page 2/2")) {
                currentPage = 1;
            }
            // From page 0 this opens page 1, and the next button exists only on page 0.
            openGUI(player, currentPage + 1);
            return;
        }
        
        if (displayName.equals("← Previous Page")) {
            // Extract current page from title
            int currentPage = 0;
            if (title.contains("Page 1/2")) {
                currentPage = 0;
            } else if (title.contains("Page 2/2")) {
                currentPage = 1;
            }
            // From page 1 this opens page 0; the previous button exists only on page 1, so from
            // this menu the index never drops below 0.
            openGUI(player, currentPage - 1);
            return;
        }
        
        // Any other named item is matched by name; null means no head matched, and the click ends
        // with only the cancel.
        String headType = getHeadTypeFromName(displayName);
        if (headType != null) {
            // The recipe viewer is opened in a task scheduled for a later tick rather than inside
            // the click handler, since Bukkit advises against opening another inventory during a
            // click event.
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getRecipeViewer().open(player, headType));
        }
    }
    
    /**
     * Maps a display name to a head type by case-insensitive substring tests in a fixed order and
     * returns the first match. Order matters: compound names come before the words they contain,
     * so 'zombie villager head' hits ZOMBIE_VILLAGER before the later 'villager' and 'zombie'
     * tests, and 'zombified piglin' is tested before 'piglin' and 'pig'.
     */
    private String getHeadTypeFromName(String displayName) {
        String cleanName = ChatColor.stripColor(displayName).toLowerCase();
        plugin.getLogger().info("getHeadTypeFromName: Processing displayName: '" + displayName + "' -> cleanName: '" + cleanName + "'");
        
        // Handle special cases first to avoid conflicts
        if (cleanName.contains("zombie villager")) {
            plugin.getLogger().info("Found ZOMBIE_VILLAGER match");
            return "ZOMBIE_VILLAGER";
        } else if (cleanName.contains("zombified piglin")) {
            plugin.getLogger().info("Found ZOMBIFIED_PIGLIN match");
            return "ZOMBIFIED_PIGLIN";
        } else if (cleanName.contains("glow squid")) {
            plugin.getLogger().info("Found GLOW_SQUID match");
            return "GLOW_SQUID";
        } else if (cleanName.contains("ender dragon") || cleanName.contains("enderdragon")) {
            plugin.getLogger().info("Found ENDERDRAGON match");
            return "ENDERDRAGON";
        } else if (cleanName.contains("iron golem")) {
            plugin.getLogger().info("Found IRON_GOLEM match");
            return "IRON_GOLEM";
        } else if (cleanName.contains("polar bear")) {
            plugin.getLogger().info("Found POLAR_BEAR match");
            return "POLAR_BEAR";
        } else if (cleanName.contains("pufferfish")) {
            plugin.getLogger().info("Found PUFFERFISH match");
            return "PUFFERFISH";
        } else if (cleanName.contains("silverfish")) {
            plugin.getLogger().info("Found SILVERFISH match");
            return "SILVERFISH";
        } else if (cleanName.contains("frog")) {
            return "FROG";
        } else if (cleanName.contains("horse")) {
            return "HORSE";
        } else if (cleanName.contains("creeper")) {
            return "CREEPER";
        } else if (cleanName.contains("chicken")) {
            return "CHICKEN";
        } else if (cleanName.contains("enderman")) {
            return "ENDERMAN";
        } else if (cleanName.contains("cat")) {
            // 'cat' is a bare substring test, so any name containing those letters that reaches
            // this point maps to CAT.
            return "CAT";
        } else if (cleanName.contains("wolf")) {
            return "WOLF";
        } else if (cleanName.contains("spider")) {
            return "SPIDER";
        } else if (cleanName.contains("ravager")) {
            return "RAVAGER";
        } else if (cleanName.contains("ghast")) {
            return "GHAST";
        } else if (cleanName.contains("blaze")) {
            return "BLAZE";
        } else if (cleanName.contains("camel")) {
            return "CAMEL";
        } else if (cleanName.contains("sniffer")) {
            return "SNIFFER";
        } else if (cleanName.contains("slime")) {
            return "SLIME";
        } else if (cleanName.contains("vex")) {
            return "VEX";
        } else if (cleanName.contains("allay")) {
            return "ALLAY";
        } else if (cleanName.contains("parrot")) {
            return "PARROT";
        } else if (cleanName.contains("villager")) {
            return "VILLAGER";
        } else if (cleanName.contains("breeze")) {
            return "BREEZE";
        } else if (cleanName.contains("witch")) {
            return "WITCH";
        } else if (cleanName.contains("dolphin")) {
            return "DOLPHIN";
        } else if (cleanName.contains("wither")) {
            return "WITHER";
        } else if (cleanName.contains("warden")) {
            return "WARDEN";
        } else if (cleanName.contains("zombie")) {
            return "ZOMBIE";
        } else if (cleanName.contains("illusioner")) {
            return "ILLUSIONER";
        } else if (cleanName.contains("donkey")) {
            return "DONKEY";
        } else if (cleanName.contains("piglin")) {
            // PIGLIN is tested before the final 'pig' test, so 'Piglin Head' does not become PIG.
            return "PIGLIN";
        } else if (cleanName.contains("skeleton")) {
            return "SKELETON";
        } else if (cleanName.contains("panda")) {
            return "PANDA";
        } else if (cleanName.contains("turtle")) {
            return "TURTLE";
        } else if (cleanName.contains("axolotl")) {
            return "AXOLOTL";
        } else if (cleanName.contains("heart")) {
            return "HEART";
        } else if (cleanName.contains("rabbit")) {
            return "RABBIT";
        } else if (cleanName.contains("llama")) {
            return "LLAMA";
        } else if (cleanName.contains("sheep")) {
            return "SHEEP";
        } else if (cleanName.contains("squid")) {
            return "SQUID";
        } else if (cleanName.contains("evoker")) {
            return "EVOKER";
        } else if (cleanName.contains("endermite")) {
            return "ENDERMITE";
        } else if (cleanName.contains("drowned")) {
            return "DROWNED";
        } else if (cleanName.contains("bee")) {
            return "BEE";
        } else if (cleanName.contains("husk")) {
            return "HUSK";
        } else if (cleanName.contains("fox")) {
            return "FOX";
        } else if (cleanName.contains("cow")) {
            return "COW";
        } else if (cleanName.contains("shulker")) {
            return "SHULKER";
        } else if (cleanName.contains("pig")) {
            plugin.getLogger().info("Found PIG match (after checking for zombified piglin)");
            return "PIG";
        } else if (cleanName.contains("operator")) {
            return "OPERATOR";
        }
        
        plugin.getLogger().info("No match found for: " + cleanName);
        // Reached when no test matched; the caller treats null as a click to ignore.
        return null;
    }
    
    // Cooldown management methods
    public void setCooldown(String headType, int cooldownSeconds) {
        // Delegate to the main setHeadCooldown method
        setHeadCooldown(headType, cooldownSeconds);
    }
    
    /**
     * Sets and persists the SQUID cooldown through the same path as every other head, including
     * the config save.
     */
    public void setSquidCooldown(int cooldownSeconds) {
        // Delegate to the main setHeadCooldown method
        setHeadCooldown("SQUID", cooldownSeconds);
    }
    
    public void removePlayerCooldown(UUID uniqueId, String headType) {
        // Does nothing
    }
    
    /**
     * Rereads the title and reapplies config overrides. It does not restore defaults or clear
     * player last-use times.
     */
    public void reloadConfig() {
        // Re-read the menu title from the configuration
        String title = plugin.getConfig().getString("menus.heads.title", "&5Mob Heads Collection");
        // After a title change, a menu already open under the old title no longer passes the
        // prefix check in onInventoryClick.
        this.GUI_TITLE = ChatColor.translateAlternateColorCodes('&', title);
        
        // Reapply cooldown overrides
        applyCooldownOverridesFromConfig();
        
        plugin.getLogger().info("MobHeads configuration reloaded successfully!");
    }
}
