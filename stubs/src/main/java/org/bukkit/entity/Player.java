// Stand-in (not the real Spigot API): only what RxHeadSteal calls, for its build and tests.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    void updateInventory();

    String getDisplayName();

    void setDisplayName(String name);

    GameMode getGameMode();

    boolean isSneaking();

    boolean isFlying();

    void setFlying(boolean flying);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    void kickPlayer(String message);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz);

    void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, T data);

    <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
            double extra, T data);

    /**
     * Spigot is a nested interface here, while Spigot's API makes Player.Spigot a class, so test
     * doubles can implement it directly.
     */
    Spigot spigot();

    /** Chat components sent to this player. */
    interface Spigot {
        void sendMessage(net.md_5.bungee.api.ChatMessageType position, net.md_5.bungee.api.chat.BaseComponent... components);
    }
}
