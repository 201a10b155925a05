/*
 * Lets a player wearing the green-named Zombie Villager Head turn a nearby zombie villager into a
 * villager by sneaking while moving. Join, hotbar-change and inventory-click events all lead to
 * checkHeadStatus, which keeps the set of current wearers and sends the equip notice only when a
 * player starts wearing the head. Move events drive the conversion. The conversion shares its
 * cooldown with MobHeads under the key "ZOMBIE_VILLAGER", and a per-player map, emptied on quit,
 * limits how often cooldown messages are sent.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class ZombieVillagerHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    /**
     * UUIDs of players last seen wearing the head, so checkHeadStatus acts only when wearing
     * starts or stops, not on every event.
     */
    private final Set<UUID> wearingZombieVillagerHead = new HashSet<>();
    // Throttle for cooldown notifications (UUID -> last notify ms)
    private final Map<UUID, Long> lastCooldownNotifyMs = new HashMap<>();

    public ZombieVillagerHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        checkHeadStatus(player);
    }

    @EventHandler
    public void onInventoryChange(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        checkHeadStatus(player);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            // The check runs one tick later because the click event fires before the inventory
            // change takes effect, so reading the helmet now would still see the old item.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        lastCooldownNotifyMs.remove(player.getUniqueId());
        removeEffects(player);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // The helmet is read on every move rather than taken from the wearer set, so conversion
        // works even before checkHeadStatus has run for this player.
        if (isWearingZombieVillagerHead(player)) {
            if (player.isSneaking()) {
                convertNearbyZombieVillagers(player);
            }
        }
    }

    private void checkHeadStatus(Player player) {
        if (isWearingZombieVillagerHead(player)) {
            // The equip notice is sent only on the change from not wearing to wearing, not on each
            // later event while the head stays on.
            if (!wearingZombieVillagerHead.contains(player.getUniqueId())) {
                wearingZombieVillagerHead.add(player.getUniqueId());
                applyEffects(player);
            }
        } else {
            if (wearingZombieVillagerHead.contains(player.getUniqueId())) {
                wearingZombieVillagerHead.remove(player.getUniqueId());
                removeEffects(player);
            }
        }
    }

    /**
     * The head is recognised by its display name, colours included, as textures.yml names it; an
     * anvil rename cannot type them. A player head with no meta or no display name never matches.
     */
    private boolean isWearingZombieVillagerHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;

            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
            return displayName.equals(ChatColor.GREEN + "Zombie Villager Head");
        }
        return false;
    }

    /**
     * The cooldown is checked before searching for entities, so a player on cooldown gets only the
     * message, at most once per 1000 ms since move events fire many times per second.
     */
    private void convertNearbyZombieVillagers(Player player) {
        // Check cooldown
        if (plugin.getMobHeads().isOnCooldown(player.getUniqueId(), "ZOMBIE_VILLAGER")) {
            long now = System.currentTimeMillis();
            // A player with no entry gets 0, so the first message always shows; after a message at
            // 0 ms, a move at 400 ms stays silent and one at 1000 ms shows again.
            if (now - lastCooldownNotifyMs.getOrDefault(player.getUniqueId(), 0L) >= 1000L) {
                long remainingCooldown = plugin.getMobHeads().getRemainingCooldown(player.getUniqueId(), "ZOMBIE_VILLAGER");
                player.sendMessage(ChatColor.RED + "Zombie Villager conversion is on cooldown! " + remainingCooldown + " seconds remaining.");
                lastCooldownNotifyMs.put(player.getUniqueId(), now);
            }
            return;
        }

        List<ZombieVillager> nearbyZombieVillagers = new ArrayList<>();

        // Find nearby zombie villagers
        for (Entity entity : player.getNearbyEntities(20.0, 20.0, 20.0)) {
            if (entity instanceof ZombieVillager) {
                nearbyZombieVillagers.add((ZombieVillager) entity);
            }
        }

        // If nothing is in range, no cooldown is set, so a sneaking player keeps searching on
        // every move until one is found.
        if (!nearbyZombieVillagers.isEmpty()) {
            // Get the first zombie villager found
            ZombieVillager zombieVillager = nearbyZombieVillagers.get(0);
            // Only one zombie villager is converted per call, and its location is read before
            // removal so the new villager appears where it stood, as a freshly spawned villager
            // with nothing carried over.
            Location location = zombieVillager.getLocation();

            // Remove zombie villager
            zombieVillager.remove();

            // Spawn normal villager at same location
            location.getWorld().spawn(location, Villager.class);

            // Set cooldown
            plugin.getMobHeads().setPlayerCooldown(player.getUniqueId(), "ZOMBIE_VILLAGER");

            // Play effects
            location.getWorld().playSound(location, Sound.ENTITY_VILLAGER_YES, 1.0f, 1.0f);
            // Sound and particles play at the converted mob's location, not at the player's.
            location.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, location, 20, 0.5, 1, 0.5, 0.1);

            player.sendMessage(ChatColor.GREEN + "You converted a Zombie Villager to a normal Villager!");
            plugin.getLogger().info("Player " + player.getName() + " converted a Zombie Villager to Villager at " + location);
        }
    }

    private void applyEffects(Player player) {
        // Zombie Villager Head provides no potion effects, only this notice
        player.sendMessage(ChatColor.GREEN + "Zombie Villager Head equipped! Sneak near Zombie Villagers to convert them.");
    }

    private void removeEffects(Player player) {
        // Zombie Villager Head grants no potion effects to strip here
    }

    /**
     * Only the wearer set is cleared here; the notify map loses its entries only through quit
     * events.
     */
    public void cleanUp() {
        wearingZombieVillagerHead.clear();
    }

    public void setCooldown(int cooldownSeconds) {
        // The key must match the one passed to isOnCooldown and setPlayerCooldown in
        // convertNearbyZombieVillagers, or the new duration is not applied there.
        plugin.getMobHeads().setHeadCooldown("ZOMBIE_VILLAGER", cooldownSeconds);
        plugin.getLogger().info("ZombieVillagerHead cooldown set to " + cooldownSeconds + " seconds");
    }

    public static ItemStack createZombieVillagerHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // isWearingZombieVillagerHead compares against this exact coloured name, so the two must
        // change together.
        meta.setDisplayName(ChatColor.GREEN + "Zombie Villager Head");
        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "Sneak near Zombie Villagers",
            ChatColor.GRAY + "to convert them to normal Villagers",
            ChatColor.GRAY + "within 20 blocks",
            "",
            ChatColor.YELLOW + "Cooldown: Configurable",
            "",
            ChatColor.GREEN + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
