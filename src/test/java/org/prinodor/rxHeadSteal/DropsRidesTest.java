/*
 * Spawns mobs in the default world to check two head features: textured heads dropped on certain
 * deaths, and riding that a worn head allows. spawn places an entity by coordinates, and drops
 * lists the ItemStacks of all Item entities in the world. The indexed checks on drops assume the
 * world returns entities in spawn order. Riding is started by rightClickEntity, whose event is
 * expected to be cancelled, and one server tick then lets the mount's velocity be steered.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 12: head drops on a mob's death and rides on right-click. */
class DropsRidesTest extends ServerTest {
    private Entity spawn(EntityType type, double x, double y, double z) {
        return server.spawn(type, new Location(server.defaultWorld(), x, y, z));
    }

    private List<ItemStack> drops() {
        return server.defaultWorld().getEntities().stream().filter(Item.class::isInstance)
                .map(e -> ((Item) e).getItemStack()).toList();
    }

    @Test
    void aMobKilledByAChargedCreeperDropsItsTexturedHead() {
        // Only a powered creeper should make a mob drop its head.
        Creeper charged = (Creeper) spawn(EntityType.CREEPER, 3, 64, 3);
        charged.setPowered(true);
        ((LivingEntity) spawn(EntityType.ZOMBIE, 5, 64, 5)).damage(100, charged);
        assertEquals(1, drops().size(), "only the textured head, not the vanilla skull");
        assertTrue(drops().get(0).isSimilar(head("ZOMBIE")));
        ((LivingEntity) spawn(EntityType.PIGLIN, 5, 64, 7)).damage(100, charged);
        assertEquals(2, drops().size(), "the piglin's vanilla head is filtered too");
        assertTrue(drops().get(1).isSimilar(head("PIGLIN")));

        // The plain creeper and its victim stand at negative x, away from the first drops, and the
        // drop count must stay at 2.
        Creeper plain = (Creeper) spawn(EntityType.CREEPER, -3, 64, 3);
        ((LivingEntity) spawn(EntityType.ZOMBIE, -5, 64, 5)).damage(100, plain);
        assertEquals(2, drops().size(), "an uncharged creeper's kill drops no head");
    }

    @Test
    void theEnderDragonDropsItsHeadAndTheWorldIsTold() {
        PlayerImpl steve = join("Steve");
        ((LivingEntity) spawn(EntityType.ENDER_DRAGON, 0, 80, 0)).damage(1000);
        assertEquals(1, drops().size());
        assertTrue(drops().get(0).isSimilar(head("ENDERDRAGON")));
        // Steve joins only so there is a player to receive the broadcast.
        assertTrue(steve.chat().contains("The Ender Dragon dropped its head!"));
    }

    @Test
    void aDolphinInWaterCarriesTheDolphinHeadWearer() {
        PlayerImpl steve = join("Steve");
        // The water block spans (0..1, 64..65, 2..3), so the first dolphin at (0.5, 64, 2.5) is
        // inside it and the second at (3.5, 64, 3.5) is on dry ground.
        server.defaultWorld().getBlockAt(0, 64, 2).setType(Material.WATER);
        Entity dolphin = spawn(EntityType.DOLPHIN, 0.5, 64, 2.5);
        Entity beached = spawn(EntityType.DOLPHIN, 3.5, 64, 3.5);
        steve.rightClickEntity(dolphin);
        assertTrue(dolphin.getPassengers().isEmpty(), "no ride without the head");

        steve.wear(head("DOLPHIN"));
        steve.rightClickEntity(beached);
        assertTrue(beached.getPassengers().isEmpty());
        assertTrue(steve.chat().contains("Dolphins can only be ridden in water!"));

        // The interaction is expected to be cancelled, so only the plugin's mounting takes effect,
        // not the vanilla right-click handling.
        assertTrue(steve.rightClickEntity(dolphin).isCancelled());
        assertEquals(List.of(steve), dolphin.getPassengers());
        // One tick runs the steering. The dolphin is expected to move 0.3 along z, against 0.2 for
        // the chicken in the next test.
        server.tick();
        assertEquals(0.3, dolphin.getVelocity().getZ(), 1e-9, "steered along the rider's look");
    }

    @Test
    void aChickenOnLandCarriesTheZombieHeadWearer() {
        PlayerImpl steve = join("Steve");
        Entity chicken = spawn(EntityType.CHICKEN, 0.5, 64, 2.5);
        steve.wear(head("ZOMBIE"));
        // A zombie head lets its wearer ride a chicken on land, which is the reverse of the
        // dolphin's water rule.
        assertTrue(steve.rightClickEntity(chicken).isCancelled());
        assertEquals(List.of(steve), chicken.getPassengers());
        assertFalse(chicken.isDead());
        server.tick();
        assertEquals(0.2, chicken.getVelocity().getZ(), 1e-9, "steered along the rider's look");
    }
}
