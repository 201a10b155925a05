// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** A flat world: stone below y 63, grass at 63, air above (in the Nether, its bedrock roof at 127), plus the blocks set since; its entities. */
public class WorldImpl implements World {
    public static final int GROUND = 64;
    private final String name;
    private final Environment environment;
    private final Map<Long, Material> blocks = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();
    private long time;
    private boolean storm;
    private boolean thundering;

    WorldImpl(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    Material typeAt(int x, int y, int z) {
        Material m = blocks.get(key(x, y, z));
        if (m != null) {
            return m;
        }
        if (environment == Environment.NETHER && y == 127) {
            return Material.BEDROCK;
        }
        return y < GROUND - 1 ? Material.STONE : y == GROUND - 1 ? Material.GRASS_BLOCK : Material.AIR;
    }

    void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(key(x, y, z), type);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND, 0.5);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location l) {
        return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    @Override
    public Block getHighestBlockAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > -64; y--) {
            if (!typeAt(x, y, z).isAir()) {
                return getBlockAt(x, y, z);
            }
        }
        return getBlockAt(x, -64, z);
    }

    @Override
    public int getMaxHeight() {
        // Gives a fixed 320 in every environment, whereas a real Nether or End world reports 256.
        return 320;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (PlayerImpl p : ServerImpl.get().players()) {
            if (p.getWorld() == this) {
                list.add(p);
            }
        }
        return list;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>(getPlayers());
        list.addAll(entities);
        return list;
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (e instanceof LivingEntity l) {
                list.add(l);
            }
        }
        return list;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location at = e.getLocation();
            if (Math.abs(at.getX() - l.getX()) <= x && Math.abs(at.getY() - l.getY()) <= y
                    && Math.abs(at.getZ() - l.getZ()) <= z) {
                list.add(e);
            }
        }
        return list;
    }

    Entity spawnKind(Location location, Class<?> kind) {
        Location at = location.clone();
        at.setWorld(this);
        Entity e = EntityImpl.create(EntityType.fromClass(kind), at);
        entities.add(e);
        return e;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        Entity e = EntityImpl.create(type, at);
        entities.add(e);
        return e;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> kind) {
        return kind.cast(spawnKind(location, kind));
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> kind, Consumer<? super T> function) {
        T e = spawn(location, kind);
        function.accept(e);
        return e;
    }

    @Override
    public Arrow spawnArrow(Location location, Vector direction, float speed, float spread) {
        Arrow arrow = spawn(location, Arrow.class);
        // The spread argument is ignored here, so the arrow flies exactly along the direction at
        // the given speed; a real server randomises the heading by the spread.
        arrow.setVelocity(direction.clone().normalize().multiply(speed));
        return arrow;
    }

    @Override
    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        FallingBlock block = spawn(location, FallingBlock.class);
        EntityImpl.of(block).properties.put("BlockData", data);
        return block;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        Item drop = spawn(location, Item.class);
        drop.setItemStack(item.clone());
        return drop;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops exactly at the location, like dropItem, whereas a real server adds a small random
        // offset to the drop.
        return dropItem(location, item);
    }

    @Override
    public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
        // The setFire flag is ignored, so this explosion lights no fire, and it always returns
        // true; a real server starts fires when asked and returns false when the explosion is
        // cancelled.
        explode(null, new Location(this, x, y, z), power, breakBlocks);
        return true;
    }

    /**
     * Breaks the blocks within the power's reach (after the entity explode event, when an entity explodes) and
     * hurts the living entities within twice that, more the nearer they are.
     */
    void explode(Entity source, Location at, float power, boolean breakBlocks) {
        List<Block> broken = new ArrayList<>();
        int r = (int) Math.ceil(power);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    Block b = getBlockAt(at.getBlockX() + dx, at.getBlockY() + dy, at.getBlockZ() + dz);
                    Material t = b.getType();
                    if (breakBlocks && dx * dx + dy * dy + dz * dz <= power * power && !t.isAir()
                            && t != Material.BEDROCK && t != Material.OBSIDIAN && t != Material.CRYING_OBSIDIAN) {
                        broken.add(b);
                    }
                }
            }
        }
        if (source != null) {
            EntityExplodeEvent event = new EntityExplodeEvent(source, at, broken);
            ServerImpl.get().callEvent(event);
            if (event.isCancelled()) {
                return;
            }
        }
        broken.forEach(b -> b.setType(Material.AIR));
        double reach = power * 2;
        for (Entity e : getNearbyEntities(at, reach, reach, reach)) {
            double d = e.getLocation().distance(at);
            if (e instanceof LivingEntity && e != source && d <= reach) {
                double impact = 1 - d / reach;
                double amount = (impact * impact + impact) / 2 * 7 * reach + 1;
                EntityDamageEvent event = source == null
                        ? new EntityDamageEvent(e, DamageCause.BLOCK_EXPLOSION, amount)
                        : new EntityDamageByEntityEvent(source, e, DamageCause.ENTITY_EXPLOSION, amount);
                EntityImpl.of(e).hurt(event);
            }
        }
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time % 24000;
    }

    @Override
    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    void tick() {
        time = (time + 1) % 24000;
        for (Entity e : new ArrayList<>(entities)) {
            EntityImpl.of(e).tick();
        }
    }

    // No renderer: sounds and particles are accepted and ignored.

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            T data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            double extra, T data) {
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double extra, T data) {
    }
}
