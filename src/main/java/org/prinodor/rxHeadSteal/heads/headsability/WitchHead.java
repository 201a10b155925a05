/*
 * Sneaking while wearing the witch head starts a repeating task that throws a random harmful
 * splash potion in the look direction every 60 ticks, for at most 300 ticks. The activation sets
 * the shared MobHeads "WITCH" cooldown at once, so an early stop does not refund it. activePlayers
 * marks players whose task is still running; the sneak handler adds them and only the task removes
 * them. Releasing sneak, logging off or taking off the head ends the task early.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class WitchHead implements Listener {
    private final RxHeadSteal plugin;
    private static final String WITCH_HEAD_NAME = "§5§lWitch Head";
    private static final int INTERVAL_TICKS = 60; // 3 seconds
    private static final List<PotionEffectType> NEGATIVE_EFFECTS = Arrays.asList(
            PotionEffectType.POISON,
            PotionEffectType.WEAKNESS,
            PotionEffectType.SLOWNESS,
            PotionEffectType.BLINDNESS,
            PotionEffectType.WITHER,
            PotionEffectType.NAUSEA,
            PotionEffectType.INSTANT_DAMAGE,
            PotionEffectType.MINING_FATIGUE
    );

    private final Random random = new Random();
    /**
     * Holds a UUID only while that player's potion task runs, so each player has at most one task
     * at a time.
     */
    private final List<UUID> activePlayers = new CopyOnWriteArrayList<>();
    private final MobHeads mobHeads;

    public WitchHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
    }

    /**
     * Set the cooldown duration for witch heads
     * @param headType The head type (should be "WITCH")
     * @param cooldownSeconds The new cooldown duration in seconds
     */
    public void setHeadCooldown(String headType, int cooldownSeconds) {
        if (headType.equalsIgnoreCase("WITCH")) {
            mobHeads.setCooldown("WITCH", cooldownSeconds);
            plugin.getLogger().info("Set WITCH head cooldown to " + cooldownSeconds + " seconds");
        }
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        if (!event.isSneaking()) return;

        ItemStack helmet = player.getInventory().getHelmet();
        if (!isWearingWitchHead(helmet)) return;

        UUID uuid = player.getUniqueId();

        // Check cooldown using the shared MobHeads system
        if (mobHeads.isOnCooldown(uuid, "WITCH")) {
            long remaining = mobHeads.getRemainingCooldown(uuid, "WITCH");
            player.sendMessage("§cPotion Chaos is on cooldown! Wait " + remaining + " seconds.");
            return;
        }

        // Return if already active
        if (activePlayers.contains(uuid)) return;

        // Start the effect
        activePlayers.add(uuid);

        // Set cooldown using the shared MobHeads system
        mobHeads.setPlayerCooldown(uuid, "WITCH");

        player.playSound(player.getLocation(), Sound.ENTITY_WITCH_CELEBRATE, 1f, 1f);

        new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // This is checked before the time limit, so a player who stands up or removes the
                // head ends the effect without the "ended" message.
                if (!player.isOnline() || !player.isSneaking() || !isWearingWitchHead(player.getInventory().getHelmet())) {
                    activePlayers.remove(uuid);
                    this.cancel();
                    return;
                }
                // Stop after 15 seconds (300 ticks)
                if (ticks >= 300) {
                    activePlayers.remove(uuid);
                    player.sendMessage("§dPotion Chaos ended!");
                    this.cancel();
                    return;
                }
                // ticks grows by 5 per run and the task runs every 5 ticks, so it counts real
                // ticks. With a first run at delay 0, throws happen at 0, 60, 120, 180 and 240,
                // which is five potions before the stop at 300.
                if (ticks % INTERVAL_TICKS == 0) {
                    throwRandomNegativePotion(player);
                }
                ticks += 5;
            }
        }.runTaskTimer(plugin, 0, 5);
    }

    private void throwRandomNegativePotion(Player player) {
        // Each throw picks uniformly among the eight listed effect types. The same type can
        // repeat.
        PotionEffectType effectType = NEGATIVE_EFFECTS.get(random.nextInt(NEGATIVE_EFFECTS.size()));
        ItemStack potion = new ItemStack(Material.SPLASH_POTION);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        // Amplifier 1 is level II and 20 * 10 is 200 ticks. The true flag overwrites any existing
        // custom effect of that type on the meta.
        meta.addCustomEffect(new PotionEffect(effectType, 20 * 10, 1), true); // 10 seconds, amplifier 1
        potion.setItemMeta(meta);

        // launchProjectile spawns the potion from the player. The item and velocity are then
        // replaced, so it carries this potion and flies at 1.2 blocks per tick along the look
        // direction.
        ThrownPotion thrown = player.launchProjectile(ThrownPotion.class);
        thrown.setItem(potion);
        thrown.setVelocity(player.getLocation().getDirection().normalize().multiply(1.2));

        player.getWorld().spawnParticle(Particle.WITCH, player.getEyeLocation(), 10, 0.2, 0.2, 0.2, 0.1);
        player.playSound(player.getLocation(), Sound.ENTITY_WITCH_THROW, 1f, 1f);
    }

    private boolean isWearingWitchHead(ItemStack helmet) {
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();
        // Only skull meta can match. Any other meta type falls through to false.
        if (meta instanceof SkullMeta skullMeta) {
            // An exact, case-sensitive match that includes the color codes, so a renamed or
            // recolored head does not count.
            return skullMeta.hasDisplayName() && skullMeta.getDisplayName().equals(WITCH_HEAD_NAME);
        }
        return false;
    }
}
