// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/**
 * One entity of any kind. Kinds other than players are a proxy of their interface over this class: a call that
 * this class has runs here, any other setter/getter of the kind (setTamed, isTamed ...) keeps its value by name.
 */
public class EntityImpl implements InvocationHandler, EntityEquipment {
    final UUID id;
    final EntityType type;
    Entity self;
    Location location;
    Vector velocity = new Vector();
    boolean dead;
    double health = 20;
    double maxHealth = 20;
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    final List<Entity> passengers = new ArrayList<>();
    Entity vehicle;
    String customName;
    boolean glowing;
    boolean gravity = true;
    float fallDistance;
    ProjectileSource shooter;
    LivingEntity target;
    EntityDamageEvent lastDamage;
    Player killer;
    int ticksLived;
    ItemStack helmet;
    ItemStack mainHand;
    final Map<String, Object> properties = new HashMap<>();
    final Map<String, MetadataValue> metadata = new HashMap<>();

    EntityImpl(EntityType type, UUID id, Location location) {
        this.type = type;
        this.id = id;
        this.location = location.clone();
    }

    /** Makes an entity of the type, a proxy of the type's interface. */
    static Entity create(EntityType type, Location location) {
        EntityImpl impl = new EntityImpl(type, UUID.randomUUID(), location);
        impl.self = (Entity) Proxy.newProxyInstance(EntityImpl.class.getClassLoader(),
                new Class<?>[] {type.getEntityClass()}, impl);
        return impl.self;
    }

    static EntityImpl of(Entity e) {
        return e instanceof EntityImpl impl ? impl : (EntityImpl) Proxy.getInvocationHandler(e);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (name.equals("hashCode")) {
            return id.hashCode();
        }
        if (name.equals("toString")) {
            return type + "@" + location;
        }
        try {
            Method own = EntityImpl.class.getMethod(name, method.getParameterTypes());
            return own.invoke(this, args);
        } catch (NoSuchMethodException e) {
            return property(name, method.getReturnType(), args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * A setter stores its argument, or true if it has none, under the name minus set; an unset
     * getter gives null, or false or zero for a primitive, not the server's real value.
     */
    private Object property(String name, Class<?> returns, Object[] args) {
        if (name.startsWith("set") && args != null && args.length == 1) {
            properties.put(name.substring(3), args[0]);
            return null;
        }
        if (name.startsWith("set") && (args == null || args.length == 0)) {
            properties.put(name.substring(3), Boolean.TRUE);
            return null;
        }
        String key = name.startsWith("is") ? name.substring(2) : name.startsWith("get") ? name.substring(3) : name;
        Object v = properties.get(key);
        if (v != null || !returns.isPrimitive()) {
            return v;
        }
        return returns == boolean.class ? false : returns == double.class ? 0.0 : returns == float.class ? 0f
                : returns == long.class ? 0L : returns == void.class ? null : 0;
    }

    World world() {
        return location.getWorld();
    }

    // Entity

    public UUID getUniqueId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public String getName() {
        // Without a custom name this gives the enum name, such as ZOMBIE, where the server gives a
        // display name like Zombie.
        return customName != null ? customName : type.name();
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        // Always succeeds; the server refuses an entity with passengers or one removed, and
        // dismounts a rider first.
        location = to.clone();
        return true;
    }

    public boolean teleport(Entity target) {
        return self.teleport(target.getLocation());
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector v) {
        velocity = v.clone();
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    public void remove() {
        dead = true;
        ((WorldImpl) world()).entities.remove(self);
    }

    public boolean isOnGround() {
        return onGroundAt(location);
    }

    static boolean onGroundAt(Location location) {
        double y = location.getY();
        // Ground comes from position alone: y less than 0.05 above a whole number over a solid
        // block, so 64.02 over stone counts; the server tracks a flag.
        return y - Math.floor(y) < 0.05
                && location.getWorld().getBlockAt(location.getBlockX(), (int) Math.floor(y - 0.05),
                        location.getBlockZ()).getType().isSolid();
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(world().getNearbyEntities(location, x, y, z));
        list.remove(self);
        return list;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        properties.put("CustomNameVisible", visible);
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    public boolean addPassenger(Entity passenger) {
        if (passengers.contains(passenger)) {
            return false;
        }
        // The passenger is not taken off any vehicle it already rides, unlike the server.
        passengers.add(passenger);
        of(passenger).vehicle = self;
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        of(passenger).vehicle = null;
        return passengers.remove(passenger);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setPersistent(boolean persistent) {
        properties.put("Persistent", persistent);
    }

    public void setInvulnerable(boolean invulnerable) {
        properties.put("Invulnerable", invulnerable);
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    public void setMetadata(String key, MetadataValue value) {
        metadata.put(key, value);
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamage;
    }

    public void sendMessage(String message) {
    }

    public boolean hasPermission(String permission) {
        return false;
    }

    public boolean isOp() {
        return false;
    }

    // Living entity

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", was " + health);
        }
        this.health = health;
        if (health <= 0 && !dead) {
            die();
        }
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double max) {
        // No check; the server rejects a maximum that is not above zero.
        maxHealth = max;
        health = Math.min(health, max);
    }

    public void damage(double amount) {
        hurt(new EntityDamageEvent(self, DamageCause.CUSTOM, amount));
    }

    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, self, DamageCause.ENTITY_ATTACK, amount));
    }

    public void attack(Entity target) {
        // Deals a fixed 1; the server uses the attacker's attack damage.
        of(target).hurt(new EntityDamageByEntityEvent(self, target, DamageCause.ENTITY_ATTACK, 1));
    }

    /** Fires the damage event and, unless it was cancelled, takes the health; at none the entity dies. */
    boolean hurt(EntityDamageEvent event) {
        // No cooldown after a hit: each call can deal damage, where the server briefly ignores
        // weaker repeat hits.
        if (dead || Boolean.TRUE.equals(properties.get("Invulnerable"))) {
            return false;
        }
        ServerImpl.get().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        lastDamage = event;
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            Entity damager = byEntity.getDamager();
            if (damager instanceof Projectile p && p.getShooter() instanceof Player shooterPlayer) {
                damager = shooterPlayer;
            }
            if (damager instanceof Player p) {
                killer = p;
            }
        }
        health = Math.max(0, health - event.getFinalDamage());
        if (health <= 0) {
            die();
        }
        return true;
    }

    void die() {
        health = 0;
        // No loot table: only a skull can drop, where the server also drops the mob's usual loot.
        List<ItemStack> drops = new ArrayList<>();
        if (lastDamage instanceof EntityDamageByEntityEvent by && by.getDamager() instanceof Creeper c && c.isPowered()) {
            // Killed by a charged creeper: the mobs that have a skull drop it.
            Material skull = switch (type) {
                case ZOMBIE -> Material.ZOMBIE_HEAD;
                case SKELETON -> Material.SKELETON_SKULL;
                case CREEPER -> Material.CREEPER_HEAD;
                case PIGLIN -> Material.PIGLIN_HEAD;
                default -> null;
            };
            if (skull != null) {
                drops.add(new ItemStack(skull));
            }
        }
        EntityDeathEvent event = new EntityDeathEvent((LivingEntity) self, drops);
        ServerImpl.get().callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            world().dropItemNaturally(location, drop);
        }
        remove();
    }

    public Player getKiller() {
        return killer;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** One tick: effects count down and end; a projectile or falling block moves. */
    void tick() {
        ticksLived++;
        // Effects only count down; none acts, so poison deals no damage and regeneration heals
        // nothing.
        for (PotionEffect e : new ArrayList<>(effects.values())) {
            int left = e.getDuration();
            if (left == PotionEffect.INFINITE_DURATION) {
                continue;
            }
            if (left <= 1) {
                effects.remove(e.getType());
            } else {
                effects.put(e.getType(), new PotionEffect(e.getType(), left - 1, e.getAmplifier(), e.isAmbient(),
                        e.hasParticles(), e.hasIcon()));
            }
        }
        if (!(self instanceof LivingEntity) && !dead) {
            Physics.move(this);
        }
    }

    /** How far the body reaches above the feet. */
    double height() {
        return self instanceof Player ? 1.8 : 1;
    }

    double eyeHeight() {
        return self instanceof Player ? 1.62 : 0.85;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight(), 0);
    }

    /** The first block along the line of sight that is not air (nor in the given set), or the last one looked at. */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        Block block = eye.getBlock();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            block = eye.getBlock();
            boolean see = transparent == null ? block.getType().isAir() : transparent.contains(block.getType());
            if (!see) {
                return block;
            }
            eye.add(step);
        }
        return block;
    }

    public <T extends Projectile> T launchProjectile(Class<? extends T> kind) {
        // Every kind leaves at 1.5 times the look direction with no spread; the server sets speed
        // per projectile kind and adds some inaccuracy.
        return launchProjectile(kind, getEyeLocation().getDirection().multiply(1.5));
    }

    @SuppressWarnings("unchecked")
    public <T extends Projectile> T launchProjectile(Class<? extends T> kind, Vector velocity) {
        Location at = getEyeLocation().add(getEyeLocation().getDirection());
        T projectile = (T) ((WorldImpl) world()).spawnKind(at, kind);
        projectile.setShooter((ProjectileSource) self);
        projectile.setVelocity(velocity == null ? new Vector() : velocity);
        return projectile;
    }

    public EntityEquipment getEquipment() {
        return this;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        properties.put("RemoveWhenFarAway", remove);
    }

    // Equipment (mobs and armour stands)

    @Override
    public ItemStack getHelmet() {
        // Returns the held stack itself, not the copy the server gives, so changes to it change
        // the equipment.
        return helmet;
    }

    @Override
    public void setHelmet(ItemStack item) {
        helmet = item == null ? null : item.clone();
    }

    @Override
    public ItemStack getItemInMainHand() {
        return mainHand == null ? new ItemStack(Material.AIR) : mainHand;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        mainHand = item == null ? null : item.clone();
    }

    // Projectiles, mobs and other kinds

    public ProjectileSource getShooter() {
        return shooter;
    }

    public void setShooter(ProjectileSource source) {
        shooter = source;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
