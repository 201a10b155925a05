/*
 * Checks the passive heads' effects on their wearer through the events that drive them: moves,
 * server ticks, sneaks, hits, fall damage, deaths and quits. A test typically puts a head on with
 * wearing and triggers the head's move, timer or event path. It then takes the head off and checks
 * that the head's effects end while potions the player gave himself remain. Small helpers read
 * effect amplifiers, assert groups of effects and fire a fall-damage event to see whether a
 * handler cancels it.
 */
package org.prinodor.rxHeadSteal;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Trident;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.prinodor.rxHeadSteal.heads.headsability.FrogHead;
import org.prinodor.rxHeadSteal.heads.headsability.PandaHead;
import standin.PlayerImpl;

/** The passive heads of issue 10: each acts while worn, from its start as a player meets it. */
class PassiveHeadsTest extends ServerTest {

    /**
     * The tick lets the heads' re-check notice the empty helmet slot and strip what the head gave.
     */
    private void takeOff(PlayerImpl p) {
        p.takeOffHelmet();
        server.tick();
    }

    /** The amplifier of an active effect, or -1 when the player does not have it. */
    private static int level(PlayerImpl p, PotionEffectType type) {
        PotionEffect e = p.getPotionEffect(type);
        // Returning -1 for a missing effect keeps it apart from amplifier 0, which is an effect
        // present at its first level.
        return e == null ? -1 : e.getAmplifier();
    }

    private static void assertHas(PlayerImpl p, boolean has, PotionEffectType... types) {
        for (PotionEffectType t : types) {
            // The message names the failing type and lists every active effect, so a failure shows
            // what the player actually had.
            assertEquals(has, p.hasPotionEffect(t), t + " in " + p.getActivePotionEffects());
        }
    }

    /** Fall damage as the server fires it; true when a handler cancelled it. */
    private boolean fallCancelled(PlayerImpl p) {
        // The amount of 6 is arbitrary; the tests only look at whether the event ends up
        // cancelled.
        EntityDamageEvent fall = new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, 6);
        server.callEvent(fall);
        return fall.isCancelled();
    }

    /** Regeneration is renewed only once it runs out (so it reaches its healing tick); potions stay once off. */
    @Test
    void axolotlMoveGivesRegenerationAndWaterBreathing() {
        PlayerImpl p = wearing("Steve", "AXOLOTL");
        p.moveBy(0, 0, 1);
        assertHas(p, true, REGENERATION, WATER_BREATHING);
        // Ten ticks later a second move must not reset the running effect: 50 left means the
        // 60-tick Regeneration from the first move was kept.
        server.tick(10);
        p.moveBy(0, 0, 1);
        assertEquals(50, p.getPotionEffect(REGENERATION).getDuration());
        takeOff(p);
        p.moveBy(0, 0, 1);
        assertHas(p, false, REGENERATION, WATER_BREATHING);
        // A potion the player adds after removing the head must survive his next move.
        p.addPotionEffect(new PotionEffect(WATER_BREATHING, 3600, 0));
        p.moveBy(0, 0, 1);
        assertHas(p, true, WATER_BREATHING);
    }

    /** In water under a block the wearer is lifted towards the surface; the block stays. */
    @Test
    void axolotlLiftsTheWearerInWater() {
        server.defaultWorld().getBlockAt(0, 64, 0).setType(Material.WATER);
        server.defaultWorld().getBlockAt(0, 65, 0).setType(Material.STONE);
        PlayerImpl p = wearing("Steve", "AXOLOTL");
        p.moveBy(0, 0, 0.2);
        assertEquals(Material.STONE, server.defaultWorld().getBlockAt(0, 65, 0).getType());
        // The lift shows as a vertical velocity of exactly 0.1 after a small move inside the water
        // block at y 64.
        assertEquals(0.1, p.getVelocity().getY(), 1e-9);
    }

    @Test
    void chickenTimerGivesSlowFallingAndCancelsFallDamage() {
        PlayerImpl p = wearing("Steve", "CHICKEN");
        // The timer-based heads are given 20 ticks here so their repeating task runs before the
        // check.
        server.tick(20);
        assertHas(p, true, SLOW_FALLING);
        assertTrue(fallCancelled(p));
        takeOff(p);
        server.tick(20);
        assertHas(p, false, SLOW_FALLING);
        assertFalse(fallCancelled(p));
        // Slow Falling the player adds himself while the head is off must outlast the next timer
        // run.
        p.addPotionEffect(new PotionEffect(SLOW_FALLING, 1800, 0));
        server.tick(20);
        assertHas(p, true, SLOW_FALLING);
    }

    @Test
    void cowShieldRemovesNegativeEffectsAndSneakRemovesAll() {
        PlayerImpl p = wearing("Steve", "COW");
        p.addPotionEffect(new PotionEffect(POISON, 2000, 0));
        p.addPotionEffect(new PotionEffect(STRENGTH, 2000, 0));
        // After 599 ticks the poison is still there; the 600th tick fires the shield, which
        // removes the negative poison but keeps the positive strength.
        server.tick(599);
        assertHas(p, true, POISON);
        server.tick();
        assertTrue(p.chat().contains("Milk Shield removed negative effects!"), p.chat());
        assertHas(p, false, POISON);
        assertHas(p, true, STRENGTH);
        // Sneaking with the cow head clears every effect, positive ones included, so the active
        // list becomes empty.
        p.sneak(true);
        assertTrue(p.chat().contains("Milk cleanse removed all effects!"), p.chat());
        assertEquals(List.of(), List.copyOf(p.getActivePotionEffects()));
        PlayerImpl q = wearing("Alex", "COW");
        // A wearer with no effects at all gets a notice instead of a cleanse.
        q.sneak(true);
        assertTrue(q.chat().contains("No effects to remove!"), q.chat());
    }

    /**
     * Standing in water, the head's own re-check after the helmet click gives all three; a move in water renews
     * them; out of water all three go. A player without the head keeps his own Dolphin's Grace.
     */
    @Test
    void dolphinInWaterGivesBreathingRegenerationAndGrace() {
        server.defaultWorld().getBlockAt(0, 64, 0).setType(Material.WATER);
        server.defaultWorld().getBlockAt(0, 64, 1).setType(Material.WATER);
        PlayerImpl p = wearing("Steve", "DOLPHIN");
        assertHas(p, true, WATER_BREATHING, REGENERATION, DOLPHINS_GRACE);
        p.moveBy(0, 0, 1);
        // A move within water renews Dolphin's Grace to 60 ticks.
        assertEquals(60, p.getPotionEffect(DOLPHINS_GRACE).getDuration());
        assertHas(p, true, WATER_BREATHING, REGENERATION);
        p.moveBy(0, 0, 1);
        // Two more moves carry the player beyond the two water blocks at z 0 and z 1, onto dry
        // ground.
        p.moveBy(0, 0, 1);
        assertHas(p, false, WATER_BREATHING, REGENERATION, DOLPHINS_GRACE);
        PlayerImpl q = join("Alex");
        q.addPotionEffect(new PotionEffect(DOLPHINS_GRACE, 600, 0));
        // A player without the head moving on land must not lose Dolphin's Grace from another
        // source.
        q.moveBy(0, 0, 1);
        assertHas(q, true, DOLPHINS_GRACE);
    }

    @Test
    void drownedPutOnGivesTridentAndEffectsAndGivesTheSlotBack() {
        PlayerImpl p = join("Steve");
        // The bow in slot 0 is what the trident displaces, and it must return when the head comes
        // off.
        p.getInventory().setItem(0, new ItemStack(Material.BOW));
        p.wear(head("DROWNED"));
        server.tick();
        ItemStack trident = p.getInventory().getItem(0);
        assertEquals(Material.TRIDENT, trident.getType());
        assertEquals("Drowned Trident", ChatColor.stripColor(trident.getItemMeta().getDisplayName()));
        // Levels are read from the item meta: Channeling 1 and Loyalty 3.
        assertEquals(1, trident.getItemMeta().getEnchantLevel(Enchantment.CHANNELING));
        assertEquals(3, trident.getItemMeta().getEnchantLevel(Enchantment.LOYALTY));
        assertHas(p, true, WATER_BREATHING, NIGHT_VISION);
        takeOff(p);
        assertEquals(Material.BOW, p.getInventory().getItem(0).getType());
        assertHas(p, false, WATER_BREATHING, NIGHT_VISION);
    }

    /**
     * The trident comes back from whatever slot it was moved to, another wearer's thrown one stays, and at death
     * the saved item drops instead of the trident.
     */
    @Test
    void drownedTakesItsTridentBackFromAnySlotAndAtDeath() {
        // Another wearer throws his trident first, so that entity exists when the second player's
        // head comes off.
        PlayerImpl other = wearing("Alex", "DROWNED");
        Trident thrown = other.launchProjectile(Trident.class, new Vector());
        thrown.setItem(other.getInventory().getItem(0));
        PlayerImpl p = join("Steve");
        p.getInventory().setItem(0, new ItemStack(Material.BOW));
        p.wear(head("DROWNED"));
        server.tick();
        // The trident is moved from slot 0 to slot 5, so removal has to find it anywhere; the bow
        // then returns to slot 5, where the trident was.
        p.getInventory().setItem(5, p.getInventory().getItem(0));
        p.getInventory().setItem(0, null);
        takeOff(p);
        assertEquals(Material.BOW, p.getInventory().getItem(5).getType());
        // Only the remover's own trident is taken back, and the other wearer's thrown entity stays
        // alive.
        assertFalse(thrown.isDead(), "Alex's trident");
        p.getInventory().setItem(0, new ItemStack(Material.STONE));
        p.wear(head("DROWNED"));
        server.tick();
        // 100 damage kills the player, so the world's item drops show the saved stone in place of
        // the trident.
        p.damage(100);
        List<Material> drops = server.defaultWorld().getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack().getType()).toList();
        assertTrue(drops.contains(Material.STONE) && !drops.contains(Material.TRIDENT), drops.toString());
    }

    @Test
    void frogTimerGivesJumpBoostAndCancelsFallDamage() {
        PlayerImpl p = wearing("Steve", "FROG");
        server.tick(20);
        // Amplifier 14 is Jump Boost XV.
        assertEquals(14, level(p, JUMP_BOOST));
        assertTrue(fallCancelled(p));
        takeOff(p);
        server.tick(20);
        assertEquals(-1, level(p, JUMP_BOOST));
        assertFalse(fallCancelled(p));

        assertTrue(fallCancelled(wearing("Alex", FrogHead.createFrogHeadItem())), "the head createFrogHeadItem makes");
        // The item from createFrogHeadItem counts as the frog head, but a plain head with the same
        // typed name does not, so recognition does not rest on the display name alone.
        PlayerImpl renamed = wearing("Bob", renamed("Frog Head"));
        server.tick(20);
        assertEquals(-1, level(renamed, JUMP_BOOST), "a plain head renamed in an anvil");
    }

    @Test
    void glowSquidGivesEffectsAndMakesPlayersWithin50Glow() {
        PlayerImpl near = join("Alex");
        PlayerImpl far = join("Bob");
        // The first joining player stands 30 blocks away and the second 60, one on each side of
        // the 50-block glow radius.
        near.teleport(near.getLocation().add(30, 0, 0));
        far.teleport(far.getLocation().add(60, 0, 0));
        PlayerImpl p = wearing("Steve", "GLOW_SQUID");
        assertTrue(p.chat().contains("Glow Squid Head equipped!"), p.chat());
        p.moveBy(0, 0, 1);
        assertHas(p, true, REGENERATION, WATER_BREATHING);
        // One tick lets the glow task mark players in range; the far one stays unlit.
        server.tick();
        assertTrue(near.isGlowing());
        assertHas(near, true, GLOWING);
        assertFalse(far.isGlowing());
        takeOff(p);
        assertFalse(near.isGlowing());
        assertHas(p, false, REGENERATION, WATER_BREATHING);
        p.wear(head("GLOW_SQUID"));
        // Two ticks after the head is back on, the nearby player glows again.
        server.tick(2);
        assertTrue(near.isGlowing());
        p.quit();
        server.tick(20);
        // After the wearer quits, the glow he caused must be gone within 20 ticks.
        assertFalse(near.isGlowing(), "no glow around a wearer who quit");
    }

    @Test
    void horseTimerGivesSpeedTwo() {
        PlayerImpl p = wearing("Steve", "HORSE");
        server.tick(20);
        // Amplifier 1 is Speed II.
        assertEquals(1, level(p, SPEED));
        takeOff(p);
        server.tick(20);
        assertEquals(-1, level(p, SPEED));
        // The player's own Speed II potion must survive the timer once the head is off.
        p.addPotionEffect(new PotionEffect(SPEED, 1800, 1));
        server.tick(20);
        assertEquals(1, level(p, SPEED));
    }

    @Test
    void pandaGivesSlownessRegenerationAndSpeedWithBamboo() {
        PlayerImpl p = wearing("Steve", "PANDA");
        // Slowness and Regeneration at level 0 come from wearing alone, before any move.
        assertEquals(0, level(p, SLOWNESS));
        assertEquals(0, level(p, REGENERATION));
        p.getInventory().setItem(0, new ItemStack(Material.BAMBOO));
        p.moveBy(0, 0, 1);
        // Bamboo in slot 0 plus a move adds Speed II; sneaking then removes it on the next move.
        assertEquals(1, level(p, SPEED));
        p.sneak(true);
        p.moveBy(0, 0, 1);
        assertEquals(-1, level(p, SPEED));
        p.getInventory().setItem(0, null);
        p.addPotionEffect(new PotionEffect(SPEED, 1800, 0));
        p.sneak(false);
        assertEquals(0, level(p, SPEED), "his own Speed potion, without bamboo");
        takeOff(p);
        assertHas(p, false, SLOWNESS, REGENERATION);

        assertHas(wearing("Alex", PandaHead.createPandaHeadItem()), true, SLOWNESS, REGENERATION);
        // The factory item gives the effects, while a plain head renamed to the same text gives
        // none.
        assertHas(wearing("Bob", renamed("Panda Head")), false, SLOWNESS, REGENERATION);
    }

    /** A player who never wore a head keeps his own potions through the heads' checks and his quit. */
    @Test
    void playerWithoutAHeadKeepsHisOwnEffectsOnQuit() {
        PlayerImpl p = join("Alex");
        // These are effects the heads give, so any tick check or quit handler that strips them
        // from a non-wearer fails this test.
        PotionEffectType[] own = {FIRE_RESISTANCE, SLOWNESS, REGENERATION, SPEED, WATER_BREATHING, NIGHT_VISION, STRENGTH, HUNGER};
        for (PotionEffectType t : own) {
            p.addPotionEffect(new PotionEffect(t, 3600, 0));
        }
        server.tick(20);
        p.quit();
        assertHas(p, true, own);
    }

    @Test
    void rabbitTimerGivesJumpBoostThreeAndSpeedOne() {
        PlayerImpl p = wearing("Steve", "RABBIT");
        server.tick(20);
        // Amplifier 2 is Jump Boost III, and 0 is Speed I.
        assertEquals(2, level(p, JUMP_BOOST));
        assertEquals(0, level(p, SPEED));
        takeOff(p);
        server.tick(20);
        assertHas(p, false, JUMP_BOOST, SPEED);
        PlayerImpl alex = join("Alex"); // his player data kept the head's effects over a restart; head off
        // These effects carry the head's own signature: unlimited duration, ambient, no particles.
        // The timer must remove effects like these even though no head is worn.
        alex.addPotionEffect(new PotionEffect(JUMP_BOOST, Integer.MAX_VALUE, 2, true, false));
        alex.addPotionEffect(new PotionEffect(SPEED, Integer.MAX_VALUE, 0, true, false));
        server.tick(20);
        assertHas(alex, false, JUMP_BOOST, SPEED);
    }

    @Test
    void slimeTimerScalesSmallByDayAndBigAtNight() {
        PlayerImpl p = wearing("Steve", "SLIME");
        server.tick(20);
        // By day the scale is 0.2. Setting the time to 13000 makes it night, so the next timer run
        // gives 4.0, and with the head off the scale returns to 1.0.
        assertEquals(0.2, p.scale());
        server.defaultWorld().setTime(13000);
        server.tick(20);
        assertEquals(4.0, p.scale());
        takeOff(p);
        server.tick(20);
        assertEquals(1.0, p.scale());
    }

    @Test
    void spiderClimbsBesideAWallAndHidesTheNameTag() {
        PlayerImpl p = wearing("Steve", "SPIDER");
        // The head hides the wearer's name tag through a main-scoreboard team whose name-tag
        // option is NEVER, and taking the head off removes the entry.
        Team team = server.getScoreboardManager().getMainScoreboard().getTeam("spider_hidden");
        assertTrue(team.hasEntry("Steve"));
        assertEquals(Team.OptionStatus.NEVER, team.getOption(Team.Option.NAME_TAG_VISIBILITY));
        // Stone at x 1 is a wall beside the player's column; sneaking and moving next to it starts
        // the climb.
        server.defaultWorld().getBlockAt(1, 64, 0).setType(Material.STONE);
        p.sneak(true);
        p.moveBy(0, 0, 1);
        assertTrue(p.chat().contains("Spider Head: You can now climb walls!"), p.chat());
        // The climb shows as a vertical velocity of exactly 0.3.
        assertEquals(0.3, p.getVelocity().getY(), 1e-9);
        p.sneak(false);
        p.moveBy(0, 0, -1); // away from the wall: climbing ends and the cooldown starts
        p.sneak(true);
        int said = p.messages().size();
        p.moveBy(0, 0, 0.1);
        p.moveBy(0, 0, 0.1);
        // Two moves during the cooldown add exactly one message, so the cooldown notice is not
        // repeated on every move.
        assertEquals(said + 1, p.messages().size(), "one cooldown message for two moves: " + p.chat());
        takeOff(p);
        assertFalse(team.hasEntry("Steve"));
    }

    /** The attacker is pushed back and up (only up from the wearer's own spot); on land the wearer keeps his potion. */
    @Test
    void turtleRepelsAPlayerWhoHitsTheWearer() {
        PlayerImpl p = wearing("Steve", "TURTLE");
        PlayerImpl attacker = join("Alex");
        attacker.attack(p);
        // Both players stand on the same spot, so the push has no horizontal part: a squared
        // length of 0.16 means 0.4 straight up.
        assertEquals(0.16, attacker.getVelocity().lengthSquared(), 1e-9, "a hop straight up");
        attacker.moveBy(0, 0, 2);
        attacker.attack(p);
        assertTrue(attacker.chat().contains("You were repelled by a turtle shield!"), attacker.chat());
        // From two blocks away along z, the push along z is 1.2.
        assertEquals(1.2, attacker.getVelocity().getZ(), 1e-9);
        assertTrue(p.chat().contains("Turtle shield activated!"), p.chat());
        p.addPotionEffect(new PotionEffect(REGENERATION, 900, 0));
        p.moveBy(0, 0, 1);
        assertHas(p, true, REGENERATION);
    }

    @Test
    void zombieMoveGivesStrengthAndHunger() {
        PlayerImpl p = wearing("Steve", "ZOMBIE");
        p.moveBy(0, 0, 1);
        assertEquals(0, level(p, STRENGTH));
        assertEquals(0, level(p, HUNGER));
        takeOff(p);
        assertHas(p, false, STRENGTH, HUNGER);
    }

    @Test
    void zombifiedPiglinResistsAndSummonsFiveGuardiansOnTheAttacker() {
        PlayerImpl p = wearing("Steve", "ZOMBIFIED_PIGLIN");
        assertHas(p, true, RESISTANCE, FIRE_RESISTANCE);
        PlayerImpl attacker = join("Alex");
        attacker.moveBy(0, 0, 2);
        attacker.attack(p);
        List<Mob> guards = server.defaultWorld().getEntities().stream()
                .filter(e -> e.getType() == EntityType.ZOMBIFIED_PIGLIN).map(e -> (Mob) e).toList();
        // Exactly five piglins spawn, and the next line checks that each one targets the attacker.
        assertEquals(5, guards.size());
        guards.forEach(g -> assertEquals(attacker, g.getTarget()));
        assertTrue(p.chat().contains("5 Zombified Piglins spawned to protect you from Alex!"), p.chat());
        attacker.addPotionEffect(new PotionEffect(RESISTANCE, 600, 0));
        attacker.quit();
        assertHas(attacker, true, RESISTANCE); // never wore the head, keeps his own effect
        takeOff(p);
        // Taking the head off also removes the summoned piglins, which the final null check
        // confirms.
        assertHas(p, false, RESISTANCE, FIRE_RESISTANCE);
        assertNull(server.defaultWorld().getEntities().stream()
                .filter(e -> e.getType() == EntityType.ZOMBIFIED_PIGLIN).findAny().orElse(null));
    }
}
