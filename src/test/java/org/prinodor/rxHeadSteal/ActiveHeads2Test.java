/*
 * Each test puts one active head on a player and fires its trigger: sneaking, attacking, taking
 * damage, right-clicking or moving. It then checks the blocks, entities, potion effects and chat
 * that follow. Time runs through server.tick, so effects with a duration are checked just after
 * they should end. Most tests end with assertRefused, firing the same trigger again at once and
 * expecting that head's cooldown message. The helpers at the top read blocks, spawn mobs, gather
 * entities by class and read the last message without colours.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Silverfish;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Wolf;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;
import standin.WorldImpl;

/** Issue 11, rows OPERATOR to Zombie Villager: each head's trigger as a player meets it, and its cooldown. */
class ActiveHeads2Test extends ServerTest {

    private WorldImpl world() {
        return server.defaultWorld();
    }

    /**
     * Reads the block type at whole coordinates in the default world.
     */
    private Material at(int x, int y, int z) {
        return world().getBlockAt(x, y, z).getType();
    }

    /**
     * Spawns at height 64, the level the players stand on. The cast means only living entity types
     * may be passed.
     */
    private LivingEntity mob(EntityType type, double x, double z) {
        return (LivingEntity) server.spawn(type, new Location(world(), x, 64, z));
    }

    /**
     * A snapshot of the world's entities of one class at the moment of the call.
     */
    private <T extends Entity> List<T> all(Class<T> kind) {
        return world().getEntities().stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /**
     * The newest message, colour codes stripped; it fails if the player has none.
     */
    private static String last(PlayerImpl p) {
        return ChatColor.stripColor(p.messages().get(p.messages().size() - 1));
    }

    /** Lets go of sneak and sneaks again. */
    private static void resneak(PlayerImpl p) {
        // Releasing first makes the next sneak a fresh press, which the heads act on.
        p.sneak(false);
        p.sneak(true);
    }

    /** A second trigger at once is refused with the head's cooldown message. */
    private static void assertRefused(PlayerImpl p, Runnable trigger, String message) {
        // Only messages sent during the trigger are searched. They are joined, stripped of colour
        // and matched by contains, so extra text around the expected message is allowed.
        int before = p.messages().size();
        trigger.run();
        String said = ChatColor.stripColor(String.join("\n", p.messages().subList(before, p.messages().size())));
        assertTrue(said.contains(message), said);
    }

    @Test
    void operatorPanelButtonsDoWhatTheySay() {
        // Slots used below: 10 sets time 1000, 11 sets 13000, 13 starts thunder, 12 leaves rain
        // without thunder and 14 clears the weather.
        PlayerImpl steve = wearing("Steve", "OPERATOR");
        PlayerImpl alex = join("Alex");
        steve.sneak(true);
        assertTrue(steve.getOpenInventory().getTitle().endsWith("OPERATOR CONTROL PANEL"));
        steve.click(10);
        assertEquals(1000, world().getTime());
        steve.click(11);
        assertEquals(13000, world().getTime());
        steve.click(13);
        assertTrue(world().hasStorm() && world().isThundering());
        steve.click(12);
        assertTrue(world().hasStorm() && !world().isThundering());
        steve.click(14);
        assertFalse(world().hasStorm() || world().isThundering());
        steve.click(21); // Freeze Players: Steve in slot 10, Alex in 11
        steve.click(11);
        // Amplifier 255 is the level the freeze uses.
        assertEquals(255, alex.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        steve.click(49);
        steve.click(22); // Glow Players
        steve.click(11);
        assertTrue(alex.isGlowing());
        steve.click(49);
        steve.click(28); // Water Tsunami
        // Water one block above the ground, ten blocks along z from where Steve stands.
        assertEquals(Material.WATER, at(0, 65, 10));
        assertTrue(steve.chat().contains("Water tsunami created!"));
    }

    @Test
    void parrotFliesThirtySecondsInvisibleTen() {
        PlayerImpl steve = wearing("Steve", "PARROT");
        steve.sneak(true);
        assertTrue(steve.isFlying() && steve.getAllowFlight());
        assertEquals(200, steve.getPotionEffect(PotionEffectType.INVISIBILITY).getDuration());
        assertRefused(steve, () -> resneak(steve), "Parrot ability is on cooldown!");
        server.tick(200);
        assertNull(steve.getPotionEffect(PotionEffectType.INVISIBILITY));
        assertTrue(steve.isFlying());
        server.tick(400);
        assertFalse(steve.isFlying() || steve.getAllowFlight());
        PlayerImpl alex = join("Alex");
        alex.setAllowFlight(true); // flight from another source, such as the Bee head
        // A held-item event for a player without the head must not take away flight the parrot
        // head never granted.
        server.callEvent(new PlayerItemHeldEvent(alex));
        assertTrue(alex.getAllowFlight());
    }

    @Test
    void pigDigsAFiveCubedHoleBelow() {
        PlayerImpl steve = wearing("Steve", "PIG");
        steve.sneak(true);
        assertTrue(steve.chat().contains("Created a 5x5x5 hole below you!"));
        server.tick(2);
        assertEquals(Material.AIR, at(0, 63, 0));
        assertEquals(Material.AIR, at(-2, 61, 2));
        assertEquals(Material.STONE, at(0, 60, 0));
        assertEquals(Material.GRASS_BLOCK, at(3, 63, 0));
        assertRefused(steve, () -> resneak(steve), "Pig ability is on cooldown!");
    }

    @Test
    void piglinBartersOneGoldIngot() {
        PlayerImpl steve = wearing("Steve", "PIGLIN");
        steve.getInventory().setItem(0, new ItemStack(Material.GOLD_INGOT, 2));
        steve.sneak(true);
        // One of the two ingots is spent, and the reward goes to slot 1 because slot 0 still holds
        // the other one.
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        ItemStack reward = steve.getInventory().getItem(1);
        assertNotNull(reward);
        // The material name is lower-cased with spaces, e.g. ENDER_PEARL becomes "ender pearl".
        assertTrue(steve.chat().contains("You traded your gold for "
                + reward.getType().name().replace('_', ' ').toLowerCase()), steve.chat());
    }

    @Test
    void polarBearIceTrapsTheFirstEntityHit() {
        PlayerImpl steve = wearing("Steve", "POLAR_BEAR");
        PlayerImpl alex = join("Alex");
        // Alex stands three blocks ahead along z.
        alex.move(new Location(world(), 0.5, 64, 3.5));
        steve.sneak(true);
        assertRefused(steve, () -> resneak(steve), "Polar Bear ability is on cooldown!");
        server.tick(10);
        assertTrue(alex.chat().contains("You've been trapped in ice for 6 seconds!"), alex.chat());
        assertEquals(Material.ICE, at(0, 64, 3));
        assertEquals(Material.ICE, at(1, 66, 4));
        // 120 ticks, the six seconds of the trap, after which the ice is gone.
        server.tick(120);
        assertEquals(Material.AIR, at(0, 64, 3));

        PlayerImpl bob = wearing("Bob", "POLAR_BEAR");
        bob.teleport(new Location(world(), 20.5, 64, 0.5, 180, 0)); // nothing to hit that way
        // Bob faces -z with nothing in reach, so every block along his line stays air.
        bob.sneak(true);
        server.tick(100);
        for (int z = -20; z < 0; z++) {
            assertEquals(Material.AIR, at(20, 64, z), "a miss leaves no ice where it lands");
        }
    }

    @Test
    void pufferfishHitPoisonsFifteenSeconds() {
        PlayerImpl steve = wearing("Steve", "PUFFERFISH");
        LivingEntity zombie = mob(EntityType.ZOMBIE, 1.5, 0.5);
        // A hit that another plug-in cancelled.
        protectedHit(steve, zombie);
        assertNull(zombie.getPotionEffect(PotionEffectType.POISON), "a hit another plug-in cancelled poisons no one");
        steve.attack(zombie);
        // 300 ticks is 15 s; amplifier 0 is Poison I.
        assertEquals(300, zombie.getPotionEffect(PotionEffectType.POISON).getDuration());
        assertEquals(0, zombie.getPotionEffect(PotionEffectType.POISON).getAmplifier());
        assertTrue(steve.chat().contains("You poisoned ZOMBIE for 15 seconds!"));
        assertRefused(steve, () -> steve.attack(zombie), "Pufferfish head ability is on cooldown!");
        world().getBlockAt(0, 64, 0).setType(Material.WATER);
        steve.moveBy(0, 0, 1); // out of the water he stood in
        // Water Breathing comes from the move that starts in water, and the next move, all on
        // land, removes it.
        assertEquals(999999, steve.getPotionEffect(PotionEffectType.WATER_BREATHING).getDuration());
        steve.moveBy(0, 0, 1);
        assertNull(steve.getPotionEffect(PotionEffectType.WATER_BREATHING));
        steve.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, 3600, 0));
        steve.moveBy(0, 0, 1);
        // A potion's own Water Breathing is left alone on land.
        assertNotNull(steve.getPotionEffect(PotionEffectType.WATER_BREATHING), "his own potion, on land");
    }

    @Test
    void ravagerThrowsLivingEntitiesWithinTwelve() {
        PlayerImpl steve = wearing("Steve", "RAVAGER");
        PlayerImpl alex = join("Alex");
        // Alex is 5 blocks away and the near zombie 10, so both are inside the 12-block radius.
        // The far zombie at 14 is outside it.
        alex.move(new Location(world(), 5.5, 64, 0.5));
        LivingEntity zombie = mob(EntityType.ZOMBIE, 0.5, 10.5);
        LivingEntity far = mob(EntityType.ZOMBIE, 0.5, 14.5);
        steve.sneak(true);
        assertTrue(steve.chat().contains("You threw 2 entities!"), steve.chat());
        assertTrue(alex.chat().contains("Steve's Ravager Head launched you!"));
        server.tick();
        assertEquals(2.0, zombie.getVelocity().getY(), 1e-9);
        // The zombie, ten blocks along +z, is thrown up by 2.0 and away by 4.5.
        assertEquals(4.5, zombie.getVelocity().getZ(), 1e-9);
        assertEquals(2.0, alex.getVelocity().getY(), 1e-9);
        assertEquals(0, far.getVelocity().length(), 1e-9);
        assertRefused(steve, () -> resneak(steve), "Ravager throw ability is on cooldown!");
    }

    @Test
    void sheepWoolRingForTenSeconds() {
        PlayerImpl steve = wearing("Steve", "SHEEP");
        steve.sneak(true);
        assertTrue(steve.chat().contains("Wool Shield activated!"));
        // Wool ring of radius 3 from height 64 to 66, with Steve's own block left empty.
        assertEquals(Material.WHITE_WOOL, at(3, 64, 0));
        assertEquals(Material.WHITE_WOOL, at(-1, 66, -3));
        assertEquals(Material.AIR, at(0, 64, 0));
        assertRefused(steve, () -> resneak(steve), "Wool Shield is on cooldown!");
        // 200 ticks, the ten seconds of the shield, after which the ring and its message are gone.
        server.tick(200);
        assertEquals(Material.AIR, at(3, 64, 0));
        assertEquals(Material.AIR, at(-1, 66, -3));
        assertTrue(steve.chat().contains("Wool Shield has expired!"));
    }

    @Test
    void shulkerBulletsAtTheNearestPlayerThenReload() {
        PlayerImpl steve = wearing("Steve", "SHULKER");
        PlayerImpl alex = join("Alex");
        // Alex, ten blocks ahead, is the nearest player.
        alex.move(new Location(world(), 0.5, 64, 10.5));
        steve.sneak(true);
        assertTrue(steve.chat().contains("Targeting Alex!"));
        assertTrue(last(steve).contains("Shulker bullet fired! 4 bullets remaining."));
        server.tick(5);
        assertNotNull(alex.getPotionEffect(PotionEffectType.LEVITATION));
        assertTrue(alex.chat().contains("You've been hit by a shulker bullet!"));
        assertTrue(steve.chat().contains("Your shulker bullet hit Alex!"));
        // The magazine holds five: the first shot leaves 4, four more leave 0, the sixth reports
        // the reload and the seventh is refused.
        for (int i = 0; i < 4; i++) {
            resneak(steve);
        }
        assertTrue(last(steve).contains("0 bullets remaining."));
        resneak(steve);
        assertTrue(last(steve).contains("Shulker bullet magazine empty! Reloading..."));
        assertRefused(steve, () -> resneak(steve), "Shulker bullet is on cooldown!");
    }

    @Test
    void silverfishSwarmOfFiveTargetsTheEnemy() {
        PlayerImpl steve = wearing("Steve", "SILVERFISH");
        LivingEntity zombie = mob(EntityType.ZOMBIE, 4.5, 0.5);
        steve.sneak(true);
        List<Silverfish> swarm = all(Silverfish.class);
        // Five silverfish, each aimed at the zombie four blocks away.
        assertEquals(5, swarm.size());
        swarm.forEach(s -> assertEquals(zombie, s.getTarget()));
        assertTrue(steve.chat().contains("You summoned a silverfish swarm!"));
        assertRefused(steve, () -> resneak(steve), "Silverfish swarm is on cooldown!");
    }

    @Test
    void skeletonFiresTwentyFiveArrows() {
        PlayerImpl steve = wearing("Steve", "SKELETON");
        steve.sneak(true);
        List<Arrow> arrows = all(Arrow.class);
        assertEquals(25, arrows.size());
        // All 25 arrows count Steve as their shooter.
        arrows.forEach(a -> assertEquals(steve, a.getShooter()));
        assertTrue(last(steve).contains("Skeleton arrows fired! Cooldown started."));
        assertRefused(steve, () -> resneak(steve), "Skeleton ability is on cooldown!");
    }

    @Test
    void snifferSniffsARandomItemFromABlock() {
        PlayerImpl steve = wearing("Steve", "SNIFFER");
        // Sneak first, then right-click the ground block at (2, 63, 2); the find lands in slot 0.
        steve.sneak(true);
        steve.rightClickBlock(world().getBlockAt(2, 63, 2));
        ItemStack found = steve.getInventory().getItem(0);
        assertNotNull(found);
        assertTrue(last(steve).contains("SNIFF! You sniffed out a "
                + found.getType().name().replace('_', ' ').toLowerCase()), last(steve));
        assertRefused(steve, () -> steve.rightClickBlock(world().getBlockAt(2, 63, 2)),
                "Sniffer ability is on cooldown!");
    }

    @Test
    void squidInkBlindsAndSlowsWithinThree() {
        PlayerImpl steve = wearing("Steve", "SQUID");
        // The near zombie is 2 blocks away, within the cloud's reach of 3; the far one is 6 blocks
        // away.
        LivingEntity near = mob(EntityType.ZOMBIE, 2.5, 0.5);
        LivingEntity far = mob(EntityType.ZOMBIE, 6.5, 0.5);
        steve.sneak(true);
        steve.rightClickAir();
        assertTrue(last(steve).contains("Ink Cloud created!"));
        server.tick();
        assertNotNull(near.getPotionEffect(PotionEffectType.BLINDNESS));
        // Amplifier 1 is Slowness II; Steve himself stays unblinded.
        assertEquals(1, near.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertTrue(far.getActivePotionEffects().isEmpty());
        assertNull(steve.getPotionEffect(PotionEffectType.BLINDNESS));
        assertRefused(steve, steve::rightClickAir, "Ink Cloud is on cooldown!");
    }

    @Test
    void vexPhasesThroughAWallAhead() {
        PlayerImpl steve = wearing("Steve", "VEX");
        steve.sneak(true);
        // With open ground ahead, the first try finds no wall.
        assertTrue(last(steve).contains("No wall detected nearby to phase through!"));
        // A wall two blocks high at z 2, covering feet and head height.
        world().getBlockAt(0, 64, 2).setType(Material.STONE);
        world().getBlockAt(0, 65, 2).setType(Material.STONE);
        resneak(steve);
        assertTrue(last(steve).contains("You phased through the wall!"));
        assertEquals(at(0.5, 64, 3.5), steve.getLocation(), "the centre of the checked block behind the wall");
        // Invisibility lasts 60 ticks.
        assertEquals(60, steve.getPotionEffect(PotionEffectType.INVISIBILITY).getDuration());
        assertRefused(steve, () -> resneak(steve), "This head ability is on cooldown!");
        steve.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 3600, 0)); // drinks a potion
        // Ending the 60-tick phase must not strip invisibility from the potion.
        server.tick(60);
        assertNotNull(steve.getPotionEffect(PotionEffectType.INVISIBILITY));

        PlayerImpl alex = wearing("Alex", "VEX");
        alex.teleport(at(5.5, 64, 0.5));
        alex.look(0, -10); // a little upwards: the samples lie between block heights
        world().getBlockAt(5, 64, 2).setType(Material.STONE);
        alex.sneak(true);
        // Alex keeps his yaw and pitch and lands at y 64, on the floor of the block behind the
        // one-high wall.
        assertEquals(new Location(world(), 5.5, 64, 3.5, 0, -10), alex.getLocation(), "on the floor of the checked block");
    }

    @Test
    void villagerGuardTargetsTheAttacker() {
        PlayerImpl steve = wearing("Steve", "VILLAGER");
        LivingEntity zombie = mob(EntityType.ZOMBIE, 1.5, 0.5);
        // Being hit by the zombie is the trigger.
        steve.damage(1, zombie);
        assertTrue(steve.chat().contains("A Villager Guard has been summoned to protect you!"));
        List<IronGolem> golems = all(IronGolem.class);
        assertEquals(1, golems.size());
        // A single golem, aimed at the attacker.
        assertEquals(zombie, golems.get(0).getTarget());
        assertTrue(zombie.getHealth() < 20);
        assertRefused(steve, () -> steve.damage(1, zombie), "Villager ability is on cooldown!");
        // The refused trigger spawns no second golem.
        assertEquals(1, all(IronGolem.class).size());
    }

    @Test
    void wardenSonicBeamHurtsAndDebuffsInLine() {
        PlayerImpl steve = wearing("Steve", "WARDEN");
        LivingEntity ahead = mob(EntityType.ZOMBIE, 0.5, 8.5);
        // 2000 health lets the beam's damage be seen without killing the target.
        ahead.setMaxHealth(2000);
        ahead.setHealth(2000);
        LivingEntity aside = mob(EntityType.ZOMBIE, 8.5, 0.5);
        steve.sneak(true);
        assertTrue(last(steve).contains("You unleashed a devastating sonic boom!"));
        server.tick(20);
        assertTrue(ahead.getHealth() < 2000);
        assertNotNull(ahead.getPotionEffect(PotionEffectType.BLINDNESS));
        assertNotNull(ahead.getPotionEffect(PotionEffectType.NAUSEA));
        // The zombie off to the side at x 8.5 is outside the beam and keeps its full 20 health;
        // Steve is unhurt too.
        assertEquals(20, aside.getHealth());
        assertEquals(20, steve.getHealth());
        assertRefused(steve, () -> resneak(steve), "Warden Head ability is on cooldown!");
    }

    @Test
    void witchThrowsNegativePotionsWhileSneaking() {
        PlayerImpl steve = wearing("Steve", "WITCH");
        LivingEntity zombie = mob(EntityType.ZOMBIE, 0.5, 8.5);
        steve.sneak(true);
        // Twenty ticks in, the zombie has already been hit by a potion.
        server.tick(20);
        assertFalse(zombie.getActivePotionEffects().isEmpty());
        assertFalse(steve.chat().contains("Potion Chaos ended!"));
        // The chaos ends by 310 ticks in total and not before 20.
        server.tick(290);
        assertTrue(last(steve).contains("Potion Chaos ended!"));
        assertRefused(steve, () -> resneak(steve), "Potion Chaos is on cooldown!");
    }

    @Test
    void witherFloatsTwoSkullsAndFiresFiveChargedShots() {
        PlayerImpl steve = wearing("Steve", "WITHER");
        // Wearing the head alone spawns two armor stands with skulls, before any sneak.
        List<ArmorStand> skulls = all(ArmorStand.class);
        assertEquals(2, skulls.size());
        skulls.forEach(s -> assertEquals(Material.WITHER_SKELETON_SKULL, s.getEquipment().getHelmet().getType()));
        // Stone at (0, 65, 12) gives the shots something to hit.
        world().getBlockAt(0, 65, 12).setType(Material.STONE);
        steve.sneak(true);
        WitherSkull shot = all(WitherSkull.class).get(0);
        assertTrue(shot.isCharged());
        assertEquals(steve, shot.getShooter());
        assertTrue(steve.actionBars().get(steve.actionBars().size() - 1).contains("Shots left: 4"));
        server.tick(2);
        resneak(steve);
        server.tick(2);
        // Two ticks after the second shot, the first shot has hit the stone.
        assertTrue(shot.isDead());
        assertEquals(skulls, all(ArmorStand.class), "the invulnerable skulls outlast the impacts next to them");
        for (int i = 0; i < 3; i++) {
            resneak(steve);
        }
        // After five shots in all, three skull projectiles remain and both armor stands are gone.
        assertEquals(3, all(WitherSkull.class).size());
        assertTrue(steve.actionBars().stream().anyMatch(a -> a.contains("Shots left: 0")));
        assertTrue(all(ArmorStand.class).isEmpty());
        // Refused: the skulls are gone during the cooldown, so the action bar says so (not the MobHeads message)
        resneak(steve);
        assertTrue(steve.actionBars().get(steve.actionBars().size() - 1).contains("Ability not ready!"));
        assertEquals(3, all(WitherSkull.class).size());
    }

    @Test
    void wolfSummonsFiveTamedWolvesUntilTheHeadComesOff() {
        PlayerImpl steve = wearing("Steve", "WOLF");
        steve.sneak(true);
        List<Wolf> wolves = all(Wolf.class);
        assertEquals(5, wolves.size());
        // Five wolves, each tamed and owned by Steve.
        wolves.forEach(w -> assertTrue(w.isTamed() && w.getOwner() == steve));
        assertTrue(last(steve).contains("You have summoned 5 loyal wolves!"));
        assertRefused(steve, () -> resneak(steve), "Wolf summoning ability is on cooldown!");
        steve.takeOffHelmet();
        // One tick after the helmet comes off, the wolves are removed and Steve is told.
        server.tick();
        assertTrue(all(Wolf.class).isEmpty());
        assertTrue(last(steve).contains("Your wolves have disappeared!"));
    }

    @Test
    void zombieVillagerConvertedWhileSneakingAndMoving() {
        PlayerImpl steve = wearing("Steve", "ZOMBIE_VILLAGER");
        Entity zombieVillager = server.spawn(EntityType.ZOMBIE_VILLAGER, new Location(world(), 10.5, 64, 0.5));
        steve.sneak(true);
        // A small step while sneaking converts the zombie villager ten blocks away.
        steve.moveBy(0, 0, 0.2);
        assertTrue(zombieVillager.isDead());
        List<Villager> villagers = all(Villager.class);
        assertEquals(1, villagers.size());
        // The new villager takes the zombie villager's place at x 10.5.
        assertEquals(10.5, villagers.get(0).getLocation().getX(), 1e-9);
        assertTrue(last(steve).contains("You converted a Zombie Villager to a normal Villager!"));
        assertRefused(steve, () -> steve.moveBy(0, 0, 0.2), "Zombie Villager conversion is on cooldown!");
        int said = steve.messages().size();
        // A further move during the cooldown sends nothing more.
        steve.moveBy(0, 0, 0.2);
        assertEquals(said, steve.messages().size(), "one cooldown message, not one per move");
    }
}
