package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class RabbitHead implements Listener {
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;

    private final String RABBIT_HEAD_NAME = ChatColor.GRAY + "Rabbit Head";

    // Throttle for cooldown notifications (UUID -> last notify ms)
    private final Map<UUID, Long> lastCooldownNotifyMs = new HashMap<>();

    /**
     * Players given the effects by applyRabbitEffects; an entry leaves the set only when the task
     * finds that player without the head.
     */
    private final Set<UUID> playersWithRabbitEffects = new HashSet<>();

    public RabbitHead(RxHeadSteal plugin, MobHeads mobHeads) {
        this.plugin = plugin;
        this.mobHeads = mobHeads;
        // Each constructed instance starts its own repeating task.
        startEffectsTask();
    }

    private boolean isWearingRabbitHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) return false;
        
        if (!helmet.hasItemMeta()) return false;
        ItemMeta meta = helmet.getItemMeta();
        
        String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
        return displayName.equals(RABBIT_HEAD_NAME);
    }

    private void applyRabbitEffects() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (isWearingRabbitHead(player)) {
                // Check if player already has the correct jump boost level
                PotionEffect currentJump = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
                // Amplifier 2 is level III, and an effect with under 1200 ticks (60 s) left is
                // also renewed; for example, a Jump Boost II potion (amplifier 1) is replaced by
                // level III.
                boolean needsJumpUpdate = currentJump == null || 
                    currentJump.getAmplifier() != 2 || 
                    currentJump.getDuration() < 1200;
                
                // Check if player already has the correct speed level
                PotionEffect currentSpeed = player.getPotionEffect(PotionEffectType.SPEED);
                boolean needsSpeedUpdate = currentSpeed == null || 
                    currentSpeed.getAmplifier() != 0 || 
                    currentSpeed.getDuration() < 1200;
                
                // Apply effects based on what needs to be updated
                if (needsJumpUpdate) {
                    // Remove existing jump boost first
                    player.removePotionEffect(PotionEffectType.JUMP_BOOST);
                    // Removing first lets the ambient, particle-less Integer.MAX_VALUE effect take
                    // the place of whatever level or duration was there.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, Integer.MAX_VALUE, 2, true, false, true));
                }
                
                if (needsSpeedUpdate) {
                    // Remove existing speed first
                    player.removePotionEffect(PotionEffectType.SPEED);
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 0, true, false, true));
                }
                
                playersWithRabbitEffects.add(player.getUniqueId());
            } else if (playersWithRabbitEffects.remove(player.getUniqueId())
                    || isRabbitEffect(player.getPotionEffect(PotionEffectType.JUMP_BOOST), 2)
                    || isRabbitEffect(player.getPotionEffect(PotionEffectType.SPEED), 0)) {
                // Only remove effects if we applied them: tracked, or still carrying this class's own
                // (ambient, no particles) effects after a restart or reload emptied the set
                PotionEffect currentJump = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
                if (currentJump != null && currentJump.getAmplifier() == 2) {
                    player.removePotionEffect(PotionEffectType.JUMP_BOOST);
                }
                
                PotionEffect currentSpeed = player.getPotionEffect(PotionEffectType.SPEED);
                if (currentSpeed != null && currentSpeed.getAmplifier() == 0) {
                    player.removePotionEffect(PotionEffectType.SPEED);
                }
            }
        }
    }

    /**
     * Matches the form of this class's own effects, ambient and without particles, at the given
     * amplifier; a null effect never matches.
     */
    private static boolean isRabbitEffect(PotionEffect effect, int amplifier) {
        return effect != null && effect.getAmplifier() == amplifier && effect.isAmbient() && !effect.hasParticles();
    }

    private void startEffectsTask() {
        // Refresh effects every second (20 ticks)
        new BukkitRunnable() {
            @Override
            public void run() {
                applyRabbitEffects();
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (!isWearingRabbitHead(player)) return;

        // Detect jump (moving upward with y velocity increase)
        if (player.getVelocity().getY() > 0.1 && player.isOnGround()) {
            // A jump counts when upward velocity exceeds 0.1 while the player is still on the
            // ground; the cooldown gates only this sound and these particles, not the potion
            // effects.
            if (mobHeads.isOnCooldown(player.getUniqueId(), "RABBIT")) {
                long now = System.currentTimeMillis();
                long last = lastCooldownNotifyMs.getOrDefault(player.getUniqueId(), 0L);
                // Limits notices to one per second; the default of 0 means the first notice is
                // always sent.
                if (now - last >= 1000L) {
                    long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "RABBIT");
                    player.sendMessage(ChatColor.RED + "⏰ Rabbit jump ability is on cooldown! Please wait " + remaining + " seconds.");
                    lastCooldownNotifyMs.put(player.getUniqueId(), now);
                }
                return;
            }
            
            // Add jump effects
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_RABBIT_JUMP, 1f, 1f);
            player.getWorld().spawnParticle(Particle.CLOUD, 
                player.getLocation().add(0, 0.5, 0), 
                10, 0.3, 0.1, 0.3, 0.1);
            
            // Started after each burst, so the next jump's sound and particles wait for the RABBIT
            // cooldown.
            mobHeads.setPlayerCooldown(player.getUniqueId(), "RABBIT");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        lastCooldownNotifyMs.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Runs a tick later and refreshes every online player, not just this one; a head that came
        // off is left for the repeating task, which handles it within a second.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (isWearingRabbitHead(player)) {
                applyRabbitEffects();
            }
        }, 1L);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Delayed one tick so the click has reached the inventory before the helmet is checked.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (isWearingRabbitHead(player)) {
                applyRabbitEffects();
            }
        }, 1L);
    }

    public static ItemStack createRabbitHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();

        // Must match RABBIT_HEAD_NAME exactly for isWearingRabbitHead to recognise the head.
        meta.setDisplayName(ChatColor.GRAY + "Rabbit Head");

        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "Enhanced jumping ability",
            ChatColor.GRAY + "Jump over 4 blocks",
            ChatColor.GRAY + "Increased movement speed",
            ChatColor.GRAY + "Jump Boost III + Speed I",
            "",
            ChatColor.GREEN + "Rare Head Ability"
        ));

        head.setItemMeta(meta);
        return head;
    }

    public void setHeadCooldown(String cooldownHeadType, int cooldownSeconds) {
        // Acts only on RABBIT, in any letter case; any other head type is ignored without logging.
        if (cooldownHeadType.equalsIgnoreCase("RABBIT")) {
            // Update the MobHeads cooldown duration for RABBIT head
            mobHeads.setCooldown("RABBIT", cooldownSeconds);
            plugin.getLogger().info("Set RABBIT head cooldown to " + cooldownSeconds + " seconds");
        }
    }
}
