// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

public interface FallingBlock extends Entity {
    void setDropItem(boolean drop);

    void setCancelDrop(boolean cancelDrop);

    void setHurtEntities(boolean hurt);

    org.bukkit.block.data.BlockData getBlockData();
}
