package org.prinodor.rxHeadSteal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.PlayerImpl;
import standin.ServerImpl;

/**
 * Runs the plug-in as the server does: the stand-in loads plugin.yml from the build output, enables RxHeadSteal,
 * and ticks once so that the deferred recipe task has run. Nothing that a handler or task throws goes unseen.
 */
public abstract class ServerTest {
    @TempDir
    protected Path dir;
    protected ServerImpl server;
    protected RxHeadSteal plugin;

    @BeforeEach
    void startServer() throws Exception {
        startAgain();
    }

    /** Starts a server on the same folder (a restart keeps what the plug-in saved). */
    protected void startAgain() throws Exception {
        // A restart reuses the same temporary folder, so files the plug-in saved are still there.
        server = ServerImpl.start(dir.toFile(), System.out);
        plugin = (RxHeadSteal) server.loadPlugin(getClass().getClassLoader());
        // Every test starts with all head recipes already registered.
        server.tick();
    }

    @AfterEach
    void stopServer() {
        // The server is stopped before errors are read, so exceptions thrown during shutdown fail
        // the test too.
        server.stop();
        assertEquals(List.of(), server.errors(), "exceptions in handlers or tasks");
    }

    protected File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    protected PlayerImpl join(String name) {
        return server.join(name);
    }

    protected PlayerImpl joinOp(String name) {
        // The op is granted before joining, so the player already has it when he joins.
        server.op(name);
        return server.join(name);
    }

    /** A player who joins and puts the head on; one tick for the heads' re-check after the helmet click. */
    protected PlayerImpl wearing(String name, String type) {
        return wearing(name, head(type));
    }

    protected PlayerImpl wearing(String name, ItemStack head) {
        PlayerImpl player = join(name);
        player.wear(head);
        server.tick();
        return player;
    }

    /** A plain player head renamed in an anvil, which cannot type colour codes. */
    protected static ItemStack renamed(String name) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = head.getItemMeta();
        // The name has no colour codes, as in an anvil. Only heads the plug-in makes must count as
        // the real head.
        meta.setDisplayName(name);
        head.setItemMeta(meta);
        return head;
    }

    /** A hit that a protection plug-in cancelled before the heads' handlers; true if it stayed cancelled. */
    protected boolean protectedHit(Entity damager, Entity victim) {
        EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, 2);
        // The event is cancelled before it is fired, as an earlier protection handler would leave
        // it.
        hit.setCancelled(true);
        server.callEvent(hit);
        return hit.isCancelled();
    }

    protected Location at(double x, double y, double z) {
        return new Location(server.defaultWorld(), x, y, z);
    }

    /** The textured head of a type, as /headsteal give hands it out. */
    protected ItemStack head(String type) {
        return plugin.getTextureManager().createHead(type);
    }
}
