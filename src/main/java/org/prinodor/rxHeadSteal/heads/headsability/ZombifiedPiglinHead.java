/*
 * Gives a player wearing the gold-named Zombified Piglin Head short defensive potion effects and
 * summons zombified piglins to fight whoever damages them. checkHeadStatus is fed by join, hotbar
 * and inventory-click events and tracks wearers in a set. It applies effects when the head goes
 * on, and strips the effects and despawns the player's piglins when it comes off. Move events keep
 * the effects topped up. Damage events are gated by the MobHeads cooldown under "ZOMBIFIED_PIGLIN"
 * and by a per-player cap, and spawn a ring of piglins recorded in playerPiglins. Each spawn
 * schedules that player's piglins to be removed 30 seconds later, and public methods report on or
 * clear the list.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.lang.reflect.Method;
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
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class ZombifiedPiglinHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    private final Set<UUID> wearingZombifiedPiglinHead = new HashSet<>();
    /**
     * Piglins summoned per player, in spawn order; an entry stays after its entity dies or
     * despawns until the whole list is removed, so the list size also counts entities that are
     * gone.
     */
    private final Map<UUID, List<Entity>> playerPiglins = new HashMap<>();
    /**
     * Time of each player's latest spawn in milliseconds, read only by getPiglinStats.
     */
    private final Map<UUID, Long> lastSpawnTime = new HashMap<>();
    /**
     * Checked against the tracked list size before a spawn; the size includes piglins that are no
     * longer valid.
     */
    private final int MAX_PIGLINS_PER_PLAYER = 10; // Maximum 10 piglins per player
    private final int SPAWN_RADIUS = 3; // Distance of spawned piglins from the player

    public ZombifiedPiglinHead(RxHeadSteal plugin, MobHeads mobHeads) {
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
            // Deferred one tick because the click event fires before the inventory change applies,
            // so the helmet read now would still be the old item.
            Bukkit.getScheduler().runTaskLater(plugin, () -> checkHeadStatus(player), 1L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Set.remove returns true only if the player was tracked, so effects are stripped only for
        // a known wearer.
        if (wearingZombifiedPiglinHead.remove(player.getUniqueId())) {
            removeEffects(player);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // The helmet is read directly, so effects refresh on every move even before
        // checkHeadStatus has recorded the player as a wearer.
        if (isWearingZombifiedPiglinHead(player)) {
            applyEffects(player);
        }
    }

    @EventHandler
    public void onPlayerDamaged(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();

        if (isWearingZombifiedPiglinHead(player)) {
            // Check cooldown
            if (mobHeads.isOnCooldown(player.getUniqueId(), "ZOMBIFIED_PIGLIN")) {
                long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "ZOMBIFIED_PIGLIN");
                player.sendMessage(ChatColor.RED + "Zombified Piglin summoning is on cooldown! Wait " + remaining + " seconds.");
                return;
            }

            // Check if player has maximum piglins
            List<Entity> currentPiglins = playerPiglins.get(player.getUniqueId());
            // A player with no list yet gets null and passes; otherwise the cap compares the list
            // size, which counts piglins already dead.
            if (currentPiglins != null && currentPiglins.size() >= MAX_PIGLINS_PER_PLAYER) {
                player.sendMessage(ChatColor.YELLOW + "You already have maximum piglins spawned! Wait for some to disappear.");
                return;
            }

            // If damaged by a player, spawn 5 piglins
            if (event.getDamager() instanceof Player) {
                // The cooldown is set only after one of these two branches spawns piglins, because
                // the final branch returns first.
                Player attacker = (Player) event.getDamager();
                spawnProtectivePiglins(player, attacker, 5);
                player.sendMessage(ChatColor.GOLD + "5 Zombified Piglins spawned to protect you from " + attacker.getName() + "! 🧟‍♂️");
                attacker.sendMessage(ChatColor.RED + "The player has summoned protective Zombified Piglins!");
            }
            // If damaged by other mobs, spawn 3 piglins
            else if (event.getDamager() instanceof LivingEntity) {
                LivingEntity mob = (LivingEntity) event.getDamager();
                spawnProtectivePiglins(player, mob, 3);
                player.sendMessage(ChatColor.GOLD + "3 Zombified Piglins spawned to protect you from " + mob.getType().name() + "! 🧟‍♂️");
            }
            // Any other damager, such as a projectile, summons none and costs no cooldown
            else {
                return;
            }

            // Set cooldown
            mobHeads.setPlayerCooldown(player.getUniqueId(), "ZOMBIFIED_PIGLIN");
        }
    }

    private void checkHeadStatus(Player player) {
        if (isWearingZombifiedPiglinHead(player)) {
            // The equip message and first effects are sent only on the change into wearing, not on
            // repeated events while the head stays on.
            if (!wearingZombifiedPiglinHead.contains(player.getUniqueId())) {
                wearingZombifiedPiglinHead.add(player.getUniqueId());
                player.sendMessage(ChatColor.GOLD + "Zombified Piglin Head equipped!");
                applyEnhancedEffects(player);
            }
        } else {
            if (wearingZombifiedPiglinHead.contains(player.getUniqueId())) {
                wearingZombifiedPiglinHead.remove(player.getUniqueId());
                player.sendMessage(ChatColor.YELLOW + "Zombified Piglin Head removed!");
                removeEffects(player);
                // Taking the head off also despawns every piglin tracked for the player and sends
                // the disappearance message.
                removeAllPiglins(player);
            }
        }
    }

    private boolean isWearingZombifiedPiglinHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;

            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
            return displayName.equals(ChatColor.GOLD + "Zombified Piglin Head");
        }
        return false;
    }

    private void applyEffects(Player player) {
        // Each effect lasts 60 ticks, which is 3 seconds at 20 ticks per second, with ambient and
        // particle flags set; since onPlayerMove refreshes them, they fade about 3 seconds after
        // movement stops or the head comes off.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 0, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 60, 0, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 60, 0, true, true));
    }

    private void removeEffects(Player player) {
        player.removePotionEffect(PotionEffectType.RESISTANCE);
        player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
    }

    private void spawnProtectivePiglins(Player player, LivingEntity target, int count) {
        // The player's position at the moment of the hit is the ring centre, and every piglin
        // spawns at the player's Y level.
        Location spawnLoc = player.getLocation();
        List<Entity> piglins = new ArrayList<>();
        // getOrDefault gives a fresh list for a first spawn; the combined list is put back into
        // the map after the loop.
        List<Entity> existingPiglins = playerPiglins.getOrDefault(player.getUniqueId(), new ArrayList<>());

        // Spawn piglins around the player
        for (int i = 0; i < count; i++) {
            // Calculate spawn position in a circle around the player
            double angle = (i * (360.0 / count)) * Math.PI / 180.0;
            // Piglins are spread evenly on a circle: for count 5 the angle steps by 72 degrees (0,
            // 72, 144, 216, 288), and with radius 3 the first lands at x + 3, z + 0 and the second
            // near x + 0.93, z + 2.85.
            double x = spawnLoc.getX() + (SPAWN_RADIUS * Math.cos(angle));
            double z = spawnLoc.getZ() + (SPAWN_RADIUS * Math.sin(angle));

            Location piglinLoc = new Location(spawnLoc.getWorld(), x, spawnLoc.getY(), z);

            // Spawn zombified piglin
            Entity piglinEntity = spawnLoc.getWorld().spawnEntity(piglinLoc, EntityType.ZOMBIFIED_PIGLIN);

            // Set piglin properties
            piglinEntity.setCustomName(ChatColor.GOLD + player.getName() + "'s Guardian");
            piglinEntity.setCustomNameVisible(true);

            // Always adult (safe fallback for versions without setAdult)
            try {
                // Each setter is looked up by reflection on the spawned entity's runtime class; if
                // the method does not exist or the call fails, the exception is swallowed and the
                // piglin keeps its default for that property.
                Method setAdultMethod = piglinEntity.getClass().getMethod("setAdult");
                setAdultMethod.invoke(piglinEntity);
            } catch (Exception ignored) {
            }

            // Make them angry from the start
            try {
                // setAngry is looked up with the primitive boolean.class, so only a setter
                // declared with a primitive boolean parameter is found.
                Method setAngryMethod = piglinEntity.getClass().getMethod("setAngry", boolean.class);
                setAngryMethod.invoke(piglinEntity, true);
            } catch (Exception ignored) {}

            // Set target to attack the mob/player
            try {
                // getMethod matches parameter types exactly, so this finds only a public setTarget
                // declared to take LivingEntity.
                Method setTargetMethod = piglinEntity.getClass().getMethod("setTarget", LivingEntity.class);
                setTargetMethod.invoke(piglinEntity, target);
            } catch (Exception ignored) {
            }

            piglins.add(piglinEntity);

            // Play spawn sound and particles
            player.playSound(piglinLoc, Sound.ENTITY_ZOMBIFIED_PIGLIN_ANGRY, 1.0f, 1.0f);
            // The sound is played only to the owning player, while the particles are spawned in
            // the world for everyone in range to see.
            player.getWorld().spawnParticle(Particle.SMOKE, piglinLoc, 10, 0.5, 0.5, 0.5, 0.1);
        }

        // Track piglins for this player
        existingPiglins.addAll(piglins);
        // Putting the list back stores a first spawn's new list; for later spawns it is the same
        // list object already in the map.
        playerPiglins.put(player.getUniqueId(), existingPiglins);

        // Remove the player's piglins after 30 seconds
        new BukkitRunnable() {
            @Override
            public void run() {
                // 600 ticks is 30 seconds at 20 ticks per second; the task removes every piglin
                // tracked for the player at that moment, including any added by a later spawn.
                removePiglinsForPlayer(player);
            }
        }.runTaskLater(plugin, 600L);

        // Track spawn time
        lastSpawnTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    private void removePiglinsForPlayer(Player player) {
        // Returns without a message when nothing is tracked, so a scheduled removal after an
        // earlier one, or after the head came off, stays silent.
        List<Entity> piglins = playerPiglins.get(player.getUniqueId());
        if (piglins != null) {
            for (Entity piglin : piglins) {
                // isValid is false for dead or unloaded entities, so only piglins still in the
                // world are removed.
                if (piglin.isValid()) {
                    piglin.remove();
                }
            }
            playerPiglins.remove(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + "Your protective Zombified Piglins have disappeared.");
        }
    }

    private void removeAllPiglins(Player player) {
        removePiglinsForPlayer(player);
    }

    /**
     * Despawns every tracked piglin for all players, then strips effects from wearers still
     * online.
     */
    public void cleanUp() {
        // Remove all piglins from all players
        for (List<Entity> piglins : playerPiglins.values()) {
            for (Entity piglin : piglins) {
                if (piglin.isValid()) {
                    piglin.remove();
                }
            }
        }
        playerPiglins.clear();

        // Remove effects from all wearers
        new ArrayList<>(wearingZombifiedPiglinHead).forEach(uuid -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                removeEffects(player);
            }
        });
        wearingZombifiedPiglinHead.clear();
    }

    // Get statistics about piglins
    public void getPiglinStats(Player player) {
        List<Entity> piglins = playerPiglins.get(player.getUniqueId());
        if (piglins != null && !piglins.isEmpty()) {
            int totalPiglins = piglins.size();
            // Total counts every tracked entry and active only those still valid, so dead is the
            // difference; 8 tracked with 5 valid reports 3 dead.
            int activePiglins = (int) piglins.stream().filter(Entity::isValid).count();
            int deadPiglins = totalPiglins - activePiglins;

            player.sendMessage(ChatColor.GOLD + "=== Zombified Piglin Stats ===");
            player.sendMessage(ChatColor.YELLOW + "Total Piglins: " + totalPiglins);
            player.sendMessage(ChatColor.GREEN + "Active Piglins: " + activePiglins);
            player.sendMessage(ChatColor.RED + "Dead Piglins: " + deadPiglins);
            player.sendMessage(ChatColor.BLUE + "Max Allowed: " + MAX_PIGLINS_PER_PLAYER);

            Long lastSpawn = lastSpawnTime.get(player.getUniqueId());
            if (lastSpawn != null) {
                long timeSinceLastSpawn = System.currentTimeMillis() - lastSpawn;
                // Integer division truncates, so 2500 ms since the last spawn shows as 2 seconds.
                long secondsAgo = timeSinceLastSpawn / 1000;
                player.sendMessage(ChatColor.AQUA + "Last Spawn: " + secondsAgo + " seconds ago");
            }
        } else {
            player.sendMessage(ChatColor.YELLOW + "No Zombified Piglins data available.");
        }
    }

    // Check if player has piglins
    public void checkPiglinStatus(Player player) {
        List<Entity> piglins = playerPiglins.get(player.getUniqueId());
        if (piglins != null && !piglins.isEmpty()) {
            // Only valid entities are counted, so a list whose piglins have all died reports 0
            // active rather than the no-piglins message.
            int activePiglins = (int) piglins.stream().filter(Entity::isValid).count();
            player.sendMessage(ChatColor.GOLD + "You have " + activePiglins + " active Zombified Piglins protecting you! 🧟‍♂️");
        } else {
            player.sendMessage(ChatColor.YELLOW + "You have no active Zombified Piglins.");
        }
    }

    // Remove all piglins for a player
    public void removeAllPiglinsCommand(Player player) {
        List<Entity> piglins = playerPiglins.get(player.getUniqueId());
        if (piglins != null && !piglins.isEmpty()) {
            // Counts only entities actually removed, so a list of 5 with 2 already dead reports 3.
            int removed = 0;
            for (Entity piglin : piglins) {
                if (piglin.isValid()) {
                    piglin.remove();
                    removed++;
                }
            }
            // The entry is dropped even when none were valid, so the pending scheduled removal
            // later finds nothing and sends no message.
            playerPiglins.remove(player.getUniqueId());
            player.sendMessage(ChatColor.GREEN + "Removed " + removed + " Zombified Piglins! 🧟‍♂️");
        } else {
            player.sendMessage(ChatColor.YELLOW + "You have no active Zombified Piglins to remove.");
        }
    }

    // Effects applied when the head is first equipped
    private void applyEnhancedEffects(Player player) {
        // Gives the same three 60-tick effects as applyEffects; onPlayerMove refreshes them
        // afterwards.
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 0, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 60, 0, true, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 60, 0, true, true));
    }

    // Debug method to check if helmet is being detected correctly
    public void debugHeadTypeDetection(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.hasItemMeta()) {
            SkullMeta meta = (SkullMeta) helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "No Display Name";
            // Colour codes are stripped and the text lowercased, so the substring checks below
            // ignore colour and case.
            String cleanName = ChatColor.stripColor(displayName).toLowerCase();

            player.sendMessage(ChatColor.GOLD + "=== Head Type Debug ===");
            player.sendMessage(ChatColor.YELLOW + "Display Name: " + displayName);
            player.sendMessage(ChatColor.YELLOW + "Clean Name: " + cleanName);
            player.sendMessage(ChatColor.YELLOW + "Contains 'zombified piglin': " + cleanName.contains("zombified piglin"));
            player.sendMessage(ChatColor.YELLOW + "Contains 'pig': " + cleanName.contains("pig"));

            // "zombified piglin" is tested first because it also contains "pig", so the reverse
            // order would report PIG for this head.
            if (cleanName.contains("zombified piglin")) {
                player.sendMessage(ChatColor.GREEN + "Should return: ZOMBIFIED_PIGLIN");
            } else if (cleanName.contains("pig")) {
                player.sendMessage(ChatColor.RED + "Should return: PIG (but this is wrong!)");
            } else {
                player.sendMessage(ChatColor.YELLOW + "No match found");
            }
        } else {
            player.sendMessage(ChatColor.RED + "No helmet or no meta found!");
        }
    }

    public static ItemStack createZombifiedPiglinHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // isWearingZombifiedPiglinHead compares against this exact gold-coloured name, so the two
        // must change together.
        meta.setDisplayName(ChatColor.GOLD + "Zombified Piglin Head");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Spawns 5 Zombified Piglins when hit by players",
                ChatColor.GRAY + "Spawns 3 Zombified Piglins when hit by mobs",
                ChatColor.GRAY + "Maximum 10 Piglins at once",
                ChatColor.GRAY + "Provides Resistance, Fire Resistance & Night Vision",
                ChatColor.GRAY + "Piglins auto-target attackers and protect you",
                "",
                ChatColor.GOLD + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }
}
