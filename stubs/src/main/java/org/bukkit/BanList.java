// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit;

import java.util.Date;

public interface BanList {
    enum Type {
        NAME
    }

    Object addBan(String target, String reason, Date expires, String source);

    boolean isBanned(String target);

    void pardon(String target);
}
