package me.zaldebex.chestsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChestSearchTest extends ServerHarness {

    @Test
    void enableCreatesTablesAndHandsTheCommandToItsExecutor() throws Exception {
        assertEquals(List.of("cs_chests", "cs_chests_contents"), query("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name"));
        assertEquals(List.of("[console] Inactive for console"), run("console /chestsearch item 1 1"));
        assertEquals(List.of("[Steve] /chestsearch item <itemId> <amount> [ig]",
                "[Steve] /chestsearch player <name> [itemId] [amount] [ig]",
                "[Steve] /chestsearch check <name> <itemId>",
                "[Steve] /chestsearch clear <all|chestId>"), run("Steve /chestsearch"));
    }
}
