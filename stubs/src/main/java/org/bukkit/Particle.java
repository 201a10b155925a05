// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit;

public enum Particle {
    ASH,
    BLOCK,
    BUBBLE,
    CLOUD,
    CRIT,
    DRAGON_BREATH,
    DRIPPING_LAVA,
    DRIPPING_WATER,
    DUST,
    ELECTRIC_SPARK,
    ENCHANT,
    END_ROD,
    EXPLOSION,
    FIREWORK,
    FLAME,
    HAPPY_VILLAGER,
    HEART,
    ITEM,
    LARGE_SMOKE,
    LAVA,
    PORTAL,
    REVERSE_PORTAL,
    SMOKE,
    SNOWFLAKE,
    SONIC_BOOM,
    SOUL_FIRE_FLAME,
    SPIT,
    SPLASH,
    SQUID_INK,
    SWEEP_ATTACK,
    TOTEM_OF_UNDYING,
    WITCH;

    /** Colour and size of a dust particle; there is no renderer to use them. */
    public static class DustOptions {
        /**
         * A null colour is accepted here; Bukkit throws on it.
         */
        public DustOptions(Color color, float size) {
        }
    }
}
