// Stand-in for the Bukkit server, its API type and the host in one. main loads the plug-in that plugin.yml on the
// class path names, enables it, then reads lines from standard input until they end:
//   op <player>
//   close <player> <world> <x> <y> <z> [<itemId>:<amount> ...]
//   <player> /<command> [args...]   or   console /<command> [args...]
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.getspout.spoutapi.event.inventory.InventoryCloseEvent;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final int CHEST_SLOTS = 27;

    private final PrintStream out;
    private final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Map<String, World> worlds = new HashMap<String, World>();

    public Server(PrintStream out) {
        this.out = out;
        this.console = new CommandSender("console", out);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // As on a real server, a failing line or command is reported and the server goes on.
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // Creates the class that plugin.yml's main names, with its data folder plugins/<name> and the commands that
    // plugin.yml declares, and enables it.
    @SuppressWarnings("unchecked")
    public void load() throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((name, values) -> commands.put(name, new PluginCommand(name, (String) values.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new File("plugins", (String) description.get("name")));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Player getPlayer(String name) {
        return players.computeIfAbsent(name, key -> new Player(key, out));
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("op")) {
            getPlayer(words[1]).setOp(true);
        } else if (words[0].equals("close")) {
            // The stacks fill the first slots, one each; the other slots stay empty.
            ItemStack[] contents = new ItemStack[CHEST_SLOTS];
            for (int i = 6; i < words.length; i++) {
                String[] stack = words[i].split(":");
                contents[i - 6] = new ItemStack(Integer.parseInt(stack[0]), Integer.parseInt(stack[1]));
            }
            Inventory inventory = new Inventory("Chest", contents);
            World world = worlds.computeIfAbsent(words[2], World::new);
            Location location = new Location(world, Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
            location.getBlock().setState(new Chest(inventory));
            pluginManager.callEvent(new InventoryCloseEvent(getPlayer(words[1]), inventory, location));
        } else if (words.length > 1 && words[1].startsWith("/")) {
            CommandSender sender = words[0].equals("console") ? console : getPlayer(words[0]);
            String label = words[1].substring(1);
            PluginCommand command = commands.get(label.toLowerCase());
            if (command == null) {
                sender.sendMessage("Unknown command");
            } else {
                command.execute(sender, label, Arrays.copyOfRange(words, 2, words.length));
            }
        }
    }
}
