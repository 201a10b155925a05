// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    /**
     * Both arguments are dropped, unlike the API, which keeps the value.
     */
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
    }
}
