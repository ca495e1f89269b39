/*
 * Records a chest's contents each time a player closes a chest inventory. It stores one row per
 * item type with the total amount, the closing player's name and the close time. The chest is
 * identified by world name and block coordinates. A chest entry is created when none exists, and
 * its id then keys the content rows written through SQLManager.
 */
package me.zaldebex.chestsearch.listeners;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import me.zaldebex.chestsearch.ChestSearch;
import me.zaldebex.chestsearch.sql.SQLManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.getspout.spoutapi.event.inventory.InventoryCloseEvent;
import org.getspout.spoutapi.event.inventory.InventoryListener;

public class Listener_Chest
extends InventoryListener {
    private ChestSearch plugin;

    public Listener_Chest(ChestSearch plugin) {
        this.plugin = plugin;
    }


    public void onInventoryClose(InventoryCloseEvent event) {
        // Only inventories named "Chest" are handled. The block at the event location must also
        // still have a Chest block state before its inventory is read.
        if ("Chest".equals(event.getInventory().getName())) {
            BlockState state = event.getLocation().getBlock().getState();
            if (state instanceof Chest) {
                int stackCount = 0;
                HashMap<Integer, Integer> chestContent = new HashMap<Integer, Integer>();
                Player player = event.getPlayer();
                Block chestClicked = event.getLocation().getBlock();
                Location chestLocation = chestClicked.getLocation();
                World chestWorld = chestClicked.getWorld();
                Chest chest = (Chest)state;
                Inventory contents = chest.getInventory();
                int amount = 0;
                // Sum the stack amounts per item type id
                for (ItemStack itemstackChest : contents.getContents()) {
                    if (itemstackChest == null) continue;
                    ++stackCount;
                    if (chestContent.get(itemstackChest.getTypeId()) == null) {
                        chestContent.put(itemstackChest.getTypeId(), itemstackChest.getAmount());
                        continue;
                    }
                    amount = chestContent.get(itemstackChest.getTypeId()) + itemstackChest.getAmount();
                    chestContent.put(itemstackChest.getTypeId(), amount);
                }
                SQLManager sqlite = new SQLManager();
                // One timestamp is shared by every content row written for this close.
                Timestamp sqlDate = new Timestamp(new Date().getTime());
                String world = chestWorld.getName();
                int x = chestLocation.getBlockX();
                int y = chestLocation.getBlockY();
                int z = chestLocation.getBlockZ();
                // The chest must exist before getChestId runs, because getChestId looks it up by
                // the same world and coordinates.
                if (!sqlite.checkIfChestExist(world, x, y, z)) {
                    sqlite.addChest(world, x, y, z);
                }
                int chestId = sqlite.getChestId(world, x, y, z);
                if (stackCount > 0) {
                    // Writes one setChestContent call per distinct item type, carrying that type's
                    // summed amount.
                    for (int mapKey : chestContent.keySet()) {
                        sqlite.setChestContent(chestId, mapKey, chestContent.get(mapKey), player.getName(), sqlDate);
                    }
                } else {
                    // Empty chest is recorded as item 0 with amount 0
                    sqlite.setChestContent(chestId, 0, 0, player.getName(), sqlDate);
                }
            }
        }
    }
}
