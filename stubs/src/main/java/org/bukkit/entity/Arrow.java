// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

public interface Arrow extends Projectile {
}
