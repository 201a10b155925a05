/*
 * Drops a head from the plugin's texture manager at the spot where an Ender Dragon dies and
 * announces it in that world. The head is built under the key "ENDERDRAGON"; if the texture
 * manager returns null, nothing is dropped and no message is sent. Any dragon death counts,
 * whatever killed it.
 */
package org.prinodor.rxHeadSteal.newfeatures;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class EnderDragonHeadDrop implements Listener {
    private final RxHeadSteal plugin;

    public EnderDragonHeadDrop(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEnderDragonDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon)) return;

        // Use plugin to access texture manager
        ItemStack enderDragonHead = plugin.getTextureManager().createHead("ENDERDRAGON");
        if (enderDragonHead != null) {
            event.getEntity().getWorld().dropItemNaturally(
                    event.getEntity().getLocation(),
                    enderDragonHead
            );

            // Send message to any players in the world
            for (Player player : event.getEntity().getWorld().getPlayers()) {
                // Only players in the dragon's own world receive the message.
                player.sendMessage("§8§l[§5Head Steal§8§l] §7The Ender Dragon dropped its head!");
            }
        }
    }
}
