package me.zaldebex.chestsearch;

import me.zaldebex.chestsearch.commands.CommandExecutor_Chestsearch;
import me.zaldebex.chestsearch.listeners.Listener_Chest;
import me.zaldebex.chestsearch.sql.SQLManager;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: prepares plugins/ChestSearch/chests.db, listens for chests being closed and serves
 * /chestsearch.
 */
public class ChestSearch
extends JavaPlugin {

    public void onEnable() {
        // chests.db and output.txt live in the data folder, which neither SQLite nor FileWriter creates.
        getDataFolder().mkdirs();
        new SQLManager().ChestSearchDatabase();
        getServer().getPluginManager().registerEvent(Event.Type.CUSTOM_EVENT, new Listener_Chest(this), Event.Priority.Normal, this);
        getCommand("chestsearch").setExecutor(new CommandExecutor_Chestsearch(this));
    }
}
