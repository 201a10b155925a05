/*
 * Turns the crafting of special player heads into a timed display. When a craft's result is a
 * player head that isCustomHead accepts, the craft is cancelled and one item is taken from each
 * filled grid slot by hand. startCraftingRitual then runs with a copy of the result, at the table
 * or at the player when the inventory has no location. The ritual task grows a particle beam over
 * the table while holding the head still as a dropped item that can't be picked up. It then calls
 * createExplosionEffect 25 blocks up and releases the item. activeRituals holds the centre points
 * of running rituals, added at the start and removed at the end.
 */
package org.prinodor.rxHeadSteal.newfeatures;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.manager.TextureManager;

public class CraftingRituals implements Listener {

    private final RxHeadSteal plugin;
    /**
     * Holds the centres of running rituals; each entry is added when a ritual starts and removed
     * when its task ends.
     */
    private final Set<Location> activeRituals = new HashSet<>();
    private final TextureManager textureManager;

    public CraftingRituals(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.textureManager = plugin.getTextureManager();
    }

    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Reads the recipe's result, not the grid's result slot.
        ItemStack result = event.getRecipe().getResult();

        if (result == null || result.getType() != Material.PLAYER_HEAD) return;

        if (isCustomHead(result)) {
            // Cancelling stops the head reaching the player's cursor or inventory. The only copy
            // handed out is the dropped item that the ritual releases later.
            event.setCancelled(true);

            if (event.getInventory() instanceof CraftingInventory) {
                CraftingInventory ci = event.getInventory();
                ItemStack[] matrix = ci.getMatrix();
                // Cancelling also keeps the ingredients, so this loop uses up one of each by hand:
                // a slot of 3 becomes 2 and a slot of 1 becomes empty.
                for (int i = 0; i < matrix.length; i++) {
                    ItemStack stack = matrix[i];
                    if (stack == null || stack.getType() == Material.AIR) continue;
                    int amt = stack.getAmount();
                    if (amt <= 1) {
                        matrix[i] = null;
                    } else {
                        stack.setAmount(amt - 1);
                    }
                }
                // Writing the matrix back and refreshing the client make the reduced stacks show
                // at once.
                ci.setMatrix(matrix);
                player.updateInventory();
            }

            // Определяем местоположение крафтового стола
            Location craftingLocation = null;
            // When the inventory has no location, the ritual runs at the player's position
            // instead.
            if (event.getInventory().getLocation() != null) {
                craftingLocation = event.getInventory().getLocation();
            } else {
                craftingLocation = player.getLocation();
            }

            // Passing a clone keeps the dropped item separate from the recipe's result object.
            startCraftingRitual(player, craftingLocation, result.clone());
        }
    }

    /**
     * Проверяет, является ли предмет кастомной головой;
     * проверяем только PLAYER_HEAD и затем — признаки кастомности (display name, profile, pdc, lore).
     */
    private boolean isCustomHead(ItemStack item) {
        if (item.getType() != Material.PLAYER_HEAD) return false;
        if (!item.hasItemMeta()) return false;

        // The cast relies on the PLAYER_HEAD check above.
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta == null) return false;

        if (meta.hasDisplayName()) {
            String displayName = meta.getDisplayName();
            // Any display name containing "Head" or a '§' colour code counts, so a coloured name
            // of any wording qualifies.
            if (displayName.contains("Head") || displayName.contains("§")) return true;
        }

        // Если есть owner profile — считаем это кастомной головой
        if (meta.getOwnerProfile() != null) return true;

        // Any persistent data key at all marks the head as custom, whatever its namespace.
        if (!meta.getPersistentDataContainer().getKeys().isEmpty()) return true;

        if (meta.hasLore() && meta.getLore() != null && !meta.getLore().isEmpty()) return true;

        return false;
    }

    private void startCraftingRitual(Player player, Location craftingLocation, ItemStack ritualItem) {
        if (craftingLocation == null) {
            craftingLocation = player.getLocation();
        }

        // Returns early when the set already holds this exact location.
        if (activeRituals.contains(craftingLocation)) return;

        // A location whose block is not a crafting table is swapped for the player's position.
        if (!isValidCraftingLocation(craftingLocation)) {
            craftingLocation = player.getLocation();
        }

        // Snaps to the block corner, then moves to the block's centre one block up: a table at
        // (10, 64, -3) gives (10.5, 65, -2.5). The same object is the set key removed at the end.
        final Location finalCraftingLocation = craftingLocation.getBlock().getLocation().add(0.5, 1.0, 0.5);
        activeRituals.add(finalCraftingLocation);

        finalCraftingLocation.getWorld().playSound(finalCraftingLocation, Sound.BLOCK_ANVIL_USE, 1.0f, 1.0f);

        player.sendMessage("§a§l✨ Crafting Ritual Started! §7A mystical beam rises from your crafting table...");

        new BukkitRunnable() {
            private int step = 0;
            // With a 2-tick period, 25 steps take 50 ticks, and the finish branch runs on the 26th
            // call.
            private final int maxSteps = 25;
            private Item hoveringItem;

            @Override
            public void run() {
                // At the finish the explosion is centred 25 blocks up, just above the beam's top
                // layer at +24.
                if (step >= maxSteps) {
                    createExplosionEffect(finalCraftingLocation.clone().add(0, 25, 0));

                    if (hoveringItem != null && !hoveringItem.isDead()) {
                        // Restoring pickup and gravity lets the held head drop and be collected.
                        hoveringItem.setPickupDelay(0);
                        hoveringItem.setGravity(true);
                        hoveringItem.setVelocity(new Vector(0, 0, 0));
                    }

                    activeRituals.remove(finalCraftingLocation);
                    cancel();
                    return;
                }

                createBeamParticles(finalCraftingLocation, step);

                // The item is spawned on the first run only; later runs reuse it.
                if (hoveringItem == null) {
                    hoveringItem = finalCraftingLocation.getWorld().dropItem(finalCraftingLocation.clone(), ritualItem);
                    // An Integer.MAX_VALUE pickup delay keeps the item uncollectable until the
                    // finish branch resets it to 0.
                    hoveringItem.setPickupDelay(Integer.MAX_VALUE);
                    hoveringItem.setGravity(false);
                    hoveringItem.setVelocity(new Vector(0, 0, 0));
                    try {
                        // Any error from this call is swallowed, so the ritual continues either
                        // way.
                        hoveringItem.setUnlimitedLifetime(true);
                    } catch (Throwable ignored) {}
                }

                if (hoveringItem != null && !hoveringItem.isDead()) {
                    Location center = finalCraftingLocation.clone();
                    // Teleporting back and zeroing velocity on every run hold the floating item at
                    // the centre.
                    hoveringItem.teleport(center);
                    hoveringItem.setVelocity(new Vector(0, 0, 0));
                }

                step++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    private boolean isValidCraftingLocation(Location location) {
        if (location == null || location.getWorld() == null) return false;
        // Both checks test the same material, so only crafting tables pass.
        return location.getBlock().getType() == Material.CRAFTING_TABLE ||
                location.getBlock().getType() == Material.CRAFTING_TABLE;
    }

    private void createBeamParticles(Location baseLocation, int step) {
        spawnBeaconBeamColumn(baseLocation, step);
    }

    private void spawnBeaconBeamColumn(Location baseLocation, int currentStep) {
        World world = baseLocation.getWorld();
        if (world == null) return;

        Particle.DustOptions core = new Particle.DustOptions(Color.fromRGB(255, 255, 255), 2.2f);
        Particle.DustOptions ring = new Particle.DustOptions(Color.fromRGB(30, 255, 255), 1.8f);

        // Draws layers 0 to currentStep, so the column grows one block per run: step 0 draws 1
        // layer and step 24 draws 25.
        for (int y = 0; y <= currentStep; y++) {
            Location col = baseLocation.clone().add(0, y, 0);

            // The white core is 10 dust particles with a 0.05 horizontal spread and no vertical
            // spread.
            world.spawnParticle(
                    Particle.DUST,
                    col,
                    10,
                    0.05, 0, 0.05,
                    0,
                    core
            );

            // Four cyan points sit 0.12 blocks out along the axes.
            world.spawnParticle(Particle.DUST, col.clone().add(0.12, 0, 0), 4, 0.01, 0, 0.01, 0, ring);
            world.spawnParticle(Particle.DUST, col.clone().add(-0.12, 0, 0), 4, 0.01, 0, 0.01, 0, ring);
            world.spawnParticle(Particle.DUST, col.clone().add(0, 0, 0.12), 4, 0.01, 0, 0.01, 0, ring);
            world.spawnParticle(Particle.DUST, col.clone().add(0, 0, -0.12), 4, 0.01, 0, 0.01, 0, ring);

            // The four diagonal points are 0.085 out on each axis, about 0.12 from the centre, so
            // with the four above they form an eight-point ring.
            world.spawnParticle(Particle.DUST, col.clone().add(0.085, 0, 0.085), 2, 0.01, 0, 0.01, 0, ring);
            world.spawnParticle(Particle.DUST, col.clone().add(-0.085, 0, 0.085), 2, 0.01, 0, 0.01, 0, ring);
            world.spawnParticle(Particle.DUST, col.clone().add(0.085, 0, -0.085), 2, 0.01, 0, 0.01, 0, ring);
            world.spawnParticle(Particle.DUST, col.clone().add(-0.085, 0, -0.085), 2, 0.01, 0, 0.01, 0, ring);
        }
    }

    private void createExplosionEffect(Location explosionLocation) {
        World world = explosionLocation.getWorld();
        if (world == null) return;

        // This immediate part plays the sound and one explosion particle, then adds the scatter
        // and the ring below.
        world.playSound(explosionLocation, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.8f);
        world.spawnParticle(Particle.EXPLOSION, explosionLocation, 1, 0, 0, 0, 0);

        // Places 50 particles at a random angle, radius 0-3 and height 0-2 above the centre. i % 4
        // cycles the four types, giving 13, 13, 12 and 12 of each.
        for (int i = 0; i < 50; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double radius = Math.random() * 3;
            double x = explosionLocation.getX() + radius * Math.cos(angle);
            double z = explosionLocation.getZ() + radius * Math.sin(angle);
            double y = explosionLocation.getY() + Math.random() * 2;

            Location particleLocation = new Location(world, x, y, z);

            switch (i % 4) {
                case 0:
                    world.spawnParticle(Particle.FIREWORK, particleLocation, 1, 0, 0, 0, 0);
                    break;
                case 1:
                    world.spawnParticle(Particle.WITCH, particleLocation, 1, 0, 0, 0, 0);
                    break;
                case 2:
                    world.spawnParticle(Particle.END_ROD, particleLocation, 1, 0, 0, 0, 0);
                    break;
                case 3:
                    world.spawnParticle(Particle.DRAGON_BREATH, particleLocation, 1, 0, 0, 0, 0);
                    break;
            }
        }

        for (int i = 0; i < 36; i++) {
            // Places 36 points every 10 degrees on a flat circle of radius 2 at the explosion's
            // height.
            double angle = 2 * Math.PI * i / 36;
            double radius = 2.0;
            double x = explosionLocation.getX() + radius * Math.cos(angle);
            double z = explosionLocation.getZ() + radius * Math.sin(angle);
            double y = explosionLocation.getY();

            Location ringLocation = new Location(world, x, y, z);
            world.spawnParticle(Particle.FIREWORK, ringLocation, 1, 0, 0, 0, 0);
        }

        new BukkitRunnable() {
            private int step = 0;
            private final int maxSteps = 20;

            @Override
            public void run() {
                if (step >= maxSteps) {
                    cancel();
                    return;
                }

                // This rising plume adds one layer every 2 ticks for 20 runs, climbing from +0 to
                // +19 blocks.
                Location currentLocation = explosionLocation.clone().add(0, step, 0);
                world.spawnParticle(Particle.FIREWORK, currentLocation, 8, 0.5, 0.5, 0.5, 0.1);

                step++;
            }
        }.runTaskTimer(plugin, 0L, 2L);

        // A one-shot burst 10 ticks later spawns 30 witch particles within radius 2 and up to 1.5
        // blocks above.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (int i = 0; i < 30; i++) {
                    double angle = Math.random() * 2 * Math.PI;
                    double radius = Math.random() * 2;
                    double x = explosionLocation.getX() + radius * Math.cos(angle);
                    double z = explosionLocation.getZ() + radius * Math.sin(angle);
                    double y = explosionLocation.getY() + Math.random() * 1.5;

                    Location particleLocation = new Location(world, x, y, z);
                    world.spawnParticle(Particle.WITCH, particleLocation, 1, 0, 0, 0, 0);
                }
            }
        }.runTaskLater(plugin, 10L);

        new BukkitRunnable() {
            int tick = 0;
            final Particle[] effects = {
                    Particle.END_ROD, Particle.FIREWORK, Particle.CRIT, Particle.CRIT, Particle.CLOUD,
                    Particle.SMOKE, Particle.LARGE_SMOKE, Particle.WITCH, Particle.ENCHANT,
                    Particle.HAPPY_VILLAGER, Particle.HEART, Particle.FLAME, Particle.SOUL_FIRE_FLAME,
                    Particle.LAVA, Particle.DRIPPING_LAVA, Particle.DRIPPING_WATER, Particle.SNOWFLAKE,
                    Particle.TOTEM_OF_UNDYING, Particle.DRAGON_BREATH, Particle.ASH, Particle.ELECTRIC_SPARK
            };
            final Sound[] sounds = {
                    Sound.ENTITY_FIREWORK_ROCKET_BLAST, Sound.ENTITY_FIREWORK_ROCKET_TWINKLE,
                    Sound.BLOCK_BEACON_POWER_SELECT, Sound.BLOCK_AMETHYST_BLOCK_CHIME,
                    Sound.BLOCK_ENCHANTMENT_TABLE_USE, Sound.UI_TOAST_CHALLENGE_COMPLETE
            };

            @Override
            public void run() {
                // This task makes 40 runs every 2 ticks, starting 10 ticks in, so it lasts 80
                // ticks.
                if (tick >= 40) { cancel(); return; }
                for (int i = 0; i < 6; i++) {
                    // The random index runs from 0 to length-1; CRIT is listed twice, so it comes
                    // up twice as often.
                    Particle p = effects[(int)(Math.random() * effects.length)];
                    // The offsets span ±2 blocks horizontally and 0-2.5 blocks up.
                    double rx = (Math.random() - 0.5) * 4.0;
                    double ry = Math.random() * 2.5;
                    double rz = (Math.random() - 0.5) * 4.0;
                    world.spawnParticle(p, explosionLocation.clone().add(rx, ry, rz), 8, 0.15, 0.15, 0.15, 0.01);
                }
                // Sounds play on runs 0, 8, 16, 24 and 32, five in all, at a pitch of 0.9-1.1.
                if (tick % 8 == 0) {
                    Sound s = sounds[(int)(Math.random() * sounds.length)];
                    world.playSound(explosionLocation, s, 1.2f, 0.9f + (float)(Math.random() * 0.2));
                }
                tick++;
            }
        }.runTaskTimer(plugin, 10L, 2L);

    }

}
