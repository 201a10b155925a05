// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);

    OfflinePlayer getOwningPlayer();

    void setOwnerProfile(PlayerProfile profile);

    PlayerProfile getOwnerProfile();
}
