package org.prinodor.rxHeadSteal.listeners;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.prinodor.rxHeadSteal.RxHeadSteal;

/**
 * Handles deaths while the life system is off: a player killed by another player drops his own
 * head and is banned until that head is placed. The dropped-head marks are memory-only, so a
 * restart loses them while the ban by name stays.
 */
public class DeathListener implements Listener {

    private final RxHeadSteal plugin;

    // Players who dropped their head and have not been revived yet
    private final Set<UUID> droppedHeads = new HashSet<>();

    public DeathListener(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    // Nothing is kept from the config; lives.enabled is read on every death.
    public void reloadConfig() {
    }

    /**
     * True from the death until clearPlayerDroppedHead is called; a restart empties it.
     */
    public boolean didPlayerDropHead(UUID playerId) {
        return droppedHeads.contains(playerId);
    }

    public void clearPlayerDroppedHead(UUID playerId) {
        // Removing a player who never dropped a head does nothing.
        droppedHeads.remove(playerId);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // With lives enabled, Lifelistener handles every death.
        if (plugin.getLifeListener().isLifeSystemEnabled()) {
            return;
        }

        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Natural deaths and self-kills drop no head.
        if (killer == null || killer == victim) {
            return;
        }

        // Dropped into the world, not into the event's drops, which Lifelistener strips of heads.
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        // Without meta the head drops plain, with no owner or name.
        if (meta != null) {
            // The owning player is set so ReviveListener can find the owner's name from the head.
            meta.setOwningPlayer(victim);
            // Plain text, no colour: "Steve" gives "Steve's Head".
            meta.setDisplayName(victim.getName() + "'s Head");
            skull.setItemMeta(meta);
        }
        victim.getWorld().dropItemNaturally(victim.getLocation(), skull);
        // Marked even when the meta was null and the head carries no owner.
        droppedHeads.add(victim.getUniqueId());

        // Trapped in the banbox when one exists, kicked otherwise.
        plugin.getBanboxManager().banPlayer(victim, "Your head was taken by " + killer.getName());
    }
}
