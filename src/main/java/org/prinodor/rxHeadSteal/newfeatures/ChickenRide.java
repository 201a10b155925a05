/*
 * Lets a player ride and steer a chicken while wearing a head named "Zombie Head" in green.
 * Right-clicking a chicken on dry land seats the player and starts a task that repeats every tick.
 * That task and the move handler both turn the chicken to the player's yaw and pitch and push it
 * along the look direction. Both unseat the rider when the chicken's block is liquid, and leaving
 * the chicken zeroes its velocity.
 */
package org.prinodor.rxHeadSteal.newfeatures;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Chicken;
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

public class ChickenRide implements Listener {

    private final RxHeadSteal plugin;

    public ChickenRide(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onRightClickChicken(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // The pattern binds chicken; any other entity is ignored.
        if (!(event.getRightClicked() instanceof Chicken chicken)) return;

        if (!isWearingZombieHead(player)) return;

        // On this path the event is left uncancelled and no ride starts.
        if (chicken.getLocation().getBlock().isLiquid()) {
            player.sendMessage(ChatColor.RED + "Chickens can only be ridden on land!");
            return;
        }
        // Cancelling stops the default right-click handling before the player is seated.
        event.setCancelled(true);

        chicken.addPassenger(player);

        new BukkitRunnable() {
            public void run() {
                // Ends the task once the player dismounts or the chicken dies. The helmet is not
                // rechecked here, so this task keeps steering after the head is taken off.
                if (!chicken.getPassengers().contains(player) || chicken.isDead()) {
                    cancel();
                    return;
                }

                // Получаем направление взгляда игрока
                Vector lookDirection = player.getLocation().getDirection();

                // Устанавливаем rotation курицы как у игрока
                Location lookLocation = player.getLocation().setDirection(lookDirection);
                // The yaw and pitch come from the player's own location, so the chicken faces
                // where the rider looks.
                chicken.setRotation(lookLocation.getYaw(), lookLocation.getPitch());

                if (chicken.getLocation().getBlock().isLiquid()) {
                    chicken.removePassenger(player);
                    player.sendMessage(ChatColor.RED + "Chicken needs to stay on land!");
                    cancel();
                    return;
                }

                // The look vector has length 1, so the chicken moves 0.2 blocks per tick; looking
                // straight down gives (0, -0.2, 0).
                Vector movement = lookDirection.clone().multiply(0.2);
                chicken.setVelocity(movement);

            }
        }.runTaskTimer(plugin, 0, 1);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Runs only while the player rides a chicken, however they got on.
        if (!(player.getVehicle() instanceof Chicken chicken)) return;

        if (!isWearingZombieHead(player)) return;

        Vector lookDirection = player.getLocation().getDirection();

        Location lookLocation = player.getLocation().setDirection(lookDirection);
        chicken.setRotation(lookLocation.getYaw(), lookLocation.getPitch());

        // Follows the same liquid rule as the timer. Unseating here also lets the timer end on its
        // next run, because the player is no longer a passenger.
        if (chicken.getLocation().getBlock().isLiquid()) {
            chicken.removePassenger(player);
            player.sendMessage(ChatColor.RED + "Chicken needs to stay on land!");
            return;
        }

        Vector movement = lookDirection.clone().multiply(0.2);
        // Applied on each move event on top of the per-tick task, with the same 0.2 scale.
        chicken.setVelocity(movement);
    }

    @EventHandler
    public void onExit(VehicleExitEvent event) {
        if (event.getExited() instanceof Player player) {
            if (event.getVehicle() instanceof Chicken chicken) {
                // Clears the leftover push so the chicken stops whenever a player leaves it, with
                // or without the head.
                chicken.setVelocity(new Vector(0, 0, 0));
            }
        }
    }

    // Проверка шлема зомби
    private boolean isWearingZombieHead(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        // A null helmet or one that is not a player head fails first, so the meta reads below only
        // see player heads.
        if (helmet == null || helmet.getType() != Material.PLAYER_HEAD) {
            return false;
        }

        if (!helmet.hasItemMeta()) {
            return false;
        }

        ItemMeta meta = helmet.getItemMeta();
        if (!meta.hasDisplayName()) {
            return false;
        }

        String displayName = meta.getDisplayName();

        // Matches the name with its colour, as textures.yml gives it; an anvil rename cannot type
        // colour codes.
        return displayName.equals(ChatColor.GREEN + "Zombie Head");
    }

}
