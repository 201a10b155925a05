/*
 * Checks plug-in features that only work if something starts, calls or hands them on: a repeating
 * effect task, heart restoration when the server stops, a cooldown set by command and applied on
 * reload, and a ride click that runs its handler once. Most tests start from wearing, which joins
 * a player with a given head on. The count helper counts how many times a message appears in a
 * player's chat, so a handler that runs twice shows up as 2.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Pattern;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 7: parts of the plug-in that nothing started, called or handed on. */
class JoinedPartsTest extends ServerTest {

    /**
     * Splitting on the quoted text with limit -1 keeps trailing empty pieces, so the count is
     * pieces minus one; for example "a!b!" split on "!" gives ["a", "b", ""], and 3 - 1 = 2.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void blazeHeadWearerHasFireResistanceWithinASecond() {
        PlayerImpl p = wearing("Blaze", "BLAZE");
        // 20 ticks is one second, so the effect must be given by a task that runs at least that
        // often.
        server.tick(20);
        assertNotNull(p.getPotionEffect(PotionEffectType.FIRE_RESISTANCE));
    }

    @Test
    void heartTheftIsUndoneWhenTheServerStops() {
        PlayerImpl victim = join("Victim");
        PlayerImpl thief = wearing("Thief", "HEART");
        // Sneaking with the heart head on takes the nearby victim's hearts, and his max health is
        // expected to fall from 20 to 10.
        thief.sneak(true);
        assertEquals(10, victim.getMaxHealth());

        // Stopping the server must hand the hearts back at once, which raises both max and current
        // health to 20 and sends a message.
        server.stop();
        assertEquals(20, victim.getMaxHealth());
        assertEquals(20, victim.getHealth());
        assertTrue(victim.chat().contains("Your hearts have been restored!"));
    }

    @Test
    void heartTheftOfAVictimAwayWhenTheServerStopsIsUndoneWhenHeComesBack() throws Exception {
        PlayerImpl victim = join("Victim");
        wearing("Thief", "HEART").sneak(true);
        // The victim is offline when the server stops, so his hearts cannot be restored then.
        // Stopping must log no errors, and the restore must happen when he rejoins after the
        // restart.
        victim.quit();
        server.stop();
        assertEquals(List.of(), server.errors());
        startAgain();
        assertEquals(20, join("Victim").getMaxHealth());
    }

    @Test
    void setCooldownThenReloadGivesTheEnderDragonHeadItsCooldown() {
        PlayerImpl p = joinOp("Dragon");
        // The cooldown is set to 5 seconds and the reload makes it take effect. After two ticks
        // with the head on, the first sneak uses the ability and the second is refused.
        p.command("headsteal setcooldown ENDERDRAGON 5");
        p.command("headsteal reload");
        p.wear(head("ENDERDRAGON"));
        server.tick(2);
        p.sneak(true);
        p.sneak(false);
        p.sneak(true);
        // The pattern accepts 4 or 5 because some time may have passed before the remaining time
        // is rounded.
        assertTrue(Pattern.compile("Ender Dragon ability is on cooldown! Please wait [45] seconds").matcher(p.chat()).find(),
                p.chat());
    }

    @Test
    void rideClicksRunTheirHandlerOnceAndMountTheDolphin() {
        PlayerImpl p = wearing("Rider", "DOLPHIN");
        Entity dolphin = server.spawn(EntityType.DOLPHIN, at(3.5, 64, 3.5));
        p.rightClickEntity(dolphin);
        // Exactly one refusal shows that the right-click ran its handler only once.
        assertEquals(1, count(p.chat(), "Dolphins can only be ridden in water!"));

        // The dolphin stands in block (3, 64, 3), so filling that block with water makes the same
        // click succeed.
        server.defaultWorld().getBlockAt(3, 64, 3).setType(Material.WATER);
        assertTrue(p.rightClickEntity(dolphin).isCancelled());
        assertEquals(List.of(p), dolphin.getPassengers());
        assertEquals(dolphin, p.getVehicle());

        // The chicken is spawned in the same block, which is now water, so the zombie head wearer
        // must be refused exactly once.
        p.wear(head("ZOMBIE"));
        p.rightClickEntity(server.spawn(EntityType.CHICKEN, at(3.5, 64, 3.5)));
        assertEquals(1, count(p.chat(), "Chickens can only be ridden on land!"));
    }
}
