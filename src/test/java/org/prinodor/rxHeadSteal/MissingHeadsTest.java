/*
 * Checks three worn heads from start to finish. Each head is given by the /headsteal give command,
 * moved from the first slot onto the head, and given one tick to take effect. The cat and iron
 * golem heads keep a level-one potion effect on the wearer that a move refreshes and that taking
 * the head off removes. The illusioner head, on a sneak, turns the wearer invisible, blinds
 * players close by but not those farther off, and then refuses a second sneak while on cooldown.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** The head classes of issue 3 (CatHead, IronGolemHead, IllusionerHead), each from its start. */
class MissingHeadsTest extends ServerTest {

    /** An op given the head by /headsteal give, who takes it from his first slot and puts it on. */
    private PlayerImpl wearingGiven(String name, String type) {
        PlayerImpl p = joinOp(name);
        p.command("headsteal give " + name + " " + type);
        // The give command is expected to put the head in slot 0, which is emptied so the head is
        // only worn and not also held.
        ItemStack head = p.getInventory().getItem(0);
        p.getInventory().setItem(0, null);
        p.wear(head);
        // One tick lets the plugin notice the new helmet before any effect is checked.
        server.tick();
        return p;
    }

    private void assertWornThenTakenOff(String type, PotionEffectType effect) {
        PlayerImpl p = wearingGiven("Steve", type);
        // Amplifier 0 is level one of the effect, so the iron golem head gives Resistance I.
        assertEquals(0, p.getPotionEffect(effect).getAmplifier());
        // A move is expected to refresh the effect to exactly 60 ticks, which is three seconds.
        p.moveBy(0, 0, 1);
        assertEquals(60, p.getPotionEffect(effect).getDuration());
        p.takeOffHelmet();
        server.tick();
        assertFalse(p.hasPotionEffect(effect));
    }

    @Test
    void catHeadGivesNightVisionWhileWorn() {
        assertWornThenTakenOff("CAT", PotionEffectType.NIGHT_VISION);
    }

    @Test
    void ironGolemHeadGivesResistanceOneWhileWorn() {
        assertWornThenTakenOff("IRON_GOLEM", PotionEffectType.RESISTANCE);
    }

    @Test
    void illusionerSneakHidesTheWearerBlindsNearPlayersThenCoolsDown() {
        PlayerImpl near = join("Alex");
        PlayerImpl far = join("Bob");
        // Alex stands 5 blocks away and Bob 20, so the blinding range lies between those two
        // distances.
        near.teleport(near.getLocation().add(5, 0, 0));
        far.teleport(far.getLocation().add(20, 0, 0));
        PlayerImpl p = wearingGiven("Steve", "ILLUSIONER");
        p.sneak(true);
        // 200 ticks of invisibility is the 10 seconds named in the chat message, and 100 ticks of
        // blindness is 5 seconds.
        assertEquals(200, p.getPotionEffect(PotionEffectType.INVISIBILITY).getDuration());
        assertEquals(100, near.getPotionEffect(PotionEffectType.BLINDNESS).getDuration());
        assertFalse(far.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertTrue(p.chat().contains("You vanished for 10 seconds and blinded 1 player!"), p.chat());
        // Letting go of sneak and sneaking again tries the ability a second time, which the
        // cooldown refuses.
        p.sneak(false);
        p.sneak(true);
        assertTrue(p.chat().contains("Illusioner ability is on cooldown! Please wait "), p.chat());
        // Taking the head off must also end the invisibility once a tick has passed.
        p.takeOffHelmet();
        server.tick();
        assertFalse(p.hasPotionEffect(PotionEffectType.INVISIBILITY));
    }
}
