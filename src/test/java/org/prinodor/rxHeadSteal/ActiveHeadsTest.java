/*
 * Exercises the active mob-head abilities on a simulated server. Each test puts a head on a player
 * and fires its trigger: a sneak, a jump, a hit, being hit or right-clicking. It then checks what
 * can be seen: chat lines, spawned entities, potion effects, velocity or position. Most tests then
 * fire the trigger again at once and expect the cooldown message. The private helpers build on the
 * ServerTest base and share its server, so every entity count covers the whole default world. One
 * test checks the reverse case: heads renamed in an anvil to the same names trigger nothing at
 * all.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 11: each active head on its trigger while worn, and a second trigger at once refused by its cooldown. */
class ActiveHeadsTest extends ServerTest {
    /**
     * Releases sneak before pressing it again, so every call gives the ability a fresh press even
     * though the first trigger left the player sneaking.
     */
    private static void sneakAgain(PlayerImpl p) {
        p.sneak(false);
        p.sneak(true);
    }

    private List<Entity> all(EntityType type) {
        // Matches the exact entity type in the default world only, so SMALL_FIREBALL and FIREBALL
        // are counted apart and entities in other worlds are never seen.
        return server.defaultWorld().getEntities().stream().filter(e -> e.getType() == type).toList();
    }

    private LivingEntity zombieAt(double x, double z) {
        // The y of 64 is the height these tests' players stand at, so the zombie is level with
        // them; the cast holds because a zombie is a living entity.
        return (LivingEntity) server.spawn(EntityType.ZOMBIE, at(x, 64, z));
    }

    private static void assertSaid(PlayerImpl p, String text) {
        // Chat builds up over a test, so contains also matches a line sent by an earlier trigger;
        // the supplier builds the failure text only when the check fails.
        assertTrue(p.chat().contains(text), () -> p.getName() + " was not told \"" + text + "\":\n" + p.chat());
    }

    private static void assertAmplifier(LivingEntity e, PotionEffectType type, int amplifier) {
        PotionEffect effect = e.getPotionEffect(type);
        // The null check comes first, so a missing effect fails the assertion instead of throwing;
        // amplifiers count from zero, so 1 means level II.
        assertTrue(effect != null && effect.getAmplifier() == amplifier, () -> type + " " + amplifier + ": " + effect);
    }

    @Test
    void allayControlsThePlayerNearby() {
        PlayerImpl steve = wearing("Steve", "ALLAY");
        steve.sneak(true);
        // Only Steve is online here, so the ability finds no one to control and must say so.
        assertSaid(steve, "No players found nearby to control!");

        PlayerImpl alex = join("Alex");
        sneakAgain(steve);
        assertSaid(steve, "You are now controlling Alex for 20 seconds!");
        // moveBy returns false when the move was refused, which is how a player held by the Allay
        // shows up.
        assertFalse(alex.moveBy(3, 0, 0), "the controlled player cannot walk");
        steve.moveBy(2, 0, 0);
        // Alex's x follows Steve's step: 0.5 at the start plus Steve's 2 blocks gives 2.5.
        assertEquals(2.5, alex.getLocation().getX(), 1e-9, "he follows the controller's steps");

        sneakAgain(steve);
        assertSaid(steve, "Allay ability is on cooldown!");

        // Taking the head off ends the control early; Steve's 20 seconds then leave Bob's control alone
        steve.takeOffHelmet();
        // One tick lets the server see that the helmet is gone before Steve walks off; with
        // control ended, Alex must not follow him.
        server.tick();
        steve.moveBy(10, 0, 0);
        PlayerImpl bob = wearing("Bob", "ALLAY");
        bob.sneak(true);
        assertSaid(bob, "You are now controlling Alex for 20 seconds!");
        // 398 ticks is still inside the 400 ticks (20 seconds) that Bob's control lasts, so Alex
        // must still be held by Bob at this point.
        server.tick(398);
        assertFalse(alex.moveBy(1, 0, 0), "Bob still controls Alex");
    }

    @Test
    void beeDoubleJumpGivesFlight() {
        PlayerImpl steve = wearing("Steve", "BEE");
        // Up, down and up again is the double jump; the move down in between is the landing that
        // separates the two jumps.
        steve.moveBy(0, 0.5, 0);
        steve.moveBy(0, -0.5, 0);
        steve.moveBy(0, 0.5, 0);
        assertSaid(steve, "Bee flight ability activated! You can fly for 30 seconds!");
        assertTrue(steve.isFlying());
        // Coming down while flying counts as landing, and that both ends flight and takes away
        // permission to fly.
        steve.moveBy(0, -0.5, 0);
        assertSaid(steve, "You landed! Bee flight ability deactivated.");
        assertFalse(steve.getAllowFlight());

        // Repeats the same double jump at once; the cooldown must refuse it, and the player must
        // stay on the ground.
        steve.moveBy(0, 0.5, 0);
        steve.moveBy(0, -0.5, 0);
        steve.moveBy(0, 0.5, 0);
        assertSaid(steve, "Bee ability is on cooldown!");
        assertFalse(steve.isFlying());
    }

    @Test
    void blazeSneakShootsThreeSmallFireballs() {
        PlayerImpl steve = wearing("Steve", "BLAZE");
        steve.sneak(true);
        assertSaid(steve, "You unleashed a burst of fireballs!");
        // One sneak fires exactly three small fireballs, with no large ones in the count.
        assertEquals(3, all(EntityType.SMALL_FIREBALL).size());

        sneakAgain(steve);
        assertSaid(steve, "Blaze ability is on cooldown!");
        // The count stays at three, which shows the refused sneak launched nothing.
        assertEquals(3, all(EntityType.SMALL_FIREBALL).size());
    }

    @Test
    void breezeHitWrapsTheTargetInATornado() {
        PlayerImpl steve = wearing("Steve", "BREEZE");
        LivingEntity zombie = zombieAt(1.5, 1.5);
        steve.attack(zombie);
        assertSaid(steve, "You created a tornado around ZOMBIE!");
        // Amplifier 2 is Slowness III and amplifier 1 is Nausea II, both on the zombie that was
        // hit.
        assertAmplifier(zombie, PotionEffectType.SLOWNESS, 2);
        assertAmplifier(zombie, PotionEffectType.NAUSEA, 1);

        steve.attack(zombie);
        assertSaid(steve, "Breeze ability is on cooldown!");
    }

    @Test
    void camelJumpLeapsForward() {
        PlayerImpl steve = wearing("Steve", "CAMEL");
        steve.moveBy(0, 0.5, 0);
        assertSaid(steve, "Camel leap! You jumped far ahead.");
        // The player faces +z, so all of the 1.5 forward push goes into z, with 1.0 upward.
        assertEquals(1.5, steve.getVelocity().getZ(), 1e-9, "forward, facing +z");
        assertEquals(1.0, steve.getVelocity().getY(), 1e-9);

        // Landing and jumping again right away must hit the cooldown rather than leap a second
        // time.
        steve.moveBy(0, -0.5, 0);
        steve.moveBy(0, 0.5, 0);
        assertSaid(steve, "Camel leap ability is on cooldown!");
    }

    @Test
    void creeperExplodesAfterChargingAndSparesTheWearer() {
        PlayerImpl steve = wearing("Steve", "CREEPER");
        PlayerImpl alex = join("Alex");
        // Alex stands 5 blocks from Steve and Bob 8, one on each side of the 6-block reach checked
        // below.
        alex.teleport(at(0.5, 64, 5.5));
        PlayerImpl bob = join("Bob");
        bob.teleport(at(0.5, 64, 8.5));
        steve.sneak(true);
        assertSaid(steve, "Creeper charging...");
        // After 29 ticks of the 30-tick charge nobody may be hurt yet; the next tick sets off the
        // blast.
        server.tick(29);
        assertEquals(20, alex.getHealth(), "not before 30 ticks");
        server.tick();
        assertSaid(steve, "BOOM! Creeper explosion unleashed!");
        // From 20 health, the explosion and 8 extra damage within 6 blocks must leave Alex at 12
        // or lower.
        assertTrue(alex.getHealth() <= 12, "explosion and 8 more within 6: " + alex.getHealth());
        assertEquals(20, bob.getHealth(), "farther than 6");
        assertEquals(20, steve.getHealth(), "no explosion damage to the wearer");

        sneakAgain(steve);
        assertSaid(steve, "Creeper explosion ability is on cooldown!");
    }

    @Test
    void donkeyBackpackKeepsItsContents() {
        PlayerImpl steve = wearing("Steve", "DONKEY");
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        steve.sneak(true);
        // The title keeps its § colour code, and the backpack has a single row of 9 slots.
        assertEquals("§6Donkey Backpack", steve.getOpenInventory().getTitle());
        assertEquals(9, steve.getOpenInventory().getTopInventory().getSize());
        // Raw slot 9 is the first slot below the 9-slot backpack, so these two clicks carry a
        // stack from the player's side into backpack slot 0.
        steve.click(9);
        steve.click(0);
        steve.closeInventory();

        sneakAgain(steve);
        // Opening the backpack again must show the same contents, so what it holds outlives
        // closing the view.
        assertEquals("§6Donkey Backpack", steve.getOpenInventory().getTitle());
        ItemStack kept = steve.getOpenInventory().getTopInventory().getItem(0);
        assertTrue(kept != null && kept.getType() == Material.DIAMOND && kept.getAmount() == 3, "kept: " + kept);
        // When the server stops, whatever is still in the backpack must go back into the wearer's
        // own inventory.
        server.stop();
        assertTrue(steve.getInventory().contains(Material.DIAMOND), "handed back when the server stops");
    }

    @Test
    void enderDragonBreathCloudAndThrow() {
        PlayerImpl steve = wearing("Steve", "ENDERDRAGON");
        LivingEntity zombie = zombieAt(2.5, 0.5);
        steve.look(0, 90);
        steve.sneak(true);
        assertSaid(steve, "Ender Dragon ability activated!");
        // 21 ticks give the breath cloud time to hurt the zombie and add wither and blindness.
        server.tick(21);
        assertTrue(zombie.getHealth() < 20, "the cloud hurts");
        assertTrue(zombie.hasPotionEffect(PotionEffectType.WITHER) && zombie.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertFalse(steve.chat().contains("threw"), "the cloud throws no one");
        // A hit that another plug-in cancelled must not set off the throw either.
        protectedHit(steve, zombie);
        assertFalse(steve.chat().contains("threw"), "nor does a hit another plug-in cancelled");

        sneakAgain(steve);
        assertSaid(steve, "Ender Dragon ability is on cooldown!");

        // The refused sneak above does not block this: a real hit must still fling the zombie, and
        // the throw shows up one tick later.
        steve.attack(zombie);
        server.tick();
        assertSaid(steve, "Your Ender Dragon power threw ZOMBIE!");
        assertTrue(zombie.getVelocity().getY() >= 6, "flung up: " + zombie.getVelocity());
    }

    @Test
    void endermiteTeleportsAwayWhenAMobHits() {
        PlayerImpl steve = wearing("Steve", "ENDERMITE");
        LivingEntity zombie = zombieAt(1.5, 0.5);
        // Alex's hit on Steve must not move him, because only a hit from a mob counts.
        join("Alex").attack(steve);
        assertEquals(at(0.5, 64, 0.5), steve.getLocation(), "a player's hit does not trigger it");
        protectedHit(zombie, steve);
        assertEquals(at(0.5, 64, 0.5), steve.getLocation(), "nor does a hit another plug-in cancelled");

        // Direct damage from the zombie is the trigger, and the escape must land on the surface at
        // y 64.
        steve.damage(2, zombie);
        assertSaid(steve, "You teleported randomly to escape danger!");
        Location landed = steve.getLocation();
        assertFalse(landed.equals(at(0.5, 64, 0.5)));
        assertEquals(64, landed.getY(), "on the surface");

        steve.damage(2, zombie);
        assertSaid(steve, "Endermite teleport ability is on cooldown!");
        // The second hit falls inside the cooldown, so Steve stays exactly where the first
        // teleport left him.
        assertEquals(landed, steve.getLocation());
    }

    @Test
    void endermiteTeleportsBelowTheNetherRoof() {
        PlayerImpl steve = wearing("Steve", "ENDERMITE");
        // Moves Steve into the Nether world so the random landing spot has to be found under its
        // roof.
        steve.teleport(new Location(server.getWorld("world_nether"), 0.5, 64, 0.5));
        steve.damage(2, zombieAt(1.5, 0.5));
        assertSaid(steve, "You teleported randomly to escape danger!");
        assertEquals(64, steve.getLocation().getY(), "on the floor under the roof");
    }

    @Test
    void plainHeadsRenamedInAnAnvilGiveNoAbility() {
        // The chicken is a target for the right-click on an entity; afterwards nothing may be
        // riding it.
        Entity chicken = server.spawn(EntityType.CHICKEN, at(0.5, 64, 2.5));
        // Covers every head type listed in textures.yml except NAVIGATION.
        for (String type : YamlConfiguration.loadConfiguration(dataFile("textures.yml")).getKeys(false)) {
            if (type.equals("NAVIGATION")) continue;
            String name = ChatColor.stripColor(head(type).getItemMeta().getDisplayName());
            LivingEntity zombie = zombieAt(1.5, 0.5);
            // A fresh player per type keeps the effects and messages of one head apart from the
            // next.
            PlayerImpl p = join(type);
            // Records the message count before the head goes on, so only messages the triggers
            // caused are checked.
            int said = p.messages().size();
            p.wear(renamed(name));
            // Two double jumps cover both the jump and the double-jump triggers.
            for (double dy : new double[] {0.5, -0.5, 0.5, -0.5}) p.moveBy(0, dy, 0);
            p.sneak(true);
            p.rightClickAir();
            p.rightClickEntity(chicken);
            p.damage(2, zombie);
            p.attack(zombie);
            // Twenty ticks give delayed effects time to show before the checks run.
            server.tick(20);
            // Any ability that fired would show up here as a moved player, a velocity, a new
            // message, a potion effect or a changed scale.
            assertEquals(at(0.5, 64, 0.5), p.getLocation(), name);
            assertEquals(0, p.getVelocity().length(), name);
            assertEquals(said, p.messages().size(), () -> name + ": " + p.chat());
            assertEquals(List.of(), List.copyOf(p.getActivePotionEffects()), name);
            assertEquals(1.0, p.scale(), name);
        }
        // Fangs are checked once for all types: no renamed head may have cast any.
        assertEquals(List.of(), all(EntityType.EVOKER_FANGS));
        assertEquals(List.of(), chicken.getPassengers());
    }

    @Test
    void endermanTeleportsOntoTheBlockLookedAt() {
        PlayerImpl steve = wearing("Steve", "ENDERMAN");
        // A magma block on the line of sight at 10 blocks ahead makes the target unsafe, so the
        // teleport is refused.
        server.defaultWorld().getBlockAt(0, 65, 10).setType(Material.MAGMA_BLOCK);
        steve.sneak(true);
        assertSaid(steve, "Unsafe teleport location!");
        server.defaultWorld().getBlockAt(0, 65, 10).setType(Material.STONE);
        // Stone with cave air above counts as a place to stand, so the next try lands on top of
        // it.
        server.defaultWorld().getBlockAt(0, 66, 10).setType(Material.CAVE_AIR);
        sneakAgain(steve);
        assertSaid(steve, "You teleported to the target location!");
        // The landing is centred on the block at 0.5 and 10.5, one block above the stone.
        assertEquals(at(0.5, 66, 10.5), steve.getLocation());

        sneakAgain(steve);
        assertSaid(steve, "Enderman teleport ability is on cooldown!");
    }

    @Test
    void evokerCastsFangsInALineAhead() {
        PlayerImpl steve = wearing("Steve", "EVOKER");
        steve.sneak(true);
        List<Entity> fangs = all(EntityType.EVOKER_FANGS);
        // Ten fangs appear in a line along +z, one block apart from z 1 to z 10, each at y 64.01
        // and each owned by Steve.
        assertEquals(10, fangs.size());
        for (int i = 0; i < 10; i++) {
            Location l = fangs.get(i).getLocation();
            assertEquals(1.0 + i, l.getZ(), 1e-9);
            assertEquals(64.01, l.getY(), 1e-9);
            assertEquals(steve, ((EvokerFangs) fangs.get(i)).getOwner());
        }
        // protectedHit returns true when another plug-in's cancellation of a fang bite stays in
        // place.
        assertTrue(protectedHit(fangs.get(0), zombieAt(0.5, 1.5)), "a bite another plug-in cancelled stays cancelled");

        sneakAgain(steve);
        assertSaid(steve, "Evoker ability is on cooldown!");
        // The count stays at ten, so the refused sneak cast no new fangs.
        assertEquals(10, all(EntityType.EVOKER_FANGS).size());
    }

    @Test
    void foxGivesSpeedWhenHurtWithoutSpeed() {
        PlayerImpl steve = wearing("Steve", "FOX");
        LivingEntity zombie = zombieAt(1.5, 0.5);
        // While Speed is already active, damage must not set off the Fox head.
        steve.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
        steve.damage(1, zombie);
        assertFalse(steve.chat().contains("Fox Head activated!"), "not while he has Speed");

        steve.removePotionEffect(PotionEffectType.SPEED);
        steve.damage(1, zombie);
        assertSaid(steve, "Fox Head activated!");
        // With Speed gone, the next hit gives Speed II (amplifier 1) for 400 ticks, which is 20
        // seconds.
        assertAmplifier(steve, PotionEffectType.SPEED, 1);
        assertEquals(400, steve.getPotionEffect(PotionEffectType.SPEED).getDuration());

        steve.damage(1, zombie);
        assertSaid(steve, "Fox Head is on cooldown!");
    }

    @Test
    void ghastFiresEveryHalfSecondWhileSneaking() {
        PlayerImpl steve = wearing("Steve", "GHAST");
        steve.sneak(true);
        // The first of five fireballs leaves at once, and the message counts the shots still to
        // come.
        assertSaid(steve, "Fireball launched! 4 shots remaining.");
        // Ten ticks is half a second, which is the time until the next shot.
        server.tick(10);
        assertSaid(steve, "Fireball launched! 3 shots remaining.");
        // Thirty more ticks bring the three remaining shots, five fireballs in all, and the last
        // one starts the cooldown.
        server.tick(30);
        assertSaid(steve, "Last fireball launched! Cooldown starting.");
        assertEquals(5, all(EntityType.FIREBALL).size());

        sneakAgain(steve);
        assertSaid(steve, "Ghast fireball ability is on cooldown!");
        // Twenty more ticks with sneak held must not add any fireball during the cooldown.
        server.tick(20);
        assertEquals(5, all(EntityType.FIREBALL).size());

        joinOp("Admin").command("headsteal setcooldown GHAST 0"); // the cooldown is over
        sneakAgain(steve);
        // With the cooldown at 0, a new volley fires its first fireball at the moment of the
        // sneak.
        assertEquals(6, all(EntityType.FIREBALL).size(), "a new set of fireballs begins at once");
    }

    @Test
    void heartStealsHeartsUntilTheHeadComesOff() {
        PlayerImpl steve = wearing("Steve", "HEART");
        PlayerImpl alex = join("Alex");
        // Alex stands 5 blocks away, inside the 10-block reach checked at the end.
        alex.teleport(at(5.5, 64, 0.5));
        steve.sneak(true);
        assertSaid(steve, "You stole hearts from Alex!");
        // Half of Alex's 20 maximum health is taken, leaving 10.
        assertEquals(10, alex.getMaxHealth());
        assertTrue(alex.hasPotionEffect(PotionEffectType.NAUSEA));

        sneakAgain(steve);
        assertSaid(steve, "Heart Head ability is on cooldown!");

        PlayerImpl admin = joinOp("Admin");
        admin.command("headsteal setcooldown HEART 0"); // the cooldown is over
        // Once the admin is gone, Carl is the one who joins next and the one who must lose hearts.
        admin.quit();
        PlayerImpl carl = join("Carl");
        sneakAgain(steve);
        assertSaid(steve, "You stole hearts from Carl!");
        alex.quit();
        alex = join("Alex"); // a victim who reconnected
        assertEquals(10, alex.getMaxHealth());
        carl.quit(); // a victim who is away when the head comes off

        // Both victims must get their health back: Alex at once while online, and Carl when he
        // joins again.
        steve.takeOffHelmet();
        server.tick(20);
        assertEquals(20, alex.getMaxHealth(), "restored when the head comes off");
        assertEquals(20, join("Carl").getMaxHealth(), "restored when he comes back");

        PlayerImpl bob = wearing("Bob", "HEART");
        // At 40 blocks Bob has nobody within 10 blocks to steal from.
        bob.teleport(at(40.5, 64, 0.5));
        bob.sneak(true);
        assertSaid(bob, "No players found within 10 blocks!");
    }

    @Test
    void huskHitGivesHunger() {
        PlayerImpl steve = wearing("Steve", "HUSK");
        PlayerImpl alex = join("Alex");
        steve.attack(alex);
        // A hit gives Hunger at amplifier 0 for 200 ticks, which is 10 seconds.
        assertAmplifier(alex, PotionEffectType.HUNGER, 0);
        assertEquals(200, alex.getPotionEffect(PotionEffectType.HUNGER).getDuration());

        // The effect is removed first, so its absence after the second hit shows that the cooldown
        // stopped it.
        alex.removePotionEffect(PotionEffectType.HUNGER);
        steve.attack(alex);
        assertSaid(steve, "Husk Head is on cooldown!");
        assertNull(alex.getPotionEffect(PotionEffectType.HUNGER));
    }

    @Test
    void llamaSpitsAtThePlayerInLine() {
        PlayerImpl steve = wearing("Steve", "LLAMA");
        PlayerImpl alex = join("Alex");
        // Alex stands 12 blocks straight ahead on +z, in the line Steve faces.
        alex.teleport(at(0.5, 64, 12.5));
        steve.sneak(true);
        assertSaid(steve, "You spat at Alex!");
        assertAmplifier(alex, PotionEffectType.NAUSEA, 1);
        // The spit takes 4 health from 20, and the refused second try takes none.
        assertEquals(16, alex.getHealth());

        sneakAgain(steve);
        assertSaid(steve, "Llama spit ability is on cooldown!");
        assertEquals(16, alex.getHealth());
    }
}
