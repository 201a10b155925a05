// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Wolf extends Mob {
    void setTamed(boolean tamed);

    boolean isTamed();

    void setOwner(AnimalTamer owner);

    AnimalTamer getOwner();

    void setCollarColor(DyeColor color);

    void setAdult();
}
