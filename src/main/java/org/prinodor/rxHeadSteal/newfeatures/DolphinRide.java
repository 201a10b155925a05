/*
 * Lets a player ride a dolphin by right-clicking it while wearing a player head whose display name
 * matches the check at the bottom, as long as the dolphin is in a liquid block. The click seats
 * the player and starts a task that runs every tick, turning the dolphin to the rider's view and
 * pushing it that way. The move handler applies the same steering on each move event from a rider
 * wearing the head. Leaving liquid dismounts the rider, and any exit from a dolphin zeroes its
 * velocity.
 */
package org.prinodor.rxHeadSteal.newfeatures;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Dolphin;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class DolphinRide implements Listener {

    private final RxHeadSteal plugin;

    public DolphinRide(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onRightClickDolphin(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // The pattern binding names the clicked entity as a dolphin; clicking any other entity
        // ends the handler with no effect.
        if (!(event.getRightClicked() instanceof Dolphin dolphin)) return;

        // Kopf-Check
        if (!isWearingDolphinHead(player)) return;

        // Muss im Wasser sein
        if (!dolphin.getLocation().getBlock().isLiquid()) {
            // Bukkit's isLiquid is true for any liquid block at the dolphin's position, so lava
            // passes the check as well as water.
            player.sendMessage("§cDolphins can only be ridden in water!");
            return;
        }

        // Cancelling stops the server's normal handling of this click, so only the mount below
        // takes effect.
        event.setCancelled(true);

        // Spieler auf Dolphin setzen
        dolphin.addPassenger(player);

        // Bewegung + Kamera-Steuerung
        new BukkitRunnable() {
            // With delay 0 and period 1 below, this body runs at once and then every tick until it
            // cancels itself.
            @Override
            public void run() {
                // Stops the task once the player is no longer a passenger or the dolphin is dead,
                // so a task does not outlive its ride.
                if (!dolphin.getPassengers().contains(player) || dolphin.isDead()) {
                    cancel();
                    return;
                }

                // Einfache Steuerung mit Blickrichtung
                Vector direction = player.getLocation().getDirection();

                // Passe die Blickrichtung des Dolphins an die Spielerblickrichtung an
                Location lookLocation = player.getLocation().setDirection(direction);
                // The dolphin takes the rider's yaw and pitch, so it faces wherever the player
                // looks.
                dolphin.setRotation(lookLocation.getYaw(), lookLocation.getPitch());

                // Prüfe ob Dolphin noch im Wasser ist
                if (!dolphin.getLocation().getBlock().isLiquid()) {
                    // Leaving liquid ends the ride: the rider is dismounted and the task stops.
                    dolphin.removePassenger(player);
                    player.sendMessage("§cDolphin needs to stay in water!");
                    cancel();
                    return;
                }

                // Setze Geschwindigkeit basierend auf Spieler-Blickrichtung
                Vector velocity = direction.clone().multiply(0.3);
                // getDirection is a unit vector, so the speed is 0.3 blocks per tick; looking
                // straight along +X gives (0.3, 0, 0), and looking down pushes the dolphin
                // downward.
                dolphin.setVelocity(velocity);
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Only players riding a dolphin are steered here; this also runs alongside any tick task
        // started by a right-click.
        if (!(player.getVehicle() instanceof Dolphin dolphin)) return;

        if (!isWearingDolphinHead(player)) return;

        // Steuerung mit Blickrichtung
        Vector direction = player.getLocation().getDirection();

        // Passe die Blickrichtung des Dolphins an die Spielerblickrichtung an
        Location lookLocation = player.getLocation().setDirection(direction);
        dolphin.setRotation(lookLocation.getYaw(), lookLocation.getPitch());

        // Prüfe ob Dolphin noch im Wasser ist
        if (!dolphin.getLocation().getBlock().isLiquid()) {
            // Same rule as the tick task: outside liquid the rider is dismounted, and velocity is
            // left unchanged.
            dolphin.removePassenger(player);
            player.sendMessage("§cDolphin needs to stay in water!");
            return;
        }

        // Setze Geschwindigkeit basierend auf Spieler-Blickrichtung
        Vector velocity = direction.clone().multiply(0.3);
        dolphin.setVelocity(velocity);
    }

    @EventHandler
    public void onExit(VehicleExitEvent event) {
        if (!(event.getExited() instanceof Player player)) return;

        if (event.getVehicle() instanceof Dolphin dolphin) {
            // Clears the last push set by the steering code, so the dolphin does not keep moving
            // at the rider's speed after the exit.
            dolphin.setVelocity(new Vector(0, 0, 0));
        }
    }

    private boolean isWearingDolphinHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        // A missing helmet, any item other than a player head, or an item without meta all count
        // as not wearing the dolphin head.
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD || !helmet.hasItemMeta()) return false;

        ItemMeta meta = helmet.getItemMeta();
        if (!meta.hasDisplayName()) return false;

        // The name must match exactly, including its colour and format codes; texture and owner
        // are not checked.
        String displayName = meta.getDisplayName();

        // Erkennung erfolgt nur über den Anzeigenamen
        return displayName.equals("§3§lDolphin Head");
    }

}
