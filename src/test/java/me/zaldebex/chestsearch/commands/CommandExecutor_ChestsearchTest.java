/*
 * Each test starts from three recorded closes and an op named Admin, then checks the replies of a
 * /chestsearch subcommand, output.txt or the rows of chests.db. Steve's chest in world holds 64
 * and 10 of item 4 and 20 of item 17. Alex's chest holds 5 of item 4, and Steve's chest in nether
 * holds 6 of item 4. Chest ids follow the order of the first closes, which gives the three
 * constants below.
 */
package me.zaldebex.chestsearch.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.zaldebex.chestsearch.ServerHarness;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandExecutor_ChestsearchTest extends ServerHarness {
    /**
     * The line that names a chest in chat and in output.txt.
     */
    private static final String CHEST_1 = "Chest #1 : <world> (10, 64, -5)";
    private static final String CHEST_2 = "Chest #2 : <world> (20, 64, 5)";
    private static final String CHEST_3 = "Chest #3 : <nether> (1, 2, 3)";

    @BeforeEach
    void closeChests() {
        run("close Steve world 10 64 -5 4:64 4:10 17:20", "close Alex world 20 64 5 4:5", "close Steve nether 1 2 3 4:6", "op Admin");
    }

    @Test
    void itemWithIgListsTheChestsInChatAndOutput() throws Exception {
        // ig makes the results show in chat as well, ahead of the summary line.
        List<String> replies = run("Admin /chestsearch item 17 20 ig");
        assertEquals("[Admin] " + CHEST_1, replies.get(0));
        // The rest of the line is the access time, which differs on each run, so only its start is
        // compared.
        assertTrue(replies.get(1).startsWith("[Admin] Steve at "));
        assertEquals("[Admin] [ChestSearch] 1 result(s) : File output.txt generated", replies.get(2));
        // output.txt separates lines with "\r\n" and puts the last access right under its chest.
        assertTrue(outputTxt().contains(CHEST_1 + "\r\nLast access : Steve at "));
    }

    @Test
    void itemAmountIsALowerBound() throws Exception {
        // Chest 1 holds 74 and chest 3 holds 6, both at least 6; chest 2 holds only 5, so the
        // bound is inclusive and the count is 2.
        assertEquals(List.of("[Admin] [ChestSearch] 2 result(s) : File output.txt generated"), run("Admin /chestsearch item 4 6"));
        assertTrue(outputTxt().contains(CHEST_1) && outputTxt().contains(CHEST_3));
        assertFalse(outputTxt().contains(CHEST_2));
    }

    @Test
    void playerFindsTheChestsThePlayerClosedWithOrWithoutAnItem() throws Exception {
        // Steve closed chests 1 and 3.
        assertEquals(List.of("[Admin] [ChestSearch] 2 result(s) : File output.txt generated"), run("Admin /chestsearch player Steve"));
        // subList keeps only the chest line that ig puts first.
        assertEquals(List.of("[Admin] " + CHEST_2), run("Admin /chestsearch player Alex 4 5 ig").subList(0, 1));
        // Alex has 5 of item 4, fewer than 6, so no file line follows.
        assertEquals(List.of("[Admin] [ChestSearch] 0 result"), run("Admin /chestsearch player Alex 4 6"));
        // Only chest 1 holds item 17.
        run("Admin /chestsearch player Steve 17 1");
        assertTrue(outputTxt().contains(CHEST_1));
        assertFalse(outputTxt().contains(CHEST_3));
    }

    @Test
    void playerNameIsAPatternThatIgnoresCase() {
        assertEquals(List.of("[Admin] [ChestSearch] 2 result(s) : File output.txt generated"), run("Admin /chestsearch player steve"));
        // %e% matches both Steve and Alex, so all three chests are found.
        assertEquals(List.of("[Admin] [ChestSearch] 3 result(s) : File output.txt generated"), run("Admin /chestsearch player %e%"));
    }

    @Test
    void checkSumsTheItemOverTheChestsThePlayerClosedLast() throws Exception {
        // 64 + 10 in chest 1 plus 6 in chest 3 gives 80.
        assertEquals(List.of("[Admin] Steve has 80 (ItemId:4)"), run("Admin /chestsearch check Steve 4"));
        // The pause puts Alex's close in a later millisecond, so it becomes the last access of
        // chest 1.
        Thread.sleep(5);
        run("close Alex world 10 64 -5");
        // Chest 1 no longer counts for Steve, which leaves the 6 in chest 3.
        assertEquals(List.of("[Admin] Steve has 6 (ItemId:4)"), run("Admin /chestsearch check Steve 4"));
        // An unknown name gives a count of 0, not an error.
        assertEquals(List.of("[Admin] Nobody has 0 (ItemId:4)"), run("Admin /chestsearch check Nobody 4"));
    }

    @Test
    void clearOneChestKeepsTheOthersAndClearAllForgetsEveryChest() throws Exception {
        assertEquals(List.of("[Admin] [ChestSearch] Chest #1 cleared"), run("Admin /chestsearch clear 1"));
        // Chests 2 and 3 still hold item 4.
        assertEquals(List.of("[Admin] [ChestSearch] 2 result(s) : File output.txt generated"), run("Admin /chestsearch item 4 1"));
        assertFalse(outputTxt().contains(CHEST_1));
        assertEquals(List.of("[Admin] [ChestSearch] Chests cleared"), run("Admin /chestsearch clear all"));
        assertEquals(List.of("[Admin] [ChestSearch] 0 result"), run("Admin /chestsearch item 4 1"));
        // clear all empties the table itself, not just the search results.
        assertEquals(List.of(), query("SELECT * FROM cs_chests"));
    }

    @Test
    void eachSubcommandNeedsItsPermissionNode() throws Exception {
        // Bob is never opped; the empty list means no message at all, not even the usage.
        assertEquals(List.of(), run("Bob /chestsearch item 4 1", "Bob /chestsearch player Steve", "Bob /chestsearch check Steve 4",
                "Bob /chestsearch clear 1", "Bob /chestsearch clear all"));
        assertFalse(Files.exists(Path.of("plugins/ChestSearch/output.txt")));
        // Two item rows for chest 1, one for chest 2 and one for chest 3 make 4 rows, so nothing
        // was cleared.
        assertEquals("3|4", query("SELECT COUNT(*), (SELECT COUNT(*) FROM cs_chests_contents) FROM cs_chests").get(0));
    }
}
