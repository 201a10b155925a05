// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile {
    void setYield(float yield);

    void setIsIncendiary(boolean incendiary);

    void setDirection(Vector direction);

    Vector getDirection();
}
