package me.zaldebex.chestsearch.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import me.zaldebex.chestsearch.ServerHarness;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.getspout.spoutapi.event.inventory.InventoryCloseEvent;
import org.junit.jupiter.api.Test;

class Listener_ChestTest extends ServerHarness {

    @Test
    void closeRecordsEveryItemOfTheLatestCloseFlagged() throws Exception {
        run("close Steve world 10 64 -5 4:64 4:10 17:20");
        assertEquals(List.of("1|world|10|64|-5"), query("SELECT rowid, * FROM cs_chests"));
        // The stacks of 64 and 10 of item 4 are merged into a single row of 74.
        assertEquals(List.of("4|74|Steve|1", "17|20|Steve|1"),
                query("SELECT item_id, amount, player, is_last_access FROM cs_chests_contents ORDER BY item_id"));
        // Every row of one close shares one date_access.
        assertEquals(1, query("SELECT DISTINCT date_access FROM cs_chests_contents").size());

        // A later close, in a later millisecond, by another player.
        Thread.sleep(5);
        // The same position reuses chest 1; afterwards only Alex's row carries the flag.
        run("close Alex world 10 64 -5 5:1");
        assertEquals(List.of("1|5|1|Alex"),
                query("SELECT chest_id, item_id, amount, player FROM cs_chests_contents WHERE is_last_access='1'"));

        run("close Steve world 0 0 0");
        // A close with no stacks still records the chest, as one row of item 0 and amount 0.
        assertEquals(List.of("0|0|1"), query("SELECT item_id, amount, is_last_access FROM cs_chests_contents WHERE chest_id=2"));
    }

    @Test
    void closeOfAnotherInventoryOrOfABlockNoLongerAChestRecordsNothing() throws Exception {
        ItemStack[] stacks = {new ItemStack(4, 1)};
        World world = new World("world");
        Location chestSpot = new Location(world, 1, 2, 3);
        // The block at chestSpot now holds a chest state.
        chestSpot.getBlock().setState(new Chest(new Inventory("Chest", stacks)));
        // The inventory is named Furnace, although the block is a chest.
        server.getPluginManager().callEvent(new InventoryCloseEvent(server.getPlayer("Steve"), new Inventory("Furnace", stacks), chestSpot));
        // The block at 4, 5, 6 was never set, so its state is a plain BlockState.
        server.getPluginManager().callEvent(new InventoryCloseEvent(server.getPlayer("Steve"), new Inventory("Chest", stacks), new Location(world, 4, 5, 6)));
        assertEquals(List.of(), query("SELECT * FROM cs_chests"));
        assertEquals(List.of(), query("SELECT * FROM cs_chests_contents"));
    }
}
