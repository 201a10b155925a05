// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.enchantments;

/**
 * An enum here; in Spigot, Enchantment is a class, not an enum.
 */
public enum Enchantment {
    CHANNELING,
    LOYALTY
}
