/*
 * Runs three plugin scenarios on the test server that ServerTest provides, driving players through
 * PlayerImpl moves, clicks and commands and then asserting on chat, flight, health, potion effects
 * or the open menu. Bee flight is expected to end in three ways: on touching down, on the helmet
 * being taken off followed by two ticks, and on the helmet being cleared in the inventory followed
 * by a hand-fired hotbar event. A sneaking Wither wearer's skull must wound a player at a fixed
 * spot and give it blindness and wither. Clicking slot 26 of the head menu must open that head's
 * recipe view.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 14: plain slips that gave wrong results. */
class SlipsTest extends ServerTest {

    @Test
    void beeFlightLastsUntilLandingOrTheHeadComesOff() {
        PlayerImpl p = wearing("Bee", "BEE");
        p.setVelocity(new Vector(0, 0.42, 0));
        // Three rises of 0.5, 0.3 and 0.1 lift the player 0.9 above the start.
        p.moveBy(0, 0.5, 0);
        p.moveBy(0, 0.3, 0);
        p.moveBy(0, 0.1, 0);
        // Dropping 0.6 leaves the player 0.3 above the start, so flight must still hold and no
        // landing message may appear yet.
        p.moveBy(0, -0.6, 0);
        assertTrue(p.isFlying(), "still airborne, less than a block above the ground");
        assertFalse(p.chat().contains("You landed!"));
        // The last 0.3 down brings the player back to the starting height, where the landing
        // message and the end of flight are expected.
        p.moveBy(0, -0.3, 0);
        assertTrue(p.chat().contains("You landed! Bee flight ability deactivated."));
        assertFalse(p.isFlying());

        // A new player, so the flight state and chat of the first case cannot affect this one.
        p = wearing("Bee2", "BEE");
        p.setVelocity(new Vector(0, 0.42, 0));
        p.moveBy(0, 0.5, 0);
        // Two rises of 0.5 put the player a full block up before the helmet is taken off.
        p.moveBy(0, 0.5, 0);
        assertTrue(p.isFlying());
        p.takeOffHelmet();
        // The checks come two ticks later, so they pass whether the head's removal is noticed at
        // once or on a later tick.
        server.tick(2);
        // The Parrot head's click handler also takes flight from any survival player; the Bee head's own
        // removal is what sends this message.
        assertTrue(p.chat().contains("Bee flight ability removed - head taken off!"));
        assertFalse(p.getAllowFlight());
        assertFalse(p.isFlying());

        // The head gone without a click; a hotbar change ends the flight
        p = wearing("Bee3", "BEE");
        p.setVelocity(new Vector(0, 0.42, 0));
        p.moveBy(0, 0.5, 0);
        p.moveBy(0, 0.5, 0);
        // Clears the helmet straight in the inventory, which raises no click, so only the
        // held-item event fired below can end the flight.
        p.getInventory().setHelmet(null);
        server.callEvent(new PlayerItemHeldEvent(p));
        assertTrue(p.chat().contains("Bee flight ability removed - head taken off!"));
        assertFalse(p.isFlying());
    }

    @Test
    void witherSkullThatHitsAPlayerAppliesDamageAndEffects() {
        PlayerImpl victim = join("Victim");
        victim.teleport(new Location(server.defaultWorld(), 0.5, 65, 12));
        // A health of 40 means the expected 20 damage leaves the victim alive at half health.
        victim.setMaxHealth(40);
        victim.setHealth(40);
        PlayerImpl shooter = wearing("Wither", "WITHER");
        // The test expects sneaking to fire the skull; three ticks give it time to fly and hit
        // before health is read.
        shooter.sneak(true);
        server.tick(3);
        // 8 from the skull itself, 12 from the head's impact
        assertEquals(20, victim.getHealth());
        assertNotNull(victim.getPotionEffect(PotionEffectType.BLINDNESS));
        assertNotNull(victim.getPotionEffect(PotionEffectType.WITHER));
    }

    @Test
    void clickingTheEnderDragonHeadInTheMenuOpensItsRecipe() {
        PlayerImpl p = joinOp("Viewer");
        // Opens the head menu as an op; slot 26 is expected to hold the Ender Dragon head.
        p.command("headsteal heads");
        p.click(26);
        // One tick lets the recipe view open before its title and items are read.
        server.tick();
        // stripColor removes the colour codes so the title compares as plain text.
        assertEquals("Recipe - ENDERDRAGON", ChatColor.stripColor(p.getOpenInventory().getTitle()));
        // Slot 22 of the recipe view is expected to show a dragon egg.
        assertEquals(Material.DRAGON_EGG, p.getOpenInventory().getTopInventory().getItem(22).getType());
    }
}
