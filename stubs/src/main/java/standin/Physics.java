// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** The little motion the stand-in has: projectiles fly straight and hit, falling blocks and items fall. */
final class Physics {
    /**
     * Any entity that moves here, dropped items included, is removed after 600 ticks lived. On the
     * server, a dropped item lasts 6000 ticks before it despawns.
     */
    private static final int LIFETIME = 600;

    private Physics() {
    }

    static void move(EntityImpl e) {
        Entity self = e.self;
        boolean falls = self instanceof FallingBlock || self instanceof org.bukkit.entity.Item
                || self instanceof ThrownPotion || self instanceof org.bukkit.entity.Arrow;
        if (!(self instanceof Projectile) && !falls) {
            return;
        }
        if (e.velocity.lengthSquared() == 0 && !falls) {
            return;
        }
        if (falls && e.gravity && !e.isOnGround()) {
            e.velocity.setY(e.velocity.getY() - 0.04);
        }
        Location next = e.location.clone().add(e.velocity);
        if (self instanceof Projectile) {
            for (Entity other : next.getWorld().getNearbyEntities(next, 1, 2, 1)) {
                double up = next.getY() - other.getLocation().getY();
                if (other != self && other != e.shooter && other instanceof LivingEntity living && !living.isDead()
                        && up >= 0 && up <= EntityImpl.of(other).height()) {
                    e.location = next;
                    hit(e, living);
                    return;
                }
            }
        }
        if (next.getBlock().getType().isSolid()) {
            if (self instanceof FallingBlock block) {
                if (!Boolean.TRUE.equals(e.properties.get("CancelDrop"))) {
                    e.location.getBlock().setType(block.getBlockData().getMaterial());
                }
                e.remove();
            } else if (self instanceof Projectile) {
                hit(e, null);
            } else {
                e.velocity.multiply(0);
                e.location.setY(Math.floor(e.location.getY()));
            }
            return;
        }
        e.location = next;
        if (e.ticksLived > LIFETIME || next.getY() < -64) {
            e.remove();
        }
    }

    /** A projectile meets an entity (or a block when null): damage, splash or explosion, then it is gone. */
    private static void hit(EntityImpl e, LivingEntity victim) {
        Entity self = e.self;
        if (victim != null && damage(self) > 0) {
            EntityImpl.of(victim).hurt(new EntityDamageByEntityEvent(self, victim, DamageCause.PROJECTILE, damage(self)));
            if (self instanceof WitherSkull) {
                victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 200, 1));
            }
        }
        if (self instanceof ThrownPotion potion && potion.getItem() != null
                && potion.getItem().getItemMeta() instanceof PotionMeta meta) {
            for (Entity near : e.location.getWorld().getNearbyEntities(e.location, 4, 2, 4)) {
                if (near instanceof LivingEntity living) {
                    meta.getCustomEffects().forEach(living::addPotionEffect);
                }
            }
        }
        e.remove();
        if (self instanceof Fireball ball && !(self instanceof org.bukkit.entity.SmallFireball)
                && !(self instanceof WitherSkull)) {
            Object yield = e.properties.getOrDefault("Yield", 1f);
            ((WorldImpl) e.world()).explode(self, e.location, ((Number) yield).floatValue(), true);
        }
    }

    private static double damage(Entity projectile) {
        return switch (projectile.getType()) {
            // Damage here is a fixed number for each projectile type. On the server, an arrow's
            // damage grows with its speed, so a slow arrow does less.
            case ARROW -> 6;
            case TRIDENT, WITHER_SKULL -> 8;
            case SMALL_FIREBALL -> 5;
            case FIREBALL -> 6;
            case SHULKER_BULLET -> 4;
            default -> 0;
        };
    }
}
