/*
 * Gives a player wearing a specially named player head a chest-style control panel, opened when
 * they start to sneak. From it they can change the world's time and weather, flood an area, place
 * blocks, teleport to players, and freeze players or make them glow. Every menu is a fresh 54-slot
 * inventory, and clicks are routed back by comparing the view title and then the clicked item's
 * display name, so the strings built by the open methods and those matched in onInventoryClick
 * must stay identical. Freeze, glow and fire-mode state is kept per player in in-memory
 * collections keyed by UUID, shared between the menus and the toggle methods. The head check runs
 * both when the panel opens and on every click.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.heads.MobHeads;

/**
 * Its three event handlers only run once it is registered as a Bukkit listener; all toggle state
 * lives in this instance and is lost with it.
 */
public class OPERATORHEAD implements Listener {
    
    private final Plugin plugin;
    private final MobHeads mobHeads;
    /**
     * A missing entry counts as not frozen, and unfreezing stores false rather than removing the
     * key.
     */
    private final Map<UUID, Boolean> frozenPlayers = new HashMap<>();
    /**
     * Uses the same scheme as frozenPlayers: a missing entry means not glowing, and turning the
     * glow off stores false.
     */
    private final Map<UUID, Boolean> glowingPlayers = new HashMap<>();
    /**
     * Membership alone is the flag; while present, the player's right-clicks on blocks place fire.
     */
    private final Set<UUID> fireModePlayers = new HashSet<>();
    
    /**
     * Compared by exact equality with the open view's title, so both the colour prefix and the
     * formatting codes are part of the key.
     */
    private final String MENU_TITLE = ChatColor.DARK_RED + "§c§lOPERATOR CONTROL PANEL";
    
    public OPERATORHEAD(Plugin plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }
    
    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        
        // Only the change into sneaking opens the panel; releasing sneak fires the same event with
        // isSneaking false and is ignored.
        if (!event.isSneaking()) return;
        
        // Check if player is wearing operator head
        if (!isWearingOperatorHead(player)) return;
        
        // Open operator menu
        openOperatorMenu(player);
    }
    
    /**
     * Handles clicks in all five menus. Cancelling comes before the head check, so items can never
     * be taken out of a menu, even by someone who took the head off while the menu was open.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        
        // Check if it's one of our custom menus
        boolean isCustomMenu = title.equals(MENU_TITLE) || 
                              title.equals(ChatColor.DARK_RED + "§a§l📡 TELEPORT MENU") ||
                              title.equals(ChatColor.DARK_RED + "§b§l❄️ FREEZE MENU") ||
                              title.equals(ChatColor.DARK_RED + "§e§l✨ GLOW MENU") ||
                              title.equals(ChatColor.DARK_RED + "§d§l🎮 BLOCK CONTROL");
        
        // Clicks in any other inventory are left untouched.
        if (!isCustomMenu) return;
        
        event.setCancelled(true);
        
        // Verify player is wearing operator head
        if (!isWearingOperatorHead(player)) {
            player.sendMessage(ChatColor.RED + "You must wear the §c§lOPERATOR §r§chead to use this menu!");
            return;
        }
        
        ItemStack clickedItem = event.getCurrentItem();
        // Clicks on empty slots give null or an item without meta, and do nothing.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        String displayName = clickedItem.getItemMeta().getDisplayName();
        
        // Handle main menu clicks
        if (title.equals(MENU_TITLE)) {
            // Each case must equal, character for character, a display name set in
            // openOperatorMenu; a name that matches no case falls through silently.
            switch (displayName) {
                case "§a§l☀️ Day":
                    setTime(player, 1000L);
                    break;
                case "§7§l🌙 Night":
                    setTime(player, 13000L);
                    break;
                case "§b§l🌧️ Rain":
                    setWeather(player, true, false);
                    break;
                case "§8§l⛈️ Thunderstorm":
                    setWeather(player, true, true);
                    break;
                case "§e§l☀️ Clear Weather":
                    setWeather(player, false, false);
                    break;
                case "§c§l🔥 Fire Mode":
                    toggleFireMode(player);
                    break;
                case "§a§l📡 Teleport Menu":
                    openTeleportMenu(player);
                    break;
                case "§b§l❄️ Freeze Players":
                    openFreezeMenu(player);
                    break;
                case "§e§l✨ Glow Players":
                    openGlowMenu(player);
                    break;
                case "§6§l🌊 Water Tsunami":
                    createTsunami(player);
                    break;
                case "§d§l🎮 Block Control":
                    openBlockControlMenu(player);
                    break;
                case "§c§l❌ Close":
                    player.closeInventory();
                    break;
            }
        }
        // Handle teleport menu
        else if (title.equals(ChatColor.DARK_RED + "§a§l📡 TELEPORT MENU")) {
            if (displayName.equals("§e§l← Back")) {
                openOperatorMenu(player);
            } else {
                // Teleport heads are named "§a§l" plus the player name, so removing that prefix
                // gives the name back; for example "§a§lSteve" becomes "Steve".
                String playerName = displayName.replace("§a§l", "");
                Player target = Bukkit.getPlayer(playerName);
                if (target != null) {
                    player.teleport(target.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Teleported to " + target.getName() + "!");
                    player.closeInventory();
                } else {
                    player.sendMessage(ChatColor.RED + "Player " + playerName + " is not online!");
                }
            }
        }
        // Handle freeze menu
        else if (title.equals(ChatColor.DARK_RED + "§b§l❄️ FREEZE MENU")) {
            if (displayName.equals("§e§l← Back")) {
                openOperatorMenu(player);
            } else {
                // Heads are named status, a space, then the player name; removing whichever status
                // is present and trimming leaves the name, so "§c§l❄️ FROZEN Steve" becomes
                // "Steve".
                String playerName = displayName.replace("§c§l❄️ FROZEN", "").replace("§a§l✅ UNFROZEN", "").trim();
                Player target = Bukkit.getPlayer(playerName);
                if (target != null) {
                    toggleFreezePlayer(player, target);
                    // Reopening rebuilds the heads so each shown status matches the updated map.
                    openFreezeMenu(player); // Refresh the menu
                }
            }
        }
        // Handle glow menu
        else if (title.equals(ChatColor.DARK_RED + "§e§l✨ GLOW MENU")) {
            if (displayName.equals("§e§l← Back")) {
                openOperatorMenu(player);
            } else {
                // Uses the same status-stripping scheme as the freeze menu, so "§7§l💡 NOT GLOWING
                // Alex" becomes "Alex".
                String playerName = displayName.replace("§e§l✨ GLOWING", "").replace("§7§l💡 NOT GLOWING", "").trim();
                Player target = Bukkit.getPlayer(playerName);
                if (target != null) {
                    toggleGlowPlayer(player, target);
                    openGlowMenu(player); // Refresh the menu
                }
            }
        }
        // Handle block control menu
        else if (title.equals(ChatColor.DARK_RED + "§d§l🎮 BLOCK CONTROL")) {
            if (displayName.equals("§e§l← Back")) {
                openOperatorMenu(player);
            } else {
                // The bucket icons stand for their fluids, so they place LAVA and WATER; every
                // other icon's material is placed as it is.
                Material type = clickedItem.getType() == Material.LAVA_BUCKET ? Material.LAVA
                        : clickedItem.getType() == Material.WATER_BUCKET ? Material.WATER : clickedItem.getType();
                // Placed on top of a solid target block; air or liquid in view is replaced in place
                Block target = player.getTargetBlock(null, 50);
                if (target.getType().isSolid()) target = target.getRelative(BlockFace.UP);
                target.setType(type);
                // The message shows the item's name with its colour codes removed.
                player.sendMessage(ChatColor.GREEN + "Placed " + ChatColor.stripColor(displayName) + " where you are looking!");
            }
        }
    }
    
    /**
     * Acts on every right-click on a block while fire mode is on, whatever item the player holds.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!fireModePlayers.contains(event.getPlayer().getUniqueId())) return;
        
        // Like flint and steel: fire goes on top of the clicked block where there is air
        Block above = event.getClickedBlock().getRelative(BlockFace.UP);
        // Only air is replaced, so clicking a block that has a solid block or liquid on top places
        // nothing.
        if (above.getType().isAir()) {
            above.setType(Material.FIRE);
        }
    }
    
    /**
     * Uses six rows of nine slots. Slots 10-14 and 19-22 start at the second column of the second
     * and third rows, 28-29 sit in the fourth row, and 49 is the middle of the bottom row. The
     * display names set here are the switch keys in onInventoryClick.
     */
    private void openOperatorMenu(Player player) {
        Inventory menu = Bukkit.createInventory(null, 54, MENU_TITLE);
        
        // Time Controls
        menu.setItem(10, createMenuItem(Material.SUNFLOWER, "§a§l☀️ Day", "Set time to day"));
        menu.setItem(11, createMenuItem(Material.CLOCK, "§7§l🌙 Night", "Set time to night"));
        
        // Weather Controls
        menu.setItem(12, createMenuItem(Material.WATER_BUCKET, "§b§l🌧️ Rain", "Start rain"));
        menu.setItem(13, createMenuItem(Material.LIGHTNING_ROD, "§8§l⛈️ Thunderstorm", "Start thunderstorm"));
        menu.setItem(14, createMenuItem(Material.BARRIER, "§e§l☀️ Clear Weather", "Clear weather"));
        
        // Player Controls
        menu.setItem(19, createMenuItem(Material.FLINT_AND_STEEL, "§c§l🔥 Fire Mode", "Toggle fire creation"));
        menu.setItem(20, createMenuItem(Material.ENDER_PEARL, "§a§l📡 Teleport Menu", "Teleport anywhere"));
        menu.setItem(21, createMenuItem(Material.ICE, "§b§l❄️ Freeze Players", "Freeze/unfreeze players"));
        menu.setItem(22, createMenuItem(Material.GLOWSTONE, "§e§l✨ Glow Players", "Make players glow"));
        
        // Advanced Controls
        menu.setItem(28, createMenuItem(Material.WATER_BUCKET, "§6§l🌊 Water Tsunami", "Create water tsunami"));
        menu.setItem(29, createMenuItem(Material.COMMAND_BLOCK, "§d§l🎮 Block Control", "Control blocks"));
        
        // Close button
        menu.setItem(49, createMenuItem(Material.BARRIER, "§c§l❌ Close", "Close menu"));
        
        player.openInventory(menu);
    }
    
    private void openTeleportMenu(Player player) {
        Inventory menu = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "§a§l📡 TELEPORT MENU");
        
        // Heads fill consecutive slots from 10 up to 44, in the order getOnlinePlayers returns
        // them, so at most 35 players are listed. The bottom row from slot 45 is left for the back
        // button at 49.
        int slot = 10;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (slot >= 45) break; // Leave bottom row for navigation
            
            ItemStack playerHead = createPlayerHead(target, "§a§l" + target.getName(), 
                                                  "Click to teleport to " + target.getName());
            menu.setItem(slot, playerHead);
            slot++;
        }
        
        // Back button
        menu.setItem(49, createMenuItem(Material.ARROW, "§e§l← Back", "Go back to main menu"));
        
        player.openInventory(menu);
    }
    
    private void openFreezeMenu(Player player) {
        Inventory menu = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "§b§l❄️ FREEZE MENU");
        
        int slot = 10;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (slot >= 45) break;
            
            // A player who has never been toggled has no entry and shows as unfrozen.
            boolean isFrozen = frozenPlayers.getOrDefault(target.getUniqueId(), false);
            String status = isFrozen ? "§c§l❄️ FROZEN" : "§a§l✅ UNFROZEN";
            
            ItemStack playerHead = createPlayerHead(target, status + " " + target.getName(), 
                                                  "Click to " + (isFrozen ? "unfreeze" : "freeze") + " " + target.getName());
            menu.setItem(slot, playerHead);
            slot++;
        }
        
        // Back button
        menu.setItem(49, createMenuItem(Material.ARROW, "§e§l← Back", "Go back to main menu"));
        
        player.openInventory(menu);
    }
    
    private void openGlowMenu(Player player) {
        Inventory menu = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "§e§l✨ GLOW MENU");
        
        int slot = 10;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (slot >= 45) break;
            
            // A player who has never been toggled has no entry and shows as not glowing.
            boolean isGlowing = glowingPlayers.getOrDefault(target.getUniqueId(), false);
            String status = isGlowing ? "§e§l✨ GLOWING" : "§7§l💡 NOT GLOWING";
            
            ItemStack playerHead = createPlayerHead(target, status + " " + target.getName(), 
                                                  "Click to " + (isGlowing ? "stop glowing" : "make glow") + " " + target.getName());
            menu.setItem(slot, playerHead);
            slot++;
        }
        
        // Back button
        menu.setItem(49, createMenuItem(Material.ARROW, "§e§l← Back", "Go back to main menu"));
        
        player.openInventory(menu);
    }
    
    /**
     * Each icon's material is what gets placed, except the two buckets, which onInventoryClick
     * maps to their fluids.
     */
    private void openBlockControlMenu(Player player) {
        Inventory menu = Bukkit.createInventory(null, 54, ChatColor.DARK_RED + "§d§l🎮 BLOCK CONTROL");

        // Add various block control options
        menu.setItem(10, createMenuItem(Material.DIAMOND_BLOCK, "§b§l💎 Diamond Block", "Place diamond block"));
        menu.setItem(11, createMenuItem(Material.EMERALD_BLOCK, "§a§l💚 Emerald Block", "Place emerald block"));
        menu.setItem(12, createMenuItem(Material.GOLD_BLOCK, "§e§l💛 Gold Block", "Place gold block"));
        menu.setItem(13, createMenuItem(Material.IRON_BLOCK, "§7§l⚙️ Iron Block", "Place iron block"));
        menu.setItem(14, createMenuItem(Material.TNT, "§c§l💥 TNT", "Place TNT"));
        menu.setItem(15, createMenuItem(Material.LAVA_BUCKET, "§6§l🌋 Lava", "Place lava"));
        menu.setItem(16, createMenuItem(Material.WATER_BUCKET, "§b§l💧 Water", "Place water"));
        
        // Back button
        menu.setItem(49, createMenuItem(Material.ARROW, "§e§l← Back", "Go back to main menu"));
        
        player.openInventory(menu);
    }
    
    /**
     * Changes only the operator's current world. Any value other than 1000 is reported as night,
     * which covers the two values the menu passes, 1000 and 13000.
     */
    private void setTime(Player player, long time) {
        player.getWorld().setTime(time);
        player.sendMessage(ChatColor.GREEN + "Time set to " + (time == 1000L ? "day" : "night"));
    }
    
    /**
     * Storm and thunder are set separately; the menu passes true, true for a thunderstorm, true,
     * false for rain, and false, false for clear.
     */
    private void setWeather(Player player, boolean rain, boolean thunder) {
        World world = player.getWorld();
        world.setStorm(rain);
        world.setThundering(thunder);
        
        String weather = rain ? (thunder ? "thunderstorm" : "rain") : "clear";
        player.sendMessage(ChatColor.GREEN + "Weather set to " + weather);
    }
    
    /**
     * Set.remove returns true only if the player was in fire mode, so one call both tests the flag
     * and turns it off.
     */
    private void toggleFireMode(Player player) {
        if (fireModePlayers.remove(player.getUniqueId())) {
            player.sendMessage(ChatColor.YELLOW + "Fire mode is now OFF!");
        } else {
            fireModePlayers.add(player.getUniqueId());
            player.sendMessage(ChatColor.GREEN + "Fire mode is now ON! Right-click a block to set fire on top of it.");
        }
    }
    
    /**
     * Covers x from -10 to 10, y from 0 to 5 and z from 0 to 20, offset from the player's
     * location. That is 21 by 6 by 21, or 2,646 positions, and it always extends along positive z
     * whichever way the player faces. Only blocks of exactly AIR become water; every other block
     * is kept.
     */
    private void createTsunami(Player player) {
        Location playerLoc = player.getLocation();
        
        // Fill the air blocks of a box next to the player with water
        for (int x = -10; x <= 10; x++) {
            for (int y = 0; y <= 5; y++) {
                for (int z = 0; z <= 20; z++) {
                    Location waterLoc = playerLoc.clone().add(x, y, z);
                    Block block = waterLoc.getBlock();
                    if (block.getType() == Material.AIR) {
                        block.setType(Material.WATER);
                    }
                }
            }
        }
        
        player.sendMessage(ChatColor.GREEN + "Water tsunami created!");
    }
    
    /**
     * The toggle reads the stored flag, not the target's current potion effects.
     */
    private void toggleFreezePlayer(Player operator, Player target) {
        UUID targetId = target.getUniqueId();
        boolean isFrozen = frozenPlayers.getOrDefault(targetId, false);
        
        if (isFrozen) {
            // Unfreeze
            frozenPlayers.put(targetId, false);
            // Both effect types are removed outright, along with any slowness or jump boost the
            // target had from elsewhere.
            target.removePotionEffect(PotionEffectType.SLOWNESS);
            target.removePotionEffect(PotionEffectType.JUMP_BOOST);
            target.sendMessage(ChatColor.GREEN + "You have been unfrozen by " + operator.getName() + "!");
            operator.sendMessage(ChatColor.GREEN + "Unfroze " + target.getName() + "!");
        } else {
            // Freeze
            frozenPlayers.put(targetId, true);
            // Each effect lasts 999999 ticks; amplifier 255 is used for slowness and 128 for jump
            // boost. The two true arguments make the effects ambient and show particles.
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 999999, 255, true, true));
            target.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 999999, 128, true, true));
            target.sendMessage(ChatColor.RED + "You have been frozen by " + operator.getName() + "!");
            operator.sendMessage(ChatColor.RED + "Froze " + target.getName() + "!");
        }
    }
    
    /**
     * Uses the same stored-flag toggle as freezing; setGlowing turns the target's glow outline on
     * or off.
     */
    private void toggleGlowPlayer(Player operator, Player target) {
        UUID targetId = target.getUniqueId();
        boolean isGlowing = glowingPlayers.getOrDefault(targetId, false);
        
        if (isGlowing) {
            // Stop glowing
            glowingPlayers.put(targetId, false);
            target.setGlowing(false);
            target.sendMessage(ChatColor.YELLOW + "You are no longer glowing!");
            operator.sendMessage(ChatColor.YELLOW + "Stopped " + target.getName() + " from glowing!");
        } else {
            // Start glowing
            glowingPlayers.put(targetId, true);
            target.setGlowing(true);
            target.sendMessage(ChatColor.GOLD + "You are now glowing!");
            operator.sendMessage(ChatColor.GOLD + "Made " + target.getName() + " glow!");
        }
    }
    
    /**
     * Public and static, so it can be called without an instance. It matches only a PLAYER_HEAD in
     * the helmet slot whose display name is exactly "§c§lOPERATOR", the name
     * createOperatorHeadItem writes; changing one without the other breaks the check.
     */
    public static boolean isWearingOperatorHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        
        ItemMeta meta = helmet.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        
        String displayName = meta.getDisplayName();
        return displayName.equals("§c§lOPERATOR");
    }
    
    /**
     * Builds the item that isWearingOperatorHead recognises; the lore is informational and is
     * never checked.
     */
    public static ItemStack createOperatorHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§c§lOPERATOR");
            meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Operator Head Ability:",
                ChatColor.YELLOW + "• Sneak to open control panel",
                ChatColor.YELLOW + "• Control weather, time, players",
                ChatColor.YELLOW + "• Ultimate admin powers",
                ChatColor.GRAY + "LEGENDARY"
            ));
            head.setItemMeta(meta);
        }
        return head;
    }
    
    /**
     * The name becomes the key that onInventoryClick matches on; the lore lines are shown in the
     * order given.
     */
    private ItemStack createMenuItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Setting the owning player makes the icon show the target's skin; the display name carries
     * the player name that the click handler parses back out.
     */
    private ItemStack createPlayerHead(Player target, String name, String... lore) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(Arrays.asList(lore));
            meta.setOwningPlayer(target);
            head.setItemMeta(meta);
        }
        return head;
    }
}
