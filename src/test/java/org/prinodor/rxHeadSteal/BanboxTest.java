/*
 * Tests the shared banbox: the obsidian box an op builds, and where players who run out of lives
 * are kept. Each test builds it with the banbox helper, which leaves the op back at the origin.
 * The tests check that a trapped player is held inside, that non-ops cannot change blocks near it,
 * that damage inside is stopped, and that pistons, redstone, physics and explosions cannot touch
 * it. The last test restarts the server to show the box and players' lives are read back from
 * disk.
 */
package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.PlayerImpl;

/** Issue 13, banbox rows: trap, protection, no damage inside, environment guard, persistence. */
class BanboxTest extends ServerTest {
    // The op stands at (100.5, 64, 100.5) facing +z: walls x 98..102, z 100..108, y 64..67; centre BOX.
    private static final List<Double> BOX = List.of(101.0, 65.0, 105.0);

    @Test
    void trappedPlayerIsPulledBackAndCannotTeleportAway() {
        banbox();
        PlayerImpl alex = outOfLives("Alex");
        // A player who ran out of lives starts at the centre of the box.
        assertEquals(BOX, where(alex));
        // The check reads where he stood before each step, so the step after the one that took him past 3 blocks.
        for (int step = 1; step <= 4; step++) {
            assertTrue(alex.moveBy(0, 0, 1));
        }
        assertEquals(List.of(101.0, 65.0, 109.0), where(alex));
        // He now stands at z 109, four blocks from the centre z of 105, so the fifth step is
        // refused and he is pulled back to the centre.
        assertFalse(alex.moveBy(0, 0, 1));
        assertEquals(BOX, where(alex));
        assertTrue(alex.chat().contains("You cannot leave the shared banbox!"));
        // Teleporting out of the box is refused, and he stays at the centre.
        assertFalse(alex.teleport(at(0.5, 64, 0.5)));
        assertEquals(BOX, where(alex));
        assertTrue(alex.chat().contains("You cannot teleport away from the shared banbox!"));
    }

    @Test
    void nonOpsCannotBreakPlaceOrUseNearTheBoxButAnOpMayBreakIt() {
        PlayerImpl op = banbox();
        PlayerImpl alex = join("Alex");
        Block wall = world().getBlockAt(102, 64, 104);
        assertTrue(alex.breakBlock(wall).isCancelled());
        assertEquals(Material.OBSIDIAN, wall.getType());
        alex.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
        // This floor block is two blocks outside the east wall; placing on it would put stone at y
        // 64, near the box.
        Block beside = world().getBlockAt(104, 63, 105);
        assertTrue(alex.placeOn(beside).isCancelled());
        assertEquals(Material.AIR, beside.getRelative(0, 1, 0).getType());
        assertTrue(alex.rightClickBlock(beside).isCancelled());
        assertTrue(alex.chat().contains("You need operator permissions to break banbox blocks!"));
        assertTrue(alex.chat().contains("You need operator permissions to place blocks near banboxes!"));
        assertTrue(alex.chat().contains("You need operator permissions to interact with blocks near banboxes!"));
        // The same wall that refused Alex breaks for an op, who is told he is breaking the shared
        // box.
        assertFalse(op.breakBlock(wall).isCancelled());
        assertEquals(Material.AIR, wall.getType());
        assertTrue(op.chat().contains("You are breaking the shared banbox."));
    }

    @Test
    void playersInsideTheBoxTakeNoDamage() {
        banbox();
        PlayerImpl alex = join("Alex");
        PlayerImpl steve = join("Steve");
        alex.move(at(101, 65, 105));
        // Both a player's hit and plain damage are tried, and neither may lower Alex's 20 health.
        steve.attack(alex);
        alex.damage(5);
        assertEquals(20.0, alex.getHealth());
        assertTrue(alex.chat().contains("You are protected from damage while in the banbox!"));
        assertTrue(steve.chat().contains("You cannot damage players inside the banbox!"));
    }

    @Test
    void pistonsRedstonePhysicsAndExplosionsSpareTheBox() {
        banbox();
        Block wall = world().getBlockAt(102, 64, 104);
        Block far = world().getBlockAt(120, 63, 120);
        // The piston's pushed-block list holds a wall block, so the push must be cancelled.
        BlockPistonExtendEvent piston = new BlockPistonExtendEvent(world().getBlockAt(112, 64, 104), List.of(wall));
        server.callEvent(piston);
        assertTrue(piston.isCancelled());
        BlockRedstoneEvent redstone = new BlockRedstoneEvent(world().getBlockAt(104, 64, 105), 0, 15);
        server.callEvent(redstone);
        // Redstone next to the box is forced to 0 current rather than cancelled.
        assertEquals(0, redstone.getNewCurrent());
        BlockPhysicsEvent physics = new BlockPhysicsEvent(wall);
        server.callEvent(physics);
        assertTrue(physics.isCancelled());
        // The blast lists a wall block, a floor block beside the box and one 20 blocks away; only
        // the far block may stay in the list.
        EntityExplodeEvent boom = new EntityExplodeEvent(server.spawn(EntityType.CREEPER, at(104, 64, 105)),
                at(104, 64, 105), new ArrayList<>(List.of(wall, world().getBlockAt(104, 63, 105), far)));
        server.callEvent(boom);
        assertEquals(List.of(far.getLocation()), boom.blockList().stream().map(Block::getLocation).toList());
    }

    @Test
    void banboxAndLivesAreReadBackAfterARestart() throws Exception {
        banbox();
        outOfLives("Alex");
        // Twenty damage costs Bob one of his three lives, so 2 must be read back after the
        // restart.
        join("Bob").damage(20);
        server.stop();
        startAgain();
        PlayerImpl bob = join("Bob");
        assertTrue(bob.chat().contains("Lives: 2 (Max: 3)"), bob.chat());
        PlayerImpl alex = join("Alex");
        assertTrue(alex.chat().contains("Lives: 0 (Max: 3)"), alex.chat());
        // Ten ticks after joining, Alex must be back inside the reloaded box.
        server.tick(10);
        assertEquals(BOX, where(alex));
        PlayerImpl op = joinOp("Op");
        // The saved box counts as existing, so a second one is refused.
        op.command("banbox");
        assertTrue(op.chat().contains("A banbox is already located somewhere in this world!"));
    }

    /**
     * The op builds the box from (100.5, 64, 100.5), then goes back to the origin so he is not
     * standing inside it during the test.
     */
    private PlayerImpl banbox() {
        PlayerImpl op = joinOp("Op");
        op.teleport(at(100.5, 64, 100.5));
        op.command("banbox");
        op.teleport(at(0.5, 64, 0.5));
        return op;
    }

    // A player who dies on his last life (after withdrawing two), respawned and sent to the banbox.
    private PlayerImpl outOfLives(String name) {
        PlayerImpl p = join(name);
        p.command("headsteal withdrawlife 2");
        // Twenty damage kills him on the one life he has left.
        p.damage(20);
        p.respawn();
        // Ten ticks after respawning he is in the box, where the tests expect him.
        server.tick(10);
        return p;
    }

    private World world() {
        return server.defaultWorld();
    }

    private static List<Double> where(PlayerImpl p) {
        return List.of(p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ());
    }
}
