/*
 * Handles the /headsteal command and its tab completion for players. onCommand dispatches on the
 * first argument to subcommands that open GUIs, hand out head and life items, manage the banbox,
 * list and revive banned or dead players, set head cooldowns and reload configuration. Most work
 * goes to components fetched from the plugin object at each use, so the only state this class
 * keeps is the plugin reference and a static set of players exempt from cooldowns, which other
 * code reads through hasCooldownBypass. Every item handed out goes through giveOrDrop, so a full
 * inventory never loses it. onTabComplete repeats most of the per-subcommand permission checks.
 */
package org.prinodor.rxHeadSteal.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.prinodor.rxHeadSteal.RxHeadSteal;

/**
 * Serves as both the executor and the tab completer for the command, so the subcommand names and
 * permissions in onCommand and onTabComplete must be kept in step by hand.
 */
public class BasicCommands implements CommandExecutor, TabCompleter {

    /**
     * Source of every manager and listener used below; each accessor is called at the point of use
     * rather than stored in a field here.
     */
    private final RxHeadSteal plugin;
    /**
     * Static, so every instance of this class shares one set; entries are added and removed only
     * by the cooldown subcommand and are kept only in memory.
     */
    private static final Set<UUID> cooldownBypassPlayers = new HashSet<>();

    public BasicCommands(RxHeadSteal plugin) {
        this.plugin = plugin;
    }

    /**
     * True from the moment an admin runs "cooldown <player> enable" until "cooldown <player>
     * disable" removes the UUID again.
     */
    public static boolean hasCooldownBypass(UUID playerUUID) {
        return cooldownBypassPlayers.contains(playerUUID);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Uses a pattern variable, so player is bound only when the sender really is a Player;
        // console and command blocks stop here. Returning true on every path keeps Bukkit from
        // printing the command's usage text, which it does when onCommand returns false.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        // This base permission gates every subcommand, including the help list, before any
        // subcommand permission is checked.
        if (!player.hasPermission("rxheadsteal.use")) {
            player.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        // With no arguments the help list is the whole reply and nothing else runs.
        if (args.length == 0) {
            // Show help menu
            player.sendMessage("§8[§5Head Steal§8] §7Available commands:");
            player.sendMessage("§e/headsteal heads §7- Open mob heads collection GUI");
            player.sendMessage("§e/headsteal give <player> <head> §7- Give a mob head to player");
            player.sendMessage("§e/headsteal giveall <player> §7- Give all mob heads to player (Admin)");
            player.sendMessage("§e/headsteal setcooldown <head> <seconds> §7- Set cooldown for a mob head");
            player.sendMessage("§e/headsteal cooldown <player> <enable/disable> §7- Bypass cooldowns for player (Admin)");
            player.sendMessage("§e/headsteal banbox §7- Create a banbox");
            player.sendMessage("§e/headsteal banbox remove §7- Remove existing banbox");
            player.sendMessage("§e/headsteal listbanboxes §7- List all banboxes (Admin)");
            player.sendMessage("§e/headsteal listdead §7- List all players in revive list (Admin)");
            player.sendMessage("§e/headsteal revive <player> §7- Revive a banned player (Admin)");
            player.sendMessage("§e/headsteal reload §7- Reload all configuration files (Admin)");
            player.sendMessage("§e/headsteal withdrawlife [amount] §7- Convert your lives into solid life items (last life protected)");
            player.sendMessage("§e/headsteal getlife [amount] §7- Get life items (Admin)");
            player.sendMessage("§e/headsteal unbanrecipe §7- View player unban recipe");
            player.sendMessage("§e/headsteal listheads §7- List all available mob heads");
            return true;
        }

        // Lower-casing makes the subcommand name case-insensitive, so "/headsteal HEADS" matches
        // "heads"; later arguments keep their case unless a branch converts them.
        String subcommand = args[0].toLowerCase();

        switch (subcommand) {
            case "heads":
                if (!player.hasPermission("rxheadsteal.heads")) {
                    player.sendMessage("§cYou don't have permission to use the heads GUI!");
                    return true;
                }

                // Open the GUI
                plugin.getMobHeads().openGUI(player);
                player.sendMessage("§aOpening mob heads collection...");
                return true;

            case "banbox":
                if (!player.hasPermission("rxheadsteal.banbox")) {
                    player.sendMessage("§cYou don't have permission to use the banbox feature!");
                    return true;
                }

                // Check if remove argument is provided
                if (args.length > 1 && args[1].equalsIgnoreCase("remove")) {
                    // The remove check runs before the existence check so removal works while a
                    // banbox exists; any second argument other than "remove", such as "banbox
                    // foo", falls through and is treated as a creation request.
                    if (plugin.getBanboxManager().hasBanbox()) {
                        plugin.getBanboxManager().removeBanbox(); // Remove the existing banbox
                        player.sendMessage("§aBanbox removed successfully!");
                    } else {
                        player.sendMessage("§cNo banbox exists to remove!");
                    }
                    return true;
                }

                // Check if a banbox already exists in the server
                if (plugin.getBanboxManager().hasBanbox()) {
                    // The argument-free hasBanbox() is asked whether any banbox exists at all, so
                    // through this path only one banbox can exist at a time, whoever made it.
                    player.sendMessage("§cA banbox is already located somewhere in this world!");
                    player.sendMessage("§eUse §6/hs banbox remove §eto remove the existing banbox, then try again.");
                    return true;
                }

                // Create banbox at player's location
                plugin.getBanboxManager().createBanbox(player, player.getLocation());
                player.sendMessage("§aBanbox created successfully!");
                return true;

            // Unlike "banbox remove", this branch uses the per-player hasBanbox and removeBanbox
            // overloads, so it acts only on the sender's own banbox.
            case "removebanbox":
                if (!player.hasPermission("rxheadsteal.banbox")) {
                    player.sendMessage("§cYou don't have permission to manage banboxes!");
                    return true;
                }

                if (plugin.getBanboxManager().hasBanbox(player)) {
                    plugin.getBanboxManager().removeBanbox(player);
                    player.sendMessage("§aYour banbox has been removed!");
                } else {
                    player.sendMessage("§cYou don't have a banbox to remove!");
                }
                return true;

            case "listbanboxes":
                if (!player.hasPermission("rxheadsteal.admin")) {
                    player.sendMessage("§cYou don't have permission to list banboxes!");
                    return true;
                }

                // Keys are the owners' UUIDs and values are the banbox locations; an empty map
                // gives the single "No banboxes exist" line.
                Map<UUID, Location> allBanboxes = plugin.getBanboxManager().getAllBanboxes();
                if (allBanboxes.isEmpty()) {
                    player.sendMessage("§7No banboxes exist.");
                } else {
                    player.sendMessage("§6=== Active Banboxes ===");
                    for (Map.Entry<UUID, Location> entry : allBanboxes.entrySet()) {
                        // The owner may be offline, so the name is looked up through the
                        // offline-player record for the stored UUID.
                        String playerName = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                        Location loc = entry.getValue();
                        // The (int) casts truncate toward zero, so a banbox at x = -3.7, y = 64.9
                        // shows as -3, 64.
                        player.sendMessage("§e" + playerName + " §7- §f" + loc.getWorld().getName() +
                                " §7(§f" + (int)loc.getX() + ", " + (int)loc.getY() + ", " + (int)loc.getZ() + "§7)");
                    }
                }
                return true;

            case "listdead":
                if (!player.hasPermission("rxheadsteal.admin")) {
                    player.sendMessage("§cYou don't have permission to list players in revive list!");
                    return true;
                }

                // Get all banned players from BanboxManager
                List<String> bannedPlayers = plugin.getBanboxManager().getBannedPlayers();

                // Get all dead players from LifeListener (if life system is enabled)
                List<String> deadPlayers = new ArrayList<>();
                // The offline-player list covers players who have joined the server before;
                // entries with no known name are skipped so the listing never prints a missing
                // name.
                if (plugin.getLifeListener().isLifeSystemEnabled()) {
                    for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                        if (offlinePlayer.getName() != null && plugin.getLifeListener().isPlayerDead(offlinePlayer.getUniqueId())) {
                            deadPlayers.add(offlinePlayer.getName());
                        }
                    }
                }

                // Get all players who dropped heads (if life system is disabled)
                List<String> droppedHeadPlayers = new ArrayList<>();
                // This scan runs under the opposite test to the one above, so within one call the
                // dead-player list is filled only with the life system on and the dropped-head
                // list only with it off.
                if (!plugin.getLifeListener().isLifeSystemEnabled()) {
                    for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
                        if (offlinePlayer.getName() != null && plugin.getLifeListener().didPlayerDropHead(offlinePlayer.getUniqueId())) {
                            droppedHeadPlayers.add(offlinePlayer.getName());
                        }
                    }
                }

                // Display results
                if (bannedPlayers.isEmpty() && deadPlayers.isEmpty() && droppedHeadPlayers.isEmpty()) {
                    // Reached only when all three lists are empty.
                    player.sendMessage("§7No players are currently banned or dead.");
                } else {
                    if (!bannedPlayers.isEmpty()) {
                        player.sendMessage("§6=== Banned Players ===");
                        for (String bannedPlayer : bannedPlayers) {
                            player.sendMessage("§c" + bannedPlayer);
                        }
                        player.sendMessage("§7Total: §c" + bannedPlayers.size() + " players");
                    }

                    if (!deadPlayers.isEmpty()) {
                        // A blank line is sent only when an earlier block was printed, so the
                        // output never starts with an empty line.
                        if (!bannedPlayers.isEmpty()) {
                            player.sendMessage(""); // Add separator
                        }
                        player.sendMessage("§6=== Dead Players (Life System) ===");
                        for (String deadPlayer : deadPlayers) {
                            player.sendMessage("§e" + deadPlayer);
                        }
                        player.sendMessage("§7Total: §e" + deadPlayers.size() + " players");
                    }

                    if (!droppedHeadPlayers.isEmpty()) {
                        // Checks both earlier lists, since either one may have printed a block
                        // above this one.
                        if (!bannedPlayers.isEmpty() || !deadPlayers.isEmpty()) {
                            player.sendMessage(""); // Add separator
                        }
                        player.sendMessage("§6=== Players Who Dropped Heads ===");
                        for (String droppedPlayer : droppedHeadPlayers) {
                            player.sendMessage("§d" + droppedPlayer);
                        }
                        player.sendMessage("§7Total: §d" + droppedHeadPlayers.size() + " players");
                    }

                    // A plain sum of the three list sizes, so 2 banned and 3 dead gives 5.
                    int totalPlayers = bannedPlayers.size() + deadPlayers.size() + droppedHeadPlayers.size();
                    player.sendMessage(""); // Add separator
                    player.sendMessage("§6=== Total Players in Revive List ===");
                    player.sendMessage("§7Total: §6" + totalPlayers + " players");
                }
                return true;

            case "revive":
                if (!player.hasPermission("rxheadsteal.admin")) {
                    player.sendMessage("§cYou don't have permission to revive players!");
                    return true;
                }

                // Needs a player name as the second argument; further arguments are ignored.
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /headsteal revive <player>");
                    return true;
                }

                String playerToRevive = args[1];

                // The name is passed on exactly as typed; a false result is reported to the sender
                // as the player not being banned.
                if (plugin.getBanboxManager().revivePlayer(playerToRevive)) {
                    player.sendMessage("§aSuccessfully revived " + playerToRevive + "!");

                    // Notify the revived player if they're online
                    Player revivedPlayer = Bukkit.getPlayer(playerToRevive);
                    // getPlayer returns null for players who are offline, so only an online player
                    // gets the notice.
                    if (revivedPlayer != null) {
                        revivedPlayer.sendMessage("§aYou have been revived by " + player.getName() + "!");
                    }
                } else {
                    player.sendMessage("§cPlayer '" + playerToRevive + "' is not banned!");
                }
                return true;

            case "give":
                if (!player.hasPermission("rxheadsteal.give")) {
                    player.sendMessage("§cYou don't have permission to give heads!");
                    return true;
                }

                // "/headsteal give" with nothing after it only prints usage and the head list.
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /headsteal give <player> <head>");
                    player.sendMessage("§7Available heads: OPERATOR, HORSE, FROG, CREEPER, CHICKEN, ENDERMAN, CAT, WOLF, IRON_GOLEM, SPIDER, RAVAGER, GHAST, POLAR_BEAR, BLAZE, CAMEL, SNIFFER, SLIME, VEX, ALLAY, PARROT, VILLAGER, BREEZE, WITCH, DOLPHIN, WITHER, WARDEN, ENDERDRAGON, ZOMBIE, ILLUSIONER, DONKEY, PIGLIN, SKELETON, PANDA, TURTLE, PUFFERFISH, AXOLOTL, HEART, SILVERFISH, RABBIT, LLAMA, SHEEP, SQUID, EVOKER, ENDERMITE, DROWNED, BEE, HUSK, FOX, GLOW_SQUID, PIG, COW, ZOMBIFIED_PIGLIN, SHULKER, ZOMBIE_VILLAGER");
                    return true;
                }

                // Two argument shapes are accepted: "give <player> <head>" and "give <head>",
                // which targets the sender. For example "/headsteal give creeper" gives a CREEPER
                // head to the sender, while "/headsteal give Steve" treats STEVE as the head type
                // for the sender.
                String targetPlayerName = args[1];
                String headType;

                if (args.length >= 3) {
                    // Head types are upper-cased, so "creeper" and "Creeper" both become CREEPER
                    // before lookup.
                    headType = args[2].toUpperCase();
                } else {
                    // If only 2 args, first is head type, target is self
                    headType = args[1].toUpperCase();
                    targetPlayerName = player.getName();
                }

                // The target must be online; there is no path here that stores items for an
                // offline player.
                Player targetPlayer = Bukkit.getPlayer(targetPlayerName);
                if (targetPlayer == null) {
                    player.sendMessage("§cPlayer '" + targetPlayerName + "' is not online!");
                    return true;
                }

                // Handle "ALL" case: give every head to target
                if (headType.equals("ALL")) {
                    // This 54-name list is repeated in the usage text, the giveall and listheads
                    // branches and the tab completer, so a new head has to be added to each copy.
                    List<String> allHeads = Arrays.asList(
                            "OPERATOR", "HORSE", "FROG", "CREEPER", "CHICKEN", "ENDERMAN", "CAT", "WOLF",
                            "IRON_GOLEM", "SPIDER", "RAVAGER", "GHAST", "POLAR_BEAR", "BLAZE", "CAMEL",
                            "SNIFFER", "SLIME", "VEX", "ALLAY", "PARROT", "VILLAGER", "BREEZE", "WITCH",
                            "DOLPHIN", "WITHER", "WARDEN", "ENDERDRAGON", "ZOMBIE", "ILLUSIONER", "DONKEY",
                            "PIGLIN", "SKELETON", "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL", "HEART",
                            "SILVERFISH", "RABBIT", "LLAMA", "SHEEP", "SQUID", "EVOKER", "ENDERMITE",
                            "DROWNED", "BEE", "HUSK", "FOX", "GLOW_SQUID", "PIG", "COW", "ZOMBIFIED_PIGLIN",
                            "SHULKER", "ZOMBIE_VILLAGER"
                    );

                    for (String h : allHeads) {
                        // Head types for which createHead returns null are skipped without a
                        // message, and the loop carries on with the next name.
                        ItemStack head = plugin.getTextureManager().createHead(h);
                        if (head != null) {
                            giveOrDrop(targetPlayer, head);
                        }
                    }

                    targetPlayer.sendMessage("§aYou received ALL heads!");
                    player.sendMessage("§aGave ALL heads to " + targetPlayer.getName() + "!");
                    return true;
                }

                // A null result from createHead is the only signal that the head type is unknown,
                // and it produces the error message below.
                ItemStack head = plugin.getTextureManager().createHead(headType);
                if (head != null) {
                    giveOrDrop(targetPlayer, head);
                    targetPlayer.sendMessage("§aYou received a " + headType + " head!");
                    player.sendMessage("§aGave " + headType + " head to " + targetPlayer.getName() + "!");
                } else {
                    player.sendMessage("§cUnknown head type: " + headType);
                }
                return true;

            case "giveall":
                // Needs the admin permission, not the give permission used by the give subcommand.
                if (!player.hasPermission("rxheadsteal.admin")) {
                    player.sendMessage("§cYou don't have permission to give all heads!");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage("§cUsage: /headsteal giveall <player>");
                    return true;
                }

                String targetPlayerForAll = args[1];
                Player targetPlayerAll = Bukkit.getPlayer(targetPlayerForAll);
                if (targetPlayerAll == null) {
                    player.sendMessage("§cPlayer '" + targetPlayerForAll + "' is not online!");
                    return true;
                }

                // Get all available mob heads
                List<String> allHeads = Arrays.asList(
                    "OPERATOR", "HORSE", "FROG", "CREEPER", "CHICKEN", "ENDERMAN", "CAT", "WOLF",
                    "IRON_GOLEM", "SPIDER", "RAVAGER", "GHAST", "POLAR_BEAR", "BLAZE", "CAMEL",
                    "SNIFFER", "SLIME", "VEX", "ALLAY", "PARROT", "VILLAGER", "BREEZE", "WITCH",
                    "DOLPHIN", "WITHER", "WARDEN", "ENDERDRAGON", "ZOMBIE", "ILLUSIONER", "DONKEY",
                    "PIGLIN", "SKELETON", "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL", "HEART",
                    "SILVERFISH", "RABBIT", "LLAMA", "SHEEP", "SQUID", "EVOKER", "ENDERMITE",
                    "DROWNED", "BEE", "HUSK", "FOX", "GLOW_SQUID", "PIG", "COW", "ZOMBIFIED_PIGLIN",
                    "SHULKER", "ZOMBIE_VILLAGER"
            );

                // Counts only heads that createHead actually built, so the reported number drops
                // below 54 if some types return null.
                int givenCount = 0;
                for (String mobHeadType : allHeads) {
                    ItemStack mobHead = plugin.getTextureManager().createHead(mobHeadType);
                    if (mobHead != null) {
                        giveOrDrop(targetPlayerAll, mobHead);
                        givenCount++;
                    }
                }

                targetPlayerAll.sendMessage("§aYou received " + givenCount + " mob heads!");
                player.sendMessage("§aGave " + givenCount + " mob heads to " + targetPlayerAll.getName() + "!");
                return true;

            case "setcooldown":
                if (!player.hasPermission("rxheadsteal.setcooldown")) {
                    player.sendMessage("§cYou don't have permission to set cooldowns!");
                    return true;
                }

                // Needs both a head type and a number; the head type is upper-cased but is not
                // checked against the list here.
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /headsteal setcooldown <head> <seconds>");
                    player.sendMessage("§7Available heads: OPERATOR, HORSE, FROG, CREEPER, CHICKEN, ENDERMAN, CAT, WOLF, IRON_GOLEM, SPIDER, RAVAGER, GHAST, POLAR_BEAR, BLAZE, CAMEL, SNIFFER, SLIME, VEX, ALLAY, PARROT, VILLAGER, BREEZE, WITCH, DOLPHIN, WITHER, WARDEN, ENDERDRAGON, ZOMBIE, ILLUSIONER, DONKEY, PIGLIN, SKELETON, PANDA, TURTLE, PUFFERFISH, AXOLOTL, HEART, SILVERFISH, RABBIT, LLAMA, SHEEP, SQUID, EVOKER, ENDERMITE, DROWNED, BEE, HUSK, FOX, GLOW_SQUID, PIG, COW, ZOMBIFIED_PIGLIN, SHULKER, ZOMBIE_VILLAGER");
                    return true;
                }

                String cooldownHeadType = args[1].toUpperCase();
                try {
                    // Decimals such as "1.5", words and values outside the int range all throw
                    // NumberFormatException and land in the catch below.
                    int cooldownSeconds = Integer.parseInt(args[2]);

                    // Zero is accepted, so "setcooldown CREEPER 0" passes the value 0 on to the
                    // mob heads component.
                    if (cooldownSeconds < 0) {
                        player.sendMessage("§cCooldown must be 0 or positive!");
                        return true;
                    }

                    plugin.getMobHeads().setHeadCooldown(cooldownHeadType, cooldownSeconds);
                    player.sendMessage("§aSet cooldown for " + cooldownHeadType + " to " + cooldownSeconds + " seconds!");
                    return true;
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid number format! Please enter a valid number of seconds.");
                    return true;
                }

            case "cooldown":
                if (!player.hasPermission("rxheadsteal.admin")) {
                    player.sendMessage("§cYou don't have permission to manage cooldown bypass!");
                    return true;
                }

                // Needs a player name and an action; the action is lower-cased so "ENABLE" also
                // works.
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /headsteal cooldown <player> <enable/disable>");
                    return true;
                }

                String bypassTargetName = args[1];
                String action = args[2].toLowerCase();

                // The target has to be online for both enable and disable, so a bypass cannot be
                // switched off here for a player who has left.
                Player bypassTarget = Bukkit.getPlayer(bypassTargetName);
                if (bypassTarget == null) {
                    player.sendMessage("§cPlayer '" + bypassTargetName + "' is not online!");
                    return true;
                }

                if (action.equals("enable")) {
                    // Adding a UUID already in the set leaves it unchanged, so enabling twice has
                    // no further effect.
                    cooldownBypassPlayers.add(bypassTarget.getUniqueId());
                    player.sendMessage("§aEnabled cooldown bypass for " + bypassTarget.getName() + "!");
                    bypassTarget.sendMessage("§aYour cooldowns have been bypassed by an admin!");
                    return true;
                } else if (action.equals("disable")) {
                    cooldownBypassPlayers.remove(bypassTarget.getUniqueId());
                    player.sendMessage("§cDisabled cooldown bypass for " + bypassTarget.getName() + "!");
                    bypassTarget.sendMessage("§cYour cooldown bypass has been disabled by an admin!");
                    return true;
                } else {
                    player.sendMessage("§cInvalid action! Use 'enable' or 'disable'.");
                    return true;
                }

            // Only the base use permission checked at the top applies to this listing.
            case "listheads":
                // Get all available mob heads
                List<String> allAvailableHeads = Arrays.asList(
                        "OPERATOR", "HORSE", "FROG", "CREEPER", "CHICKEN", "ENDERMAN", "CAT", "WOLF",
                        "IRON_GOLEM", "SPIDER", "RAVAGER", "GHAST", "POLAR_BEAR", "BLAZE", "CAMEL",
                        "SNIFFER", "SLIME", "VEX", "ALLAY", "PARROT", "VILLAGER", "BREEZE", "WITCH",
                        "DOLPHIN", "WITHER", "WARDEN", "ENDERDRAGON", "ZOMBIE", "ILLUSIONER", "DONKEY",
                        "PIGLIN", "SKELETON", "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL", "HEART",
                        "SILVERFISH", "RABBIT", "LLAMA", "SHEEP", "SQUID", "EVOKER", "ENDERMITE",
                        "DROWNED", "BEE", "HUSK", "FOX", "GLOW_SQUID", "PIG", "COW", "ZOMBIFIED_PIGLIN",
                        "SHULKER", "ZOMBIE_VILLAGER"
                );

                player.sendMessage("§6=== Available Mob Heads ===");
                // Reports the size of the full list, which is 54.
                player.sendMessage("§7Total: §e" + allAvailableHeads.size() + " heads");
                // A line holding only a colour code shows as a blank line in chat.
                player.sendMessage("§7");

                // Categorize heads by rarity for display
                List<String> mythicalHeads = Arrays.asList("OPERATOR");
                // The four rarity lists hold 1, 3, 19 and 31 names, 54 in all, the same count as
                // the full list; they only shape this display.
                List<String> legendaryHeads = Arrays.asList(
                        "WARDEN", "WITHER", "ENDERDRAGON"
                );
                List<String> rareHeads = Arrays.asList(
                        "ENDERMAN", "IRON_GOLEM", "RAVAGER", "BLAZE", "SNIFFER", "VEX", "ALLAY",
                        "PARROT", "BREEZE", "WITCH", "DOLPHIN", "HEART", "SQUID", "EVOKER",
                        "DROWNED", "FOX", "GLOW_SQUID", "SHULKER", "ZOMBIE_VILLAGER"
                );
                List<String> commonHeads = Arrays.asList(
                        "HORSE", "FROG", "CREEPER", "CHICKEN", "CAT", "WOLF", "SPIDER",
                        "GHAST", "POLAR_BEAR", "CAMEL", "SLIME", "VILLAGER", "ZOMBIE", "ILLUSIONER",
                        "DONKEY", "PIGLIN", "SKELETON", "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL",
                        "SILVERFISH", "RABBIT", "LLAMA", "SHEEP", "ENDERMITE", "BEE", "HUSK",
                        "PIG", "COW", "ZOMBIFIED_PIGLIN"
                );

                player.sendMessage("§5§lMythical Heads:");
                for (String headName : mythicalHeads) {
                    player.sendMessage("§5  • " + headName);
                }

                player.sendMessage("§c§lLegendary Heads:");
                for (String headName : legendaryHeads) {
                    player.sendMessage("§c  • " + headName);
                }

                player.sendMessage("§6§lRare Heads:");
                for (String headName : rareHeads) {
                    player.sendMessage("§6  • " + headName);
                }

                player.sendMessage("§7§lCommon Heads:");
                for (String headName : commonHeads) {
                    player.sendMessage("§7  • " + headName);
                }

                player.sendMessage("§7");
                player.sendMessage("§eUse §6/headsteal give <player> <head> §eto give a specific head");
                player.sendMessage("§eUse §6/headsteal giveall <player> §eto give all heads (Admin)");
                return true;

            case "reload":
                // All reloads need the admin permission.
                if (!player.hasPermission("rxheadsteal.admin")) {
                    player.sendMessage("§cYou don't have permission to reload configuration files!");
                    return true;
                }

                // Reload all configuration files
                plugin.reloadConfig();
                // The plugin's main configuration is reloaded first, then each component's own;
                // the dragon head component only has its cooldowns reloaded.
                plugin.getMobHeads().reloadConfig();
                plugin.getBanboxManager().reloadConfig();
                plugin.getLifeListener().reloadConfig();
                plugin.getDeathListener().reloadConfig();
                plugin.getTextureManager().reloadConfig();
                plugin.getUnbanRecipeViewer().reloadConfig();
                plugin.getEnderDragonHead().reloadCooldowns();

                player.sendMessage("§aConfiguration files reloaded successfully!");
                return true;
            // Only the base use permission applies, but the life system has to be enabled.
            case "withdrawlife":
                // Allows a player to convert solid lives into life items, leaving at least 1 life
                if (!plugin.getLifeListener().isLifeSystemEnabled()) {
                    player.sendMessage("§cThe life system is disabled!");
                    return true;
                }

                int amount = 1;
                if (args.length >= 2) {
                    try {
                        // Math.max turns 0 or a negative number into 1; text that is not a number
                        // leaves the default of 1 without any message, unlike getlife, which
                        // rejects it.
                        amount = Math.max(1, Integer.parseInt(args[1]));
                    } catch (NumberFormatException e) {
                        // Keep the default amount of 1
                    }
                }

                int current = plugin.getLifeListener().getLives(player.getUniqueId());
                // Zero or fewer lives means there is nothing to withdraw.
                if (current <= 0) {
                    player.sendMessage("§cYou have no lives to withdraw.");
                    return true;
                }

                // Enforce leaving at least 1 life
                if (amount >= current) {
                    // Asking for the whole balance or more is refused. With 3 lives, withdrawing 3
                    // fails and the hint suggests 2; with 1 life every amount fails and the hint
                    // reads 0.
                    player.sendMessage("§c❌ You can't withdraw your last life!");
                    player.sendMessage("§7You must keep at least 1 life. Try withdrawing §e" + (current - 1) + "§7 instead.");
                    return true;
                }

                // Past the check above amount is always below current, so this equals amount;
                // current - 1 stays as a second bound.
                int toWithdraw = Math.min(current - 1, amount);
                // Lives are taken before any items are made. If createLifeItem returns null, those
                // lives are given back.
                plugin.getLifeListener().setLives(player.getUniqueId(), current - toWithdraw);

                int remaining = toWithdraw;
                while (remaining > 0) {
                    // Items go out in stacks of at most 64, so 70 lives become a stack of 64
                    // followed by one of 6.
                    int give = Math.min(64, remaining);
                    ItemStack lifeStack = plugin.getLifeListener().createLifeItem(give);
                    if (lifeStack != null) {
                        // Items that do not fit in the inventory are dropped at the player's feet.
                        giveOrDrop(player, lifeStack);
                    } else {
                        // Reads the balance again instead of reusing current, so each refund is
                        // added on top of the already lowered value.
                        plugin.getLifeListener().setLives(player.getUniqueId(), plugin.getLifeListener().getLives(player.getUniqueId()) + give);
                    }
                    remaining -= give;
                }

                // Read back after the loop so the figure shown includes any refunded lives.
                int left = plugin.getLifeListener().getLives(player.getUniqueId());
                player.sendMessage("§aWithdrew solid lives. §7Remaining: §e" + left + " §7(Last life protected)");
                return true;

            case "getlife":
                // Gives admins life items
                if (!player.hasPermission("rxheadsteal.admin")) {
                    player.sendMessage("§cYou don't have permission to get life items!");
                    return true;
                }

                if (!plugin.getLifeListener().isLifeSystemEnabled()) {
                    player.sendMessage("§cThe life system is disabled!");
                    return true;
                }

                // Defaults to one item when no amount is given; zero or a negative amount is
                // raised to 1, while text that is not a number stops with an error.
                int lifeAmount = 1;
                if (args.length >= 2) {
                    try {
                        lifeAmount = Integer.parseInt(args[1]);
                        if (lifeAmount <= 0) {
                            lifeAmount = 1;
                        }
                    } catch (NumberFormatException e) {
                        player.sendMessage("§cInvalid amount! Please enter a valid number.");
                        return true;
                    }
                }

                // Works like withdrawlife but takes nothing from the player's lives; 130 gives
                // stacks of 64, 64 and 2.
                int remainingToGive = lifeAmount;
                while (remainingToGive > 0) {
                    int give = Math.min(64, remainingToGive); // Max stack size per item
                    ItemStack lifeItem = plugin.getLifeListener().createLifeItem(give);
                    if (lifeItem != null) {
                        giveOrDrop(player, lifeItem);
                    }
                    // The count goes down even when createLifeItem returns null, so the loop
                    // always ends.
                    remainingToGive -= give;
                }

                // Reports the amount asked for, even if some stacks were null; those that did not
                // fit are dropped at the player's feet.
                player.sendMessage("§aYou received " + lifeAmount + " life item(s)!");
                return true;

            case "unbanrecipe":
                // Open unban recipe viewer GUI
                plugin.getUnbanRecipeViewer().open(player);
                // No permission check here beyond the base use permission.
                return true;

            default:
                // Any other first argument gets this reply, including "removebanbox" typed with no
                // permission is handled above, not here.
                player.sendMessage("§cUnknown subcommand! Use /headsteal for help.");
                return true;
        }
    }

    /** Gives the item to the player; what does not fit in his inventory is dropped at his feet. */
    private static void giveOrDrop(Player target, ItemStack item) {
        // addItem returns a map of the parts that did not fit, keyed by argument index; each
        // leftover stack is dropped where the player stands, and an empty map drops nothing.
        for (ItemStack leftover : target.getInventory().addItem(item).values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), leftover);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list is returned when nothing matches; Bukkit shows no suggestions then,
        // whereas a null return would fall back to online player names.
        List<String> completions = new ArrayList<>();

        // The first argument is completed by case-insensitive prefix, and each name is then
        // checked against the same permission onCommand asks for; the base use permission is not
        // checked here.
        if (args.length == 1) {
            // First argument - subcommands (filtered by permissions)
            List<String> subcommands = Arrays.asList("heads", "banbox", "removebanbox", "listbanboxes", "listdead", "revive", "give", "giveall", "listheads", "setcooldown", "cooldown", "unbanrecipe", "withdrawlife", "getlife", "reload");

            for (String subcommand : subcommands) {
                if (!subcommand.toLowerCase().startsWith(args[0].toLowerCase())) continue;

                // Always show player-facing commands
                if (subcommand.equals("unbanrecipe") || subcommand.equals("withdrawlife")) {
                    completions.add(subcommand);
                    continue;
                }

                // Check permissions for other commands
                if (subcommand.equals("heads") && sender.hasPermission("rxheadsteal.heads")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("banbox") && sender.hasPermission("rxheadsteal.banbox")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("give") && sender.hasPermission("rxheadsteal.give")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("giveall") && sender.hasPermission("rxheadsteal.admin")) {
                    completions.add(subcommand);
                }
                // listheads has no permission of its own in onCommand, so it is offered to
                // everyone.
                if (subcommand.equals("listheads")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("setcooldown") && sender.hasPermission("rxheadsteal.setcooldown")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("reload") && sender.hasPermission("rxheadsteal.admin")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("removebanbox") && sender.hasPermission("rxheadsteal.banbox")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("listbanboxes") && sender.hasPermission("rxheadsteal.admin")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("listdead") && sender.hasPermission("rxheadsteal.admin")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("revive") && sender.hasPermission("rxheadsteal.admin")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("cooldown") && sender.hasPermission("rxheadsteal.admin")) {
                    completions.add(subcommand);
                }
                if (subcommand.equals("getlife") && sender.hasPermission("rxheadsteal.admin")) {
                    completions.add(subcommand);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("banbox")) {
            // Second argument for banbox command
            if (sender.hasPermission("rxheadsteal.banbox")) {
                // An empty second argument is a prefix of "remove", so "remove" is offered as soon
                // as the space is typed.
                if ("remove".startsWith(args[1].toLowerCase())) {
                    completions.add("remove");
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            // Second argument for give command - online players
            if (sender.hasPermission("rxheadsteal.give")) {
                // Only online players are offered, matching onCommand, which rejects offline
                // targets.
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (onlinePlayer.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(onlinePlayer.getName());
                    }
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("giveall")) {
            // Second argument for giveall command - online players
            if (sender.hasPermission("rxheadsteal.admin")) {
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (onlinePlayer.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(onlinePlayer.getName());
                    }
                }
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            // Third argument for give command - head types
            if (sender.hasPermission("rxheadsteal.give")) {
                // The third argument of give is the head type, matched by case-insensitive prefix
                // against the same 54 names.
                List<String> headTypes = Arrays.asList("OPERATOR", "HORSE", "FROG", "CREEPER", "CHICKEN", "ENDERMAN", "CAT", "WOLF", "IRON_GOLEM", "SPIDER", "RAVAGER", "GHAST", "POLAR_BEAR", "BLAZE", "CAMEL", "SNIFFER", "SLIME", "VEX", "ALLAY", "PARROT", "VILLAGER", "BREEZE", "WITCH", "DOLPHIN", "WITHER", "WARDEN", "ENDERDRAGON", "ZOMBIE", "ILLUSIONER", "DONKEY", "PIGLIN", "SKELETON", "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL", "HEART", "SILVERFISH", "RABBIT", "LLAMA", "SHEEP", "SQUID", "EVOKER", "ENDERMITE", "DROWNED", "BEE", "HUSK", "FOX", "GLOW_SQUID", "PIG", "COW", "ZOMBIFIED_PIGLIN", "SHULKER", "ZOMBIE_VILLAGER");

                for (String headType : headTypes) {
                    if (headType.toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(headType);
                    }
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("setcooldown")) {
            // Second argument for setcooldown command - head types
            if (sender.hasPermission("rxheadsteal.setcooldown")) {
                // For setcooldown the head type is the second argument, since the command takes no
                // player name.
                List<String> headTypes = Arrays.asList("OPERATOR", "HORSE", "FROG", "CREEPER", "CHICKEN", "ENDERMAN", "CAT", "WOLF", "IRON_GOLEM", "SPIDER", "RAVAGER", "GHAST", "POLAR_BEAR", "BLAZE", "CAMEL", "SNIFFER", "SLIME", "VEX", "ALLAY", "PARROT", "VILLAGER", "BREEZE", "WITCH", "DOLPHIN", "WITHER", "WARDEN", "ENDERDRAGON", "ZOMBIE", "ILLUSIONER", "DONKEY", "PIGLIN", "SKELETON", "PANDA", "TURTLE", "PUFFERFISH", "AXOLOTL", "HEART", "SILVERFISH", "RABBIT", "LLAMA", "SHEEP", "SQUID", "EVOKER", "ENDERMITE", "DROWNED", "BEE", "HUSK", "FOX", "GLOW_SQUID", "PIG", "COW", "ZOMBIFIED_PIGLIN", "SHULKER", "ZOMBIE_VILLAGER");

                for (String headType : headTypes) {
                    if (headType.toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(headType);
                    }
                }
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("setcooldown")) {
            // Third argument for setcooldown command - provide suggested cooldown values
            if (sender.hasPermission("rxheadsteal.setcooldown")) {
                // Suggested cooldowns in seconds; any other non-negative whole number is still
                // accepted by onCommand.
                List<String> nums = Arrays.asList("0", "5", "10", "15", "20", "30", "45", "60", "90", "120", "180", "300");
                for (String n : nums) {
                    // The values are digits only, so no case conversion is needed for the prefix
                    // test.
                    if (n.startsWith(args[2])) completions.add(n);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("withdrawlife")) {
            // Suggest reasonable amounts that are less than current lives (avoid exact equal for last life)
            if (sender instanceof Player p) {
                // Matches onCommand, which refuses withdrawlife while the life system is off.
                if (!plugin.getLifeListener().isLifeSystemEnabled()) return completions;
                int lives = plugin.getLifeListener().getLives(p.getUniqueId());
                List<String> suggestions = new ArrayList<>();
                // Only values below the current balance are offered, since onCommand refuses an
                // amount equal to or above it; with 6 lives the list is 1, 2, 3 and 5.
                int[] common = {1,2,3,5,10,16,32,64};
                for (int c : common) {
                    if (c < lives) suggestions.add(String.valueOf(c)); // only suggest values less than current (leave at least 1)
                }
                for (String s : suggestions) {
                    if (s.startsWith(args[1])) completions.add(s);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("revive")) {
            // Second argument for revive command - banned players (check permission)
            if (sender.hasPermission("rxheadsteal.admin")) {
                // The revive target is completed from the banned-player names.
                List<String> bannedPlayers = plugin.getBanboxManager().getBannedPlayers();
                for (String bannedPlayer : bannedPlayers) {
                    if (bannedPlayer.toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(bannedPlayer);
                    }
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("cooldown")) {
            // Second argument for cooldown command - online players (check permission)
            if (sender.hasPermission("rxheadsteal.admin")) {
                // Only online players are offered, since onCommand rejects offline targets for
                // cooldown.
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    if (onlinePlayer.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(onlinePlayer.getName());
                    }
                }
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("cooldown")) {
            // Third argument for cooldown command - enable/disable (check permission)
            if (sender.hasPermission("rxheadsteal.admin")) {
                // The two actions onCommand accepts, matched after lower-casing the typed text.
                List<String> actions = Arrays.asList("enable", "disable");
                for (String action : actions) {
                    if (action.startsWith(args[2].toLowerCase())) completions.add(action);
                }
            }
        }

        // Argument positions and subcommands not handled above get this empty list.
        return completions;
    }
}
