/*
 * Gives a player wearing a specially named head an on-hit ability. When that player damages a
 * living entity and the shared MobHeads "BREEZE" cooldown has run out, the target gets Slowness
 * III and Nausea II for 15 seconds, and a repeating task draws a particle tornado around it every
 * tick. The cooldown lives in MobHeads, keyed by player UUID and the "BREEZE" key. This class
 * keeps only a per-target count of running tornadoes, which each tick task reads and decrements
 * when it ends. Quit, hotbar and inventory events clear per-player entries.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class BreezeHead implements Listener {

    private final String BREEZE_HEAD_NAME = ChatColor.AQUA + "" + ChatColor.BOLD + "Breeze Head";
    private final Map<UUID, Long> lastHitTime = new HashMap<>();
    /**
     * Count of running tornado tasks per target UUID. The key is absent when none are running, so
     * several hits on one target share a single entry.
     */
    private final Map<UUID, Integer> tornadoActive = new HashMap<>();
    private final int COOLDOWN_SECONDS = 8;
    /**
     * Length in seconds, multiplied by 20 ticks per second wherever it is used: 15 gives 300 ticks
     * both for the potion effects and for the task's lifetime.
     */
    private final int TORNADO_DURATION = 15;
    private RxHeadSteal plugin = null;
    private final MobHeads mobHeads;

    /**
     * Takes the plugin from RxHeadSteal.getInstance(), so it is usable once the plugin is enabled.
     */
    public BreezeHead() {
        this.plugin = (RxHeadSteal) RxHeadSteal.getInstance();
        this.mobHeads = plugin.getMobHeads();
    }

    /**
     * Takes both collaborators directly rather than looking the plugin up.
     */
    public BreezeHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
    }

    /**
     * Matches on the display name with its colour codes, as textures.yml names the head, so a plain
     * head renamed in an anvil (which cannot type them) does not count; a head without a display
     * name compares against "" and fails.
     */
    private boolean isWearingBreezeHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();

        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;

            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";

            return displayName.equals(BREEZE_HEAD_NAME);
        }
        return false;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // A projectile hit reports the projectile, not the shooter, as damager, so only melee hits
        // by a player pass this check.
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;

        Player player = (Player) event.getDamager();
        LivingEntity target = (LivingEntity) event.getEntity();

        if (!isWearingBreezeHead(player)) return;

        UUID uuid = player.getUniqueId();
        // === Check and manage cooldown
        if (mobHeads.isOnCooldown(uuid, "BREEZE")) {
            // The damage itself is not cancelled here; on cooldown the hit lands normally and only
            // the tornado is skipped, with the remaining seconds from MobHeads shown to the
            // attacker.
            long remaining = mobHeads.getRemainingCooldown(uuid, "BREEZE");
            player.sendMessage(ChatColor.RED + "Breeze ability is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        createTornadoEffect(player, target);
        // The cooldown is set only after a tornado is created, so each successful trigger restarts
        // it.
        mobHeads.setPlayerCooldown(uuid, "BREEZE");
    }

    private void createTornadoEffect(Player player, LivingEntity target) {

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 1.0f, 1.0f);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 1.0f, 1.0f);

        // Amplifier 2 is Slowness III and amplifier 1 is Nausea II; both are ambient and show
        // particles.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, TORNADO_DURATION * 20, 2, true, true));
        target.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, TORNADO_DURATION * 20, 1, true, true));

        // Counts the tornadoes on the target UUID and keeps their tasks alive; removing the entry
        // stops them on the next tick.
        tornadoActive.merge(target.getUniqueId(), 1, Integer::sum);

        player.sendMessage(ChatColor.AQUA + "You created a tornado around " + target.getName() + "!");

        if (target instanceof Player) {
            target.sendMessage(ChatColor.AQUA + "You're trapped in a tornado for " + TORNADO_DURATION + " seconds!");
        }

        // Runs every tick starting at once (delay 0, period 1), so ticks goes from 0 to 299 before
        // the duration check ends it.
        new BukkitRunnable() {
            int ticks = 0;
            final int maxTicks = TORNADO_DURATION * 20;

            @Override
            public void run() {
                // Each tornado on the same target ends on its own; the last one to end drops the
                // entry and tells the target.
                if (ticks >= maxTicks || target.isDead() || !tornadoActive.containsKey(target.getUniqueId())) {
                    // With two tornadoes on one target, the first to end turns 2 into 1, keeps the
                    // entry and stays silent. The second turns 1 into null, which removes the
                    // entry and returns null, so the message is sent.
                    if (tornadoActive.computeIfPresent(target.getUniqueId(), (id, n) -> n > 1 ? n - 1 : null) == null
                            && target instanceof Player) {
                        target.sendMessage(ChatColor.GREEN + "The tornado has dissipated!");
                    }

                    this.cancel();
                    return;
                }

                Location targetLoc = target.getLocation();

                // 36 points, one every 10 degrees, on a radius-2 ring that turns 2 degrees per
                // tick. Height climbs 0.1 per tick and wraps every 20 ticks: at tick 25 a point
                // sits 1.0 + 5 × 0.1 = 1.5 above the target's feet.
                for (int i = 0; i < 360; i += 10) {
                    double angle = Math.toRadians(i + (ticks * 2));
                    double radius = 2.0;
                    double x = targetLoc.getX() + radius * Math.cos(angle);
                    double z = targetLoc.getZ() + radius * Math.sin(angle);
                    double y = targetLoc.getY() + 1.0 + (ticks % 20) * 0.1;

                    Location particleLoc = new Location(target.getWorld(), x, y, z);
                    target.getWorld().spawnParticle(Particle.CLOUD, particleLoc, 1, 0, 0, 0, 0);
                    target.getWorld().spawnParticle(Particle.SNOWFLAKE, particleLoc, 1, 0, 0, 0, 0);
                }

                // Five sweep particles 72 degrees apart on a radius-1.5 ring, 0.5 above the feet,
                // turning 3 degrees per tick.
                for (int i = 0; i < 5; i++) {
                    double angle = Math.toRadians((ticks * 3) + (i * 72));
                    double radius = 1.5;
                    double x = targetLoc.getX() + radius * Math.cos(angle);
                    double z = targetLoc.getZ() + radius * Math.sin(angle);
                    double y = targetLoc.getY() + 0.5;

                    Location windLoc = new Location(target.getWorld(), x, y, z);
                    target.getWorld().spawnParticle(Particle.SWEEP_ATTACK, windLoc, 1, 0, 0, 0, 0);
                }

                // Plays at ticks 0, 40, 80 and so on, once every two seconds for the tornado's
                // life.
                if (ticks % 40 == 0) {
                    target.getWorld().playSound(target.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 0.5f, 1.0f);
                }

                ticks++;
            }
        }.runTaskTimer(Bukkit.getPluginManager().getPlugin("RxHeadSteal"), 0L, 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        lastHitTime.remove(event.getPlayer().getUniqueId());
        // Removing the quitting player's entry also ends any tornado on that player as a target.
        tornadoActive.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // A hotbar slot change rechecks the helmet and drops the player's lastHitTime entry once
        // the head is no longer worn.
        if (!isWearingBreezeHead(player)) {
            lastHitTime.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();

        // Delayed one tick because the click event fires before the click changes the inventory,
        // so the helmet is read after the move has been applied.
        Bukkit.getScheduler().runTaskLater(Bukkit.getPluginManager().getPlugin("RxHeadSteal"), () -> {
            if (!isWearingBreezeHead(player)) {
                lastHitTime.remove(player.getUniqueId());
            }
        }, 1L);
    }
}
