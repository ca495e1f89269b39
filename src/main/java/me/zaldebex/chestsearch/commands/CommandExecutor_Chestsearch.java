/*
 * Handles the chestsearch command for players. It dispatches on the first argument to the item,
 * player, check or clear subcommands, and each of them is guarded by an argument count and a
 * permission node. Numeric arguments are parsed before any query runs. Each branch builds its own
 * SQLManager and passes the sender as the player who receives the results. Console senders get a
 * fixed message and no query runs.
 */
package me.zaldebex.chestsearch.commands;

import me.zaldebex.chestsearch.ChestSearch;
import me.zaldebex.chestsearch.sql.SQLManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandExecutor_Chestsearch
implements CommandExecutor {
    private ChestSearch plugin;

    public CommandExecutor_Chestsearch(ChestSearch plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Player is set only for player senders; the branches below use it only after the console
        // check has returned, so it is non-null there.
        Player player = null;
        if (sender instanceof Player) {
            player = (Player)sender;
        }
        // Returning false for other commands, for no arguments or for a number that does not parse
        // lets Bukkit show the usage text; every other case returns true.
        if (command.getName().equalsIgnoreCase("chestsearch") && args.length >= 1) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Inactive for console");
                return true;
            }
            // Syntax is item <itemId> <amount> [operator]. For example, 'item 4 64 >' parses
            // itemId 4 and amount 64 and passes '>' as the operator. Without a fourth argument the
            // operator stays null.
            if (args[0].toLowerCase().equalsIgnoreCase("item") && args.length >= 3 && player.hasPermission("chestsearch.search")) {
                SQLManager sqlite = new SQLManager();
                String operator = null;
                int itemId;
                int amount;
                try {
                    itemId = Integer.parseInt(args[1]);
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    return false;
                }
                if (args.length >= 4) {
                    operator = args[3];
                }
                sqlite.searchChestContent(player, itemId, amount, operator);
            } else if (args[0].toLowerCase().equalsIgnoreCase("player") && args.length >= 2 && player.hasPermission("chestsearch.search")) {
                SQLManager sqlite = new SQLManager();
                String player_cmd = args[1];
                int itemId = 0;
                int amount = 0;
                String operator = null;
                try {
                    if (args.length >= 3) {
                        itemId = Integer.parseInt(args[2]);
                    }
                    if (args.length >= 4) {
                        amount = Integer.parseInt(args[3]);
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
                if (args.length >= 5) {
                    operator = args[4];
                }
                sqlite.searchChestContentByPlayer(player, player_cmd, itemId, amount, operator);
            } else if (args[0].toLowerCase().equalsIgnoreCase("check") && args.length >= 3 && player.hasPermission("chestsearch.check")) {
                SQLManager sqlite = new SQLManager();
                String player_cmd = args[1];
                int itemId;
                try {
                    itemId = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    return false;
                }
                sqlite.searchItemsByPlayer(player, player_cmd, itemId, "operator");
            } else if (args[0].toLowerCase().equalsIgnoreCase("clear") && args.length == 2 && player.hasPermission("chestsearch.clear")) {
                SQLManager sqlite = new SQLManager();
                if (args[1].toLowerCase().equalsIgnoreCase("all")) {
                    sqlite.clearAllChestContents();
                    sqlite.clearAllChests();
                    player.sendMessage(ChatColor.AQUA + "[ChestSearch] Chests cleared");
                } else {
                    int chestId;
                    try {
                        chestId = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    sqlite.clearChestContents(chestId);
                    player.sendMessage(ChatColor.AQUA + "[ChestSearch] Chest #" + chestId + " cleared");
                }
            }
            return true;
        }
        return false;
    }
}
