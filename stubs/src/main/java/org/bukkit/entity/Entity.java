// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/**
 * Declares only some of Spigot's Entity methods, so code that calls any other Entity method will
 * not compile against this stub.
 */
public interface Entity extends CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean teleport(Entity target);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isDead();

    boolean isValid();

    void remove();

    boolean isOnGround();

    List<Entity> getNearbyEntities(double x, double y, double z);

    void setGlowing(boolean glowing);

    boolean isGlowing();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    Entity getVehicle();

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setPersistent(boolean persistent);

    void setFallDistance(float distance);

    void setRotation(float yaw, float pitch);

    void setMetadata(String key, MetadataValue value);

    EntityDamageEvent getLastDamageCause();
}
