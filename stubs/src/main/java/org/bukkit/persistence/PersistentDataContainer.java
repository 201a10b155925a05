// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <T> void set(NamespacedKey key, PersistentDataType<T> type, T value);

    <T> boolean has(NamespacedKey key, PersistentDataType<T> type);

    boolean has(NamespacedKey key);

    java.util.Set<NamespacedKey> getKeys();

    <T> T get(NamespacedKey key, PersistentDataType<T> type);
}
