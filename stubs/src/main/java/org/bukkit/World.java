// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public interface World {
    /**
     * Only two environments here; Bukkit's World.Environment also has THE_END and CUSTOM.
     */
    enum Environment {
        NORMAL, NETHER
    }

    String getName();

    Environment getEnvironment();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Block getHighestBlockAt(int x, int z);

    int getMaxHeight();

    List<Player> getPlayers();

    List<Entity> getEntities();

    List<LivingEntity> getLivingEntities();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Entity spawnEntity(Location location, EntityType type);

    <T extends Entity> T spawn(Location location, Class<T> kind);

    <T extends Entity> T spawn(Location location, Class<T> kind, Consumer<? super T> function);

    Arrow spawnArrow(Location location, Vector direction, float speed, float spread);

    FallingBlock spawnFallingBlock(Location location, BlockData data);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);

    boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks);

    long getTime();

    void setTime(long time);

    void setStorm(boolean storm);

    boolean hasStorm();

    void setThundering(boolean thundering);

    boolean isThundering();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz);

    void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            double extra, T data);

    void spawnParticle(Particle particle, double x, double y, double z, int count, double dx, double dy, double dz,
            double extra);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double dx, double dy, double dz,
            double extra, T data);
}
