// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

public interface EvokerFangs extends Entity {
    void setOwner(LivingEntity owner);

    LivingEntity getOwner();
}
