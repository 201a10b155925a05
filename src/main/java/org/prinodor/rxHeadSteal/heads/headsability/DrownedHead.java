/*
 * Gives the wearer of an aqua-named "Drowned Head" water breathing, night vision and an enchanted
 * trident in hotbar slot 0. The item that was in slot 0 is saved and put back when the head comes
 * off. Joining, changing the held slot and inventory clicks run checkHeadStatus. It compares the
 * helmet with the wearingDrownedHead set and gives or takes back the trident and effects only when
 * the state changes. Movement keeps the short effects going while the head is worn. Quit, death
 * and cleanUp take the trident back, held or thrown, and clear the set and the saved-item map.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class DrownedHead implements Listener {
    
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * Players whose head status was last seen as worn; a player enters on a worn check and leaves
     * on an unworn check, quit or death, so give and remove run once per change.
     */
    private final Set<UUID> wearingDrownedHead = new HashSet<>();
    /**
     * Holds a clone of what was in slot 0 when the trident was given, keyed by player. There is no
     * entry when that slot was empty or air, so removal then leaves the slot empty. An entry is
     * deleted once the item is restored, and a new give replaces any old entry.
     */
    private final Map<UUID, ItemStack> originalTridentSlot = new HashMap<>();
    /**
     * Inventory index 0, the first hotbar slot. The trident goes here, and the item saved in
     * originalTridentSlot comes from here.
     */
    private final int TRIDENT_SLOT = 0;
    
    public DrownedHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // A player who logs in already wearing the head gets the trident and effects at once,
        // because the set starts without them.
        checkHeadStatus(event.getPlayer());
    }
    
    @EventHandler
    public void onInventoryChange(PlayerItemHeldEvent event) {
        // The helmet is read fresh inside checkHeadStatus, so switching the held slot works as a
        // re-check point.
        checkHeadStatus(event.getPlayer());
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            // The check waits one tick because during the click event the inventory still holds
            // the items from before the click. Running the next tick sees the helmet as it is
            // after the click.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The trident is taken back on quit, so the set entry goes too and a rejoin while still
        // wearing the head gives a new one; only a wearer loses the effects.
        if (wearingDrownedHead.remove(player.getUniqueId())) {
            removeEffects(player);
        }
        // This runs for every quitter, wearer or not. It changes the inventory only when a Drowned
        // Trident is found there, and it also removes any that player has thrown into their world.
        removeTrident(player);
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (wearingDrownedHead.remove(player.getUniqueId())) {
            // The drop list is already built, so the trident is taken out of it and the saved item
            // put back into it; with keep-inventory it is empty and the inventory keeps the item.
            // The entry goes so that wearing the head again gives a new trident.
            ItemStack originalItem = originalTridentSlot.get(player.getUniqueId());
            // The saved item was read above because this call deletes the map entry when it puts
            // the item back in the slot.
            removeTrident(player);
            // The saved item is added to the drops only when a Drowned Trident was actually among
            // them and something had been saved.
            if (event.getDrops().removeIf(this::isDrownedTrident) && originalItem != null) {
                event.getDrops().add(originalItem);
            }
        }
    }
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // This uses the helmet itself, not the set. Each move renews the 3-second effects, so they
        // run out about 3 seconds after the player stops moving.
        if (isWearingDrownedHead(player)) {
            applyEffects(player);
        }
    }
    
    /**
     * Four cases: worn and not in the set gives the trident and effects; not worn but in the set
     * takes them back; worn and already in the set, or not worn and not in the set, does nothing.
     * Repeated calls with no change are therefore harmless.
     */
    private void checkHeadStatus(Player player) {
        if (isWearingDrownedHead(player)) {
            if (!wearingDrownedHead.contains(player.getUniqueId())) {
                wearingDrownedHead.add(player.getUniqueId());
                giveTrident(player);
                applyEffects(player);
            }
        } else if (wearingDrownedHead.contains(player.getUniqueId())) {
            wearingDrownedHead.remove(player.getUniqueId());
            removeTrident(player);
            removeEffects(player);
        }
    }
    
    /**
     * Only the display name is checked, not the skin. A head with no meta, or with meta but no
     * display name, never matches.
     */
    private boolean isWearingDrownedHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;
            ItemMeta meta = helmet.getItemMeta();
            // Compared with its colour codes, as textures.yml and createDrownedHeadItem name the
            // head; an anvil rename cannot type them.
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
            return displayName.equals(ChatColor.AQUA + "Drowned Head");
        }
        return false;
    }
    
    private void applyEffects(Player player) {
        // Each effect lasts 60 ticks (3 seconds) at amplifier 0, which is level I. The two true
        // flags make it ambient with particles shown. Adding it again renews the duration.
        player.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 60, 0, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 60, 0, true, true));
    }
    
    /**
     * Any water breathing or night vision is removed, including effects the player got some other
     * way.
     */
    private void removeEffects(Player player) {
        player.removePotionEffect(PotionEffectType.WATER_BREATHING);
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
    }
    
    private void giveTrident(Player player) {
        ItemStack originalItem = player.getInventory().getItem(TRIDENT_SLOT);
        // A null or air slot saves nothing, so a later removal simply empties the slot. The clone
        // keeps the saved copy apart from the stack about to be overwritten.
        if (originalItem != null && originalItem.getType() != Material.AIR) {
            originalTridentSlot.put(player.getUniqueId(), originalItem.clone());
        }
        
        ItemStack trident = createDrownedTrident();
        // Slot 0 is overwritten here; the original now exists only in originalTridentSlot.
        player.getInventory().setItem(TRIDENT_SLOT, trident);
        player.sendMessage(ChatColor.AQUA + "You received a Drowned Trident! 🔱");
        player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.0f, 1.0f);
    }
    
    private void removeTrident(Player player) {
        // Only a trident whose name, without colors, is exactly "Drowned Trident" is taken back,
        // from slot 0 or whichever slot the player moved it to; the saved item goes where it was.
        int slot = TRIDENT_SLOT;
        ItemStack[] contents = player.getInventory().getContents();
        // The loop runs from the end downward, so slot ends as the lowest index holding a Drowned
        // Trident. For example, with tridents in slots 3 and 7 it picks 3. With none found, slot
        // stays 0 and the checks below take nothing.
        for (int i = contents.length - 1; i >= 0; i--) {
            if (isDrownedTrident(contents[i])) slot = i;
        }
        ItemStack currentItem = player.getInventory().getItem(slot);
        if (currentItem != null && currentItem.getType() == Material.TRIDENT) {
            if (isDrownedTrident(currentItem)) {
                // Cleared first so that the slot ends empty when there is no saved item.
                player.getInventory().setItem(slot, null);
                
                ItemStack originalItem = originalTridentSlot.get(player.getUniqueId());
                if (originalItem != null) {
                    player.getInventory().setItem(slot, originalItem);
                    originalTridentSlot.remove(player.getUniqueId());
                }
                
                player.sendMessage(ChatColor.YELLOW + "Drowned Trident removed!");
                player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.0f, 0.5f);
            }
        }
        
        // Thrown tridents are cleared even when no held trident was found.
        removeThrownTridents(player);
    }
    
    /**
     * Only the player's current world is searched.
     */
    private void removeThrownTridents(Player player) {
        // Scans every entity in the player's world and removes the thrown tridents with the
        // Drowned name that this player threw; other wearers keep theirs.
        for (Entity entity : player.getWorld().getEntities()) {
            if (entity instanceof Trident) {
                Trident trident = (Trident) entity;
                if (isDrownedTrident(trident.getItem()) && player.equals(trident.getShooter())) {
                    trident.remove();
                    player.sendMessage(ChatColor.YELLOW + "Thrown Drowned Trident removed from world!");
                }
            }
        }
    }
    
    private boolean isDrownedTrident(ItemStack item) {
        if (item == null || item.getType() != Material.TRIDENT) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (!meta.hasDisplayName()) return false;
        // Colours are stripped, so "Drowned Trident" in any colour matches. The head check, by
        // contrast, needs the aqua code.
        String displayName = ChatColor.stripColor(meta.getDisplayName());
        return displayName.equals("Drowned Trident");
    }
    
    /**
     * The thrown-entity form; a null trident counts as not a Drowned Trident.
     */
    private boolean isDrownedTrident(Trident trident) {
        if (trident == null) return false;
        return isDrownedTrident(trident.getItem());
    }
    
    /**
     * The aqua name passes isDrownedTrident once colours are stripped. The true flag on addEnchant
     * lets the levels be applied without the usual level restriction.
     */
    private ItemStack createDrownedTrident() {
        ItemStack trident = new ItemStack(Material.TRIDENT);
        ItemMeta meta = trident.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Drowned Trident");
        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "A powerful trident from the depths",
            ChatColor.GRAY + "Enhanced by the Drowned Head",
            ChatColor.BLUE + "Enchantments:",
            ChatColor.GRAY + "• Channeling I - Lightning during storms",
            ChatColor.GRAY + "• Loyalty III - Returns after throwing",
            "",
            ChatColor.AQUA + "Rare Weapon"
        ));
        meta.addEnchant(Enchantment.CHANNELING, 1, true);
        meta.addEnchant(Enchantment.LOYALTY, 3, true);
        trident.setItemMeta(meta);
        return trident;
    }
    
    /**
     * Only writes a log line when headType is "DROWNED" in any letter case; no cooldown value is
     * kept by this class.
     */
    public void setHeadCooldown(String headType, int cooldownSeconds) {
        if (headType.equalsIgnoreCase("DROWNED")) {
            plugin.getLogger().info("Set DROWNED head cooldown to " + cooldownSeconds + " seconds");
        }
    }
    
    public void cleanUp() {
        // Works on a copy of the set. Offline players are skipped by the null check but are still
        // dropped by the clear below, along with every saved item.
        new ArrayList<>(wearingDrownedHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
                removeTrident(player);
            }
        });
        wearingDrownedHead.clear();
        originalTridentSlot.clear();
        
        // Unlike removeThrownTridents, this ignores who threw the trident and searches every
        // loaded world.
        removeAllThrownTridents();
    }
    
    private void removeAllThrownTridents() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Trident) {
                    Trident trident = (Trident) entity;
                    if (isDrownedTrident(trident)) {
                        trident.remove();
                        plugin.getLogger().info("Removed thrown Drowned Trident from world: " + world.getName());
                    }
                }
            }
        }
    }
    
    /**
     * The aqua display name must stay exactly as isWearingDrownedHead compares it. Only the name
     * and lore are set here, not an owner or a texture.
     */
    public static ItemStack createDrownedHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Drowned Head");
        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "Provides Water Breathing and Night Vision",
            ChatColor.GRAY + "Grants a Drowned Trident with",
            ChatColor.BLUE + "Channeling I & Loyalty III enchantments",
            ChatColor.GRAY + "in your first hotbar slot",
            "",
            ChatColor.AQUA + "Rare Head Ability"
        ));
        head.setItemMeta(meta);
        return head;
    }
}
