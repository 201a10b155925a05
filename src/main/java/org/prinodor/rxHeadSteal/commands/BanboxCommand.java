/*
 * Lets a player with the rxheadsteal.banbox permission either remove the existing banbox or create
 * one at their current position. The banbox itself is read and changed only through the plugin's
 * banbox manager. Console senders and players without the permission get an error and nothing
 * changes.
 */
package org.prinodor.rxHeadSteal.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.prinodor.rxHeadSteal.RxHeadSteal;

public class BanboxCommand implements CommandExecutor {
    
    private final RxHeadSteal plugin;
    
    public BanboxCommand(RxHeadSteal plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern variable binds player only for in-game senders, and every later step relies
        // on it.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        if (!player.hasPermission("rxheadsteal.banbox")) {
            player.sendMessage("§cYou don't have permission to use the banbox feature!");
            return true;
        }

        // Only the first argument is checked, case-insensitively, so "/banbox REMOVE x" also
        // removes, and any other argument falls through to creation.
        if (args.length > 0 && args[0].equalsIgnoreCase("remove")) {
            if (plugin.getBanboxManager().hasBanbox()) {
                plugin.getBanboxManager().removeBanbox();
                player.sendMessage("§aBanbox removed successfully!");
            } else {
                player.sendMessage("§cNo banbox exists to remove!");
            }
            return true;
        }

        // Only one banbox is allowed at a time, so creation is refused until "remove" has been
        // used.
        if (plugin.getBanboxManager().hasBanbox()) {
            player.sendMessage("§cA banbox is already located somewhere in this world!");
            player.sendMessage("§eUse §6/banbox remove §eto remove the existing banbox, then try again.");
            return true;
        }

        // The banbox goes at the player's location at the moment the command runs.
        plugin.getBanboxManager().createBanbox(player, player.getLocation());
        player.sendMessage("§aBanbox created successfully!");

        return true;
    }
}
