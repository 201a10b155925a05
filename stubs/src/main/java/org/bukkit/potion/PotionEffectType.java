// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.potion;

public enum PotionEffectType {
    BAD_OMEN,
    BLINDNESS,
    DOLPHINS_GRACE,
    FIRE_RESISTANCE,
    GLOWING,
    HUNGER,
    INSTANT_DAMAGE,
    INVISIBILITY,
    JUMP_BOOST,
    LEVITATION,
    MINING_FATIGUE,
    NAUSEA,
    NIGHT_VISION,
    POISON,
    REGENERATION,
    RESISTANCE,
    SLOWNESS,
    SLOW_FALLING,
    SPEED,
    STRENGTH,
    UNLUCK,
    WATER_BREATHING,
    WEAKNESS,
    WITHER;

    public String getName() {
        return name();
    }
}
