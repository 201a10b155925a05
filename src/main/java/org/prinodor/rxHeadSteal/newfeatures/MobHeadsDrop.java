/*
 * Replaces the head drops of listed mobs when they die from a charged creeper. On a death, the
 * handler checks the mob type against the list, checks that the last damage came from a powered
 * creeper, and removes vanilla heads and skulls from the event drops. It then asks the texture
 * manager for a head under a key derived from the mob type, falling back to a plain player head
 * with a gold display name. The custom head is dropped straight into the world, not added to the
 * event drops. Because of that, the head filters run before and after it cannot remove it.
 */
package org.prinodor.rxHeadSteal.newfeatures;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class MobHeadsDrop implements Listener {
    private RxHeadSteal plugin;

    /**
     * Membership here decides which deaths are handled at all; a type missing from this list gets
     * no custom head, even if both switches below have a case for it.
     */
    private final List<EntityType> HEAD_DROP_MOBS = Arrays.asList(
            EntityType.HORSE,
            EntityType.FROG,
            EntityType.CHICKEN,
            EntityType.ENDERMAN,
            EntityType.CREEPER,
            EntityType.CAT,
            EntityType.WOLF,
            EntityType.IRON_GOLEM,
            EntityType.SPIDER,
            EntityType.RAVAGER,
            EntityType.GHAST,
            EntityType.POLAR_BEAR,
            EntityType.BLAZE,
            EntityType.CAMEL,
            EntityType.SNIFFER,
            EntityType.SLIME,
            EntityType.VEX,
            EntityType.ALLAY,
            EntityType.PARROT,
            EntityType.VILLAGER,
            EntityType.BREEZE,
            EntityType.WITCH,
            EntityType.DOLPHIN,
            EntityType.WITHER,
            EntityType.ENDER_DRAGON,
            EntityType.WARDEN,
            EntityType.ZOMBIE,
            EntityType.ILLUSIONER,
            EntityType.DONKEY,
            EntityType.PIGLIN,
            EntityType.SKELETON,
            EntityType.PANDA,
            EntityType.TURTLE,
            EntityType.PUFFERFISH,
            EntityType.AXOLOTL,
            EntityType.RABBIT,
            EntityType.LLAMA,
            EntityType.SHEEP,
            EntityType.SQUID,
            EntityType.EVOKER,
            EntityType.ENDERMITE,
            EntityType.DROWNED,
            EntityType.BEE,
            EntityType.HUSK,
            EntityType.FOX,
            EntityType.GLOW_SQUID,
            EntityType.PIG,
            EntityType.COW,
            EntityType.ZOMBIFIED_PIGLIN,
            EntityType.SHULKER,
            EntityType.ZOMBIE_VILLAGER
    );

    /**
     * Sets the plugin again; the constructor below already sets it.
     */
    public void setPlugin(RxHeadSteal plugin) {
        // Replaces the plugin reference that createMobHead and the log calls read on later deaths.
        this.plugin = plugin;
    }

    public MobHeadsDrop(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        Entity entity = event.getEntity();

        // Nur spezifische Mobs brauchen Kopf-Drops
        if (!HEAD_DROP_MOBS.contains(entity.getType())) return;

        // Prüfe, ob der Tod durch eine Entity verursacht wurde
        if (!(entity.getLastDamageCause() instanceof EntityDamageByEntityEvent)) return;
        EntityDamageByEntityEvent damageEvent = (EntityDamageByEntityEvent) entity.getLastDamageCause();
        // For an explosion, the damager is the creeper itself, so the powered check below can
        // inspect it.
        Entity killer = damageEvent.getDamager();

        // Nur wenn Creeper powered war
        if (!(killer instanceof Creeper) || !((Creeper) killer).isPowered()) return;

        // Entferne alle vorhandenen Köpfe aus dem Event (vanilla drops)
        event.getDrops().removeIf(item -> {
            // All seven head and skull materials are removed, not just the one matching the dying
            // mob, so no vanilla head survives in the drops.
            if (item.getType() == Material.PLAYER_HEAD ||
                    item.getType() == Material.SKELETON_SKULL ||
                    item.getType() == Material.WITHER_SKELETON_SKULL ||
                    item.getType() == Material.ZOMBIE_HEAD ||
                    item.getType() == Material.CREEPER_HEAD ||
                    item.getType() == Material.PIGLIN_HEAD ||
                    item.getType() == Material.DRAGON_HEAD) {
                // One log line is written for each head removed.
                plugin.getLogger().info("[MobHeadsDrop] Removed vanilla head from drops for " + entity.getType());
                return true;
            }
            return false;
        });

        // Erstelle den benutzerdefinierten Drop
        ItemStack head = createMobHead(entity);
        if (head != null) {
            // Dropped into the world instead of being added to event.getDrops(), so the head
            // filter that follows does not remove the custom head, which may itself be a
            // PLAYER_HEAD.
            entity.getWorld().dropItemNaturally(entity.getLocation(), head);
            plugin.getLogger().info("[MobHeadsDrop] Dropped custom head for " + entity.getType());
        }

        // Erneut Köpfe entfernen, falls noch welche durchgerutscht sind
        event.getDrops().removeIf(item -> {
            // Same material test as the first filter, applied once more to the drops list after
            // the custom head has been placed.
            if (item.getType() == Material.PLAYER_HEAD ||
                    item.getType() == Material.SKELETON_SKULL ||
                    item.getType() == Material.WITHER_SKELETON_SKULL ||
                    item.getType() == Material.ZOMBIE_HEAD ||
                    item.getType() == Material.CREEPER_HEAD ||
                    item.getType() == Material.PIGLIN_HEAD ||
                    item.getType() == Material.DRAGON_HEAD) {
                plugin.getLogger().info("[MobHeadsDrop] Final filter removed vanilla head from drops for " + entity.getType());
                return true;
            }
            return false;
        });
    }

    private ItemStack createMobHead(Entity entity) {
        String textureKey = getTextureKey(entity.getType());
        // A null result from the texture manager means no head exists for this key, so the
        // fallback branch builds one.
        ItemStack head = plugin.getTextureManager().getTextureHead(textureKey);

        if (head != null) {
            return head;
        } else {
            // Fallback: Erstelle einen einfachen Kopf mit dem Mob-Namen als Anzeigenamen
            ItemStack fallbackHead = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta meta = fallbackHead.getItemMeta();
            // If getItemMeta returns null, the unnamed head is returned as it is.
            if (meta != null) {
                // Example: an iron golem gives the gold-coloured name "Iron Golem Head".
                meta.setDisplayName(ChatColor.GOLD + getEntityDisplayName(entity.getType()) + " Head");
                fallbackHead.setItemMeta(meta);
            }
            return fallbackHead;
        }
    }

    /**
     * Maps a mob type to the key used to look up its texture head; almost every key is the enum
     * constant name.
     */
    private String getTextureKey(EntityType type) {
        // Konvertiere EntityType zu TextureManager-Key
        switch (type) {
            case HORSE -> { return "HORSE"; }
            case FROG -> { return "FROG"; }
            case CREEPER -> { return "CREEPER"; }
            case CHICKEN -> { return "CHICKEN"; }
            case ENDERMAN -> { return "ENDERMAN"; }
            case CAT -> { return "CAT"; }
            case WOLF -> { return "WOLF"; }
            case IRON_GOLEM -> { return "IRON_GOLEM"; }
            case SPIDER -> { return "SPIDER"; }
            case RAVAGER -> { return "RAVAGER"; }
            case GHAST -> { return "GHAST"; }
            case POLAR_BEAR -> { return "POLAR_BEAR"; }
            case BLAZE -> { return "BLAZE"; }
            case CAMEL -> { return "CAMEL"; }
            case SNIFFER -> { return "SNIFFER"; }
            case SLIME -> { return "SLIME"; }
            case VEX -> { return "VEX"; }
            case ALLAY -> { return "ALLAY"; }
            case PARROT -> { return "PARROT"; }
            case VILLAGER -> { return "VILLAGER"; }
            case BREEZE -> { return "BREEZE"; }
            case WITCH -> { return "WITCH"; }
            case DOLPHIN -> { return "DOLPHIN"; }
            case WITHER -> { return "WITHER"; }
            // The only key that differs from the enum name; it matches the key used for the dragon
            // head in EnderDragonHeadDrop.
            case ENDER_DRAGON -> { return "ENDERDRAGON"; }
            case WARDEN -> { return "WARDEN"; }
            case ZOMBIE -> { return "ZOMBIE"; }
            case ILLUSIONER -> { return "ILLUSIONER"; }
            case DONKEY -> { return "DONKEY"; }
            case PIGLIN -> { return "PIGLIN"; }
            case SKELETON -> { return "SKELETON"; }
            case PANDA -> { return "PANDA"; }
            case TURTLE -> { return "TURTLE"; }
            case PUFFERFISH -> { return "PUFFERFISH"; }
            case AXOLOTL -> { return "AXOLOTL"; }
            case RABBIT -> { return "RABBIT"; }
            case LLAMA -> { return "LLAMA"; }
            case SHEEP -> { return "SHEEP"; }
            case SQUID -> { return "SQUID"; }
            case EVOKER -> { return "EVOKER"; }
            case ENDERMITE -> { return "ENDERMITE"; }
            case DROWNED -> { return "DROWNED"; }
            case BEE -> { return "BEE"; }
            case HUSK -> { return "HUSK"; }
            case FOX -> { return "FOX"; }
            case GLOW_SQUID -> { return "GLOW_SQUID"; }
            case PIG -> { return "PIG"; }
            case COW -> { return "COW"; }
            case ZOMBIFIED_PIGLIN -> { return "ZOMBIFIED_PIGLIN"; }
            case SHULKER -> { return "SHULKER"; }
            case ZOMBIE_VILLAGER -> { return "ZOMBIE_VILLAGER"; }
            // Any type without a case falls back to its enum constant name as the key.
            default -> { return type.name(); }
        }
    }

    /**
     * Builds the readable mob name used in the fallback head's display name, with words
     * capitalised and separated by spaces.
     */
    private String getEntityDisplayName(EntityType type) {
        switch (type) {
            case HORSE -> { return "Horse"; }
            case FROG -> { return "Frog"; }
            case CREEPER -> { return "Creeper"; }
            case CHICKEN -> { return "Chicken"; }
            case ENDERMAN -> { return "Enderman"; }
            case CAT -> { return "Cat"; }
            case WOLF -> { return "Wolf"; }
            case IRON_GOLEM -> { return "Iron Golem"; }
            case SPIDER -> { return "Spider"; }
            case RAVAGER -> { return "Ravager"; }
            case GHAST -> { return "Ghast"; }
            case POLAR_BEAR -> { return "Polar Bear"; }
            case BLAZE -> { return "Blaze"; }
            case CAMEL -> { return "Camel"; }
            case SNIFFER -> { return "Sniffer"; }
            case SLIME -> { return "Slime"; }
            case VEX -> { return "Vex"; }
            case ALLAY -> { return "Allay"; }
            case PARROT -> { return "Parrot"; }
            case VILLAGER -> { return "Villager"; }
            case BREEZE -> { return "Breeze"; }
            case WITCH -> { return "Witch"; }
            case DOLPHIN -> { return "Dolphin"; }
            case WITHER -> { return "Wither"; }
            case ENDER_DRAGON -> { return "Ender Dragon"; }
            case WARDEN -> { return "Warden"; }
            case ZOMBIE -> { return "Zombie"; }
            case ILLUSIONER -> { return "Illusioner"; }
            case DONKEY -> { return "Donkey"; }
            case PIGLIN -> { return "Piglin"; }
            case SKELETON -> { return "Skeleton"; }
            case PANDA -> { return "Panda"; }
            case TURTLE -> { return "Turtle"; }
            case PUFFERFISH -> { return "Pufferfish"; }
            case AXOLOTL -> { return "Axolotl"; }
            case RABBIT -> { return "Rabbit"; }
            case LLAMA -> { return "Llama"; }
            case SHEEP -> { return "Sheep"; }
            case SQUID -> { return "Squid"; }
            case EVOKER -> { return "Evoker"; }
            case ENDERMITE -> { return "Endermite"; }
            case DROWNED -> { return "Drowned"; }
            case BEE -> { return "Bee"; }
            case HUSK -> { return "Husk"; }
            case FOX -> { return "Fox"; }
            case GLOW_SQUID -> { return "Glow Squid"; }
            case PIG -> { return "Pig"; }
            case COW -> { return "Cow"; }
            case ZOMBIFIED_PIGLIN -> { return "Zombified Piglin"; }
            case SHULKER -> { return "Shulker"; }
            case ZOMBIE_VILLAGER -> { return "Zombie Villager"; }
            // A type without a case gets its raw enum name, for example an upper-case name with
            // underscores.
            default -> { return type.name(); }
        }
    }
}
