/*
 * Gives the wearer of a dark-purple "EnderDragon Head" two abilities, each with its own per-player
 * cooldown. Starting to sneak launches a small fireball. Twenty ticks later a breath cloud forms
 * where the fireball is at that moment, shows particles over an 11 by 11 grid for 300 ticks, and
 * every 40 ticks damages and debuffs living things on that grid. A melee hit by a wearer throws
 * the target high into the air and keeps lifting it for up to 40 ticks. The sneak ability is
 * checked against this class's map and against MobHeads under "ENDER_DRAGON", and on use both are
 * set. Cooldown lengths come from config and can be changed at runtime.
 */
package org.prinodor.rxHeadSteal.heads.headsability;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;
import org.prinodor.rxHeadSteal.commands.BasicCommands;
import org.prinodor.rxHeadSteal.heads.MobHeads;

public class EnderDragonHead implements Listener {
    
    private final RxHeadSteal plugin;
    private final MobHeads mobHeads;
    private final Set<UUID> knockbackCooldown = new HashSet<>();
    /**
     * These maps store each player's last use in System.currentTimeMillis(). Entries are never
     * removed; a cooldown ends once enough time has passed.
     */
    private final Map<UUID, Long> abilityCooldowns = new HashMap<>();
    private final Map<UUID, Long> knockbackCooldowns = new HashMap<>();
    /**
     * True while the breath cloud deals its damage, so onEntityDamage does not take it for a hit.
     */
    private boolean cloudDamage;
    /**
     * Both lengths are in seconds. A value of 0 or below never blocks, because elapsed time is
     * never negative.
     */
    private int abilityCooldownSeconds;
    private int knockbackCooldownSeconds;
    
    public EnderDragonHead(RxHeadSteal plugin) {
        this.plugin = plugin;
        this.mobHeads = plugin.getMobHeads();
        loadCooldownsFromConfig();
    }
    
    private void loadCooldownsFromConfig() {
        // getInt returns 45 and 10 when the keys are absent. The ability key is spelled
        // "ENDERDRAGON", while setCooldown accepts both spellings.
        abilityCooldownSeconds = plugin.getConfig().getInt("heads.cooldowns.ENDERDRAGON", 45);
        knockbackCooldownSeconds = plugin.getConfig().getInt("ender-dragon.ability.knockback-cooldown", 10);
        System.out.println("[EnderDragonHead] Loaded cooldowns - Ability: " + abilityCooldownSeconds + "s, Knockback: " + knockbackCooldownSeconds + "s");
    }
    
    /**
     * Rereading the config replaces any values set earlier through setCooldown or
     * setKnockbackCooldown.
     */
    public void reloadCooldowns() {
        loadCooldownsFromConfig();
    }
    
    /**
     * The dark-purple display name must match isWearingEnderDragonHead exactly, or the head grants
     * nothing.
     */
    public static ItemStack createEnderDragonHeadItem() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_PURPLE + "EnderDragon Head");
        meta.setLore(Arrays.asList(
            ChatColor.GRAY + "Sneak to shoot dragon breath",
            ChatColor.GRAY + "Deals 3 hearts damage",
            ChatColor.GRAY + "Applies Wither and Blindness",
            ChatColor.GRAY + "Launches enemies like Ender Dragon",
            "",
            ChatColor.DARK_PURPLE + "Legendary Head Ability"
        ));
        head.setItemMeta(meta);
        
        System.out.println("[EnderDragonHead] Created head item with display name: " + meta.getDisplayName());
        return head;
    }
    
    /**
     * Matches "ENDER_DRAGON" or "ENDERDRAGON" in any letter case; any other type is ignored. Only
     * this class's length changes, not the one MobHeads uses.
     */
    public void setCooldown(String cooldownHeadType, int cooldownSeconds) {
        if ("ENDER_DRAGON".equalsIgnoreCase(cooldownHeadType) || "ENDERDRAGON".equalsIgnoreCase(cooldownHeadType)) {
            this.abilityCooldownSeconds = cooldownSeconds;
            System.out.println("[EnderDragonHead] Cooldown set to " + cooldownSeconds + " seconds");
        }
    }
    
    public void setKnockbackCooldown(int cooldownSeconds) {
        this.knockbackCooldownSeconds = cooldownSeconds;
        System.out.println("[EnderDragonHead] Knockback cooldown set to " + cooldownSeconds + " seconds");
    }
    
    /**
     * For example, with 45 seconds and a last use 30,000 ms ago, 30,000 < 45,000, so the ability
     * is still on cooldown. A player with no entry has never used it and is free.
     */
    private boolean isAbilityOnCooldown(UUID playerId) {
        if (abilityCooldowns.containsKey(playerId)) {
            long lastUsed = abilityCooldowns.get(playerId);
            long currentTime = System.currentTimeMillis();
            long cooldownTime = abilityCooldownSeconds * 1000L;
            
            return (currentTime - lastUsed) < cooldownTime;
        }
        return false;
    }
    
    private boolean isKnockbackOnCooldown(UUID playerId) {
        if (knockbackCooldowns.containsKey(playerId)) {
            long lastUsed = knockbackCooldowns.get(playerId);
            long currentTime = System.currentTimeMillis();
            long cooldownTime = knockbackCooldownSeconds * 1000L;
            
            return (currentTime - lastUsed) < cooldownTime;
        }
        return false;
    }
    
    private long getRemainingAbilityCooldown(UUID playerId) {
        if (abilityCooldowns.containsKey(playerId)) {
            long lastUsed = abilityCooldowns.get(playerId);
            long currentTime = System.currentTimeMillis();
            long cooldownTime = abilityCooldownSeconds * 1000L;
            long remaining = cooldownTime - (currentTime - lastUsed);
            
            // Remaining time is rounded down to whole seconds. For example, 45,000 − 30,500 =
            // 14,500 ms gives 14, so the last second shows as 0. A cooldown that has already
            // passed is clamped to 0.
            return Math.max(0, remaining / 1000);
        }
        return 0;
    }
    
    private long getRemainingKnockbackCooldown(UUID playerId) {
        if (knockbackCooldowns.containsKey(playerId)) {
            long lastUsed = knockbackCooldowns.get(playerId);
            long currentTime = System.currentTimeMillis();
            long cooldownTime = knockbackCooldownSeconds * 1000L;
            long remaining = cooldownTime - (currentTime - lastUsed);
            
            // Same rounding and clamping as the ability cooldown, using the knockback length.
            return Math.max(0, remaining / 1000);
        }
        return 0;
    }
    
    private void setAbilityCooldown(UUID playerId) {
        abilityCooldowns.put(playerId, System.currentTimeMillis());
    }
    
    private void setKnockbackCooldown(UUID playerId) {
        knockbackCooldowns.put(playerId, System.currentTimeMillis());
    }
    
    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        
        // Only pressing sneak fires the ability; releasing it does nothing.
        if (!event.isSneaking()) return;
        
        if (!isWearingEnderDragonHead(player)) return;
        
        // The two cooldowns are checked in order, this class's map first and then MobHeads. Either
        // one blocks, and a player with the bypass skips both.
        if (isAbilityOnCooldown(player.getUniqueId()) && !BasicCommands.hasCooldownBypass(player.getUniqueId())) {
            long remaining = getRemainingAbilityCooldown(player.getUniqueId());
            player.sendMessage(ChatColor.RED + "⏰ Ender Dragon ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }
        
        if (mobHeads.isOnCooldown(player.getUniqueId(), "ENDER_DRAGON") && !BasicCommands.hasCooldownBypass(player.getUniqueId())) {
            long remaining = mobHeads.getRemainingCooldown(player.getUniqueId(), "ENDER_DRAGON");
            player.sendMessage(ChatColor.RED + "⏰ Ender Dragon ability is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }
        
        // Both cooldowns are recorded even for bypass players, so they apply as soon as the bypass
        // ends.
        shootDragonBreath(player);
        setAbilityCooldown(player.getUniqueId());
        mobHeads.setPlayerCooldown(player.getUniqueId(), "ENDER_DRAGON");
        player.sendMessage(ChatColor.DARK_PURPLE + "✨ Ender Dragon ability activated!");
    }
    
    /**
     * Hits that are already cancelled give no knockback and start no cooldown.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (cloudDamage) return;
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;
        
        Player player = (Player) event.getDamager();
        LivingEntity target = (LivingEntity) event.getEntity();
        
        if (player.equals(target)) return;
        if (!isWearingEnderDragonHead(player)) return;
        
        // The hit itself is not cancelled; during the cooldown only the throw is skipped.
        if (isKnockbackOnCooldown(player.getUniqueId()) && !BasicCommands.hasCooldownBypass(player.getUniqueId())) {
            long remaining = getRemainingKnockbackCooldown(player.getUniqueId());
            player.sendMessage(ChatColor.RED + "⏰ Ender Dragon knockback is on cooldown! Please wait " + remaining + " seconds.");
            return;
        }
        
        // High-power vertical knockback like Ender Dragon
        Vector knockbackDirection = target.getLocation().subtract(player.getLocation()).toVector().normalize();
        
        // Massive upward force + horizontal push
        knockbackDirection.setY(10.0); // Extremely high upward force
        // Worked for a target 3 blocks due east on level ground: the unit vector (1,0,0) becomes
        // (1,10,0), then (5,50,0) here, then (7.5,50,0) after the horizontal boost below. Y is
        // replaced rather than added, so a height difference only shrinks the horizontal share of
        // the unit vector.
        knockbackDirection.multiply(5.0); // Base multiplier
        
        // Additional horizontal push for better effect
        knockbackDirection.setX(knockbackDirection.getX() * 1.5);
        knockbackDirection.setZ(knockbackDirection.getZ() * 1.5);
        
        target.setVelocity(knockbackDirection);
        
        // Continuous upward momentum effect
        new BukkitRunnable() {
            // Runs every tick from now on. It stops after 40 runs, or earlier if the target dies
            // or is no longer valid.
            int ticks = 0;
            final int maxTicks = 40; // Apply for 2 seconds
            
            @Override
            public void run() {
                if (ticks < maxTicks && !target.isDead() && target.isValid()) {
                    // Keep applying upward force for that "sent to the sky" effect
                    Vector currentVel = target.getVelocity();
                    // Math.max keeps a faster rise as it is, but replaces a fall or slower rise
                    // with 6.0 upward.
                    currentVel.setY(Math.max(currentVel.getY(), 6.0)); // Maintain high upward velocity
                    target.setVelocity(currentVel);
                    
                    // Particle trail as they fly up
                    target.getWorld().spawnParticle(Particle.DRAGON_BREATH,
                        target.getLocation(), 2, 0.2, 0.2, 0.2, 0.01);
                    
                    ticks++;
                } else {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        
        // Epic knockback effects
        target.getWorld().spawnParticle(Particle.EXPLOSION,
            target.getLocation(), 5, 0.5, 0.5, 0.5, 0.1);
        target.getWorld().playSound(target.getLocation(),
            Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.8f);
        target.getWorld().playSound(target.getLocation(),
            Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.2f);
        
        if (target instanceof Player) {
            target.sendMessage(ChatColor.RED + "You were thrown by Ender Dragon power!");
        }
        player.sendMessage(ChatColor.DARK_PURPLE + "Your Ender Dragon power threw " + target.getName() + "!");
        // The cooldown starts only after a successful throw. A hit blocked by the cooldown does
        // not restart it.
        setKnockbackCooldown(player.getUniqueId());
        player.sendMessage(ChatColor.YELLOW + "⏰ Ender Dragon knockback cooldown started! (" + knockbackCooldownSeconds + " seconds)");
    }
    
    /**
     * A head with no meta, or with no display name, compares as empty and never matches.
     */
    private boolean isWearingEnderDragonHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() == Material.PLAYER_HEAD) {
            if (!helmet.hasItemMeta()) return false;
            ItemMeta meta = helmet.getItemMeta();
            String displayName = meta.hasDisplayName() ? meta.getDisplayName() : "";
            // Matches the name with its colour, as textures.yml gives it; an anvil rename cannot
            // type colour codes, so renamed plain heads do not qualify.
            return displayName.equals(ChatColor.DARK_PURPLE + "EnderDragon Head");
        }
        return false;
    }
    
    private void shootDragonBreath(Player player) {
        Location eyeLoc = player.getEyeLocation();
        Vector direction = eyeLoc.getDirection().normalize();
        
        SmallFireball fireball = player.launchProjectile(SmallFireball.class);
        // The launch velocity is replaced with the normalized look direction times 1.2. Not being
        // incendiary and a yield of 0 mean the impact makes no fire or explosion.
        fireball.setVelocity(direction.multiply(1.2));
        fireball.setIsIncendiary(false);
        fireball.setYield(0.0f);
        fireball.setMetadata("dragon_ability", new FixedMetadataValue(plugin, true));
        
        // After 20 ticks the cloud centre is the fireball's location at that moment, whether or
        // not it has hit anything. The fireball is then removed.
        new BukkitRunnable() {
            @Override
            public void run() {
                Location impactLoc = fireball.getLocation();
                World world = impactLoc.getWorld();
                
                world.spawnParticle(Particle.DRAGON_BREATH, impactLoc, 80, 0.3, 0.3, 0.3, 0.02);
                world.playSound(impactLoc, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);
                
                new BukkitRunnable() {
                    int duration = 0;
                    // With a 1-tick period the cloud lasts 300 ticks, 15 seconds. Duration runs
                    // from 0 to 299, and the run after that cancels.
                    final int maxDuration = 300;
                    
                    @Override
                    public void run() {
                        if (duration >= maxDuration) {
                            cancel();
                            return;
                        }
                        
                        // The grid spans x and z from −5 to 5, so 11 × 11 = 121 points at the
                        // impact height, each spawning 2 particles every tick.
                        for (int x = -5; x <= 5; x++) {
                            for (int z = -5; z <= 5; z++) {
                                Location effectLoc = impactLoc.clone().add(x, 0, z);
                                world.spawnParticle(Particle.DRAGON_BREATH, effectLoc, 2, 0.2, 0.2, 0.2, 0.01);
                                
                                // Damage falls on durations 0, 40, …, 280, which is 8 pulses. Each
                                // point checks a box reaching 0.5 blocks sideways and 2 blocks up
                                // and down.
                                if (duration % 40 == 0) {
                                    for (Entity entity : world.getNearbyEntities(effectLoc, 0.5, 2.0, 0.5)) {
                                        // Only the caster is spared; other players and all mobs in
                                        // range are hit.
                                        if (entity instanceof LivingEntity && !entity.equals(player)) {
                                            LivingEntity target = (LivingEntity) entity;
                                            // target.damage raises a damage event at once, with
                                            // the caster as damager. The flag is set just around
                                            // the call and cleared right after, so later real hits
                                            // still throw.
                                            cloudDamage = true;
                                            target.damage(3.0, player);
                                            cloudDamage = false;
                                            target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 0));
                                            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0));
                                        }
                                    }
                                }
                            }
                        }
                        duration++;
                    }
                }.runTaskTimer(plugin, 0L, 1L);
                
                fireball.remove();
            }
        }.runTaskLater(plugin, 20L);
    }
}
