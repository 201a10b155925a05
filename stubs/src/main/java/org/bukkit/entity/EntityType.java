// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

public enum EntityType {
    /**
     * Many constants share Mob.class or Monster.class here, while Spigot gives each type its own
     * interface, so getEntityClass on COW returns Mob.
     */
    ALLAY(Mob.class),
    ARMOR_STAND(ArmorStand.class),
    ARROW(Arrow.class),
    AXOLOTL(Mob.class),
    BEE(Mob.class),
    BLAZE(Monster.class),
    BREEZE(Monster.class),
    CAMEL(Mob.class),
    CAT(Mob.class),
    CHICKEN(Chicken.class),
    COW(Mob.class),
    CREEPER(Creeper.class),
    DOLPHIN(Dolphin.class),
    DONKEY(Mob.class),
    DROWNED(Monster.class),
    ENDERMAN(Monster.class),
    ENDERMITE(Monster.class),
    ENDER_DRAGON(EnderDragon.class),
    EVOKER(Monster.class),
    EVOKER_FANGS(EvokerFangs.class),
    FALLING_BLOCK(FallingBlock.class),
    FIREBALL(Fireball.class),
    FOX(Mob.class),
    FROG(Mob.class),
    GHAST(Monster.class),
    GLOW_SQUID(Mob.class),
    HORSE(Mob.class),
    HUSK(Monster.class),
    ILLUSIONER(Monster.class),
    IRON_GOLEM(IronGolem.class),
    ITEM(Item.class),
    LLAMA(Mob.class),
    PANDA(Mob.class),
    PARROT(Mob.class),
    PHANTOM(Phantom.class),
    PIG(Mob.class),
    PIGLIN(Monster.class),
    PLAYER(Player.class),
    POLAR_BEAR(Mob.class),
    POTION(ThrownPotion.class),
    PUFFERFISH(Mob.class),
    RABBIT(Mob.class),
    RAVAGER(Monster.class),
    SHEEP(Mob.class),
    SHULKER(Monster.class),
    SHULKER_BULLET(ShulkerBullet.class),
    SILVERFISH(Silverfish.class),
    SKELETON(Monster.class),
    SLIME(Slime.class),
    SMALL_FIREBALL(SmallFireball.class),
    SNIFFER(Mob.class),
    SPIDER(Monster.class),
    SQUID(Mob.class),
    TRIDENT(Trident.class),
    TURTLE(Mob.class),
    VEX(Monster.class),
    VILLAGER(Villager.class),
    WARDEN(Monster.class),
    WITCH(Monster.class),
    WITHER(Monster.class),
    WITHER_SKULL(WitherSkull.class),
    WOLF(Wolf.class),
    ZOMBIE(Monster.class),
    ZOMBIE_VILLAGER(ZombieVillager.class),
    ZOMBIFIED_PIGLIN(Monster.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    /** The type whose interface is exactly the given one, used when the plug-in spawns by class. */
    public static EntityType fromClass(Class<?> kind) {
        // First exact match in declaration order: Mob.class gives ALLAY and Monster.class gives
        // BLAZE.
        for (EntityType type : values()) {
            if (type.entityClass == kind) {
                return type;
            }
        }
        throw new IllegalArgumentException("No entity type for " + kind.getName());
    }
}
