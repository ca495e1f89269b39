package me.zaldebex.chestsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ChestSearchTest extends ServerHarness {

    @Test
    void enableCreatesTablesAndHandsTheCommandToItsExecutor() throws Exception {
        // sqlite_master lists every schema object, so type='table' keeps indexes out and ORDER BY
        // name makes the check independent of creation order.
        assertEquals(List.of("cs_chests", "cs_chests_contents"), query("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name"));
        // A reply other than "Unknown command" shows that the command reached the plug-in's
        // executor, which turns the console away.
        assertEquals(List.of("[console] Inactive for console"), run("console /chestsearch item 1 1"));
        // Steve is not an op here, and the stub PluginCommand prints plugin.yml's usage, one
        // message per line, only when the executor returns false.
        assertEquals(List.of("[Steve] /chestsearch item <itemId> <amount> [ig]",
                "[Steve] /chestsearch player <name> [itemId] [amount] [ig]",
                "[Steve] /chestsearch check <name> <itemId>",
                "[Steve] /chestsearch clear <all|chestId>"), run("Steve /chestsearch"));
    }

    @Test
    void recordingAndEverySubcommandCloseTheirConnections() throws Exception {
        // Admin is made op so every permission check passes, because the stub player grants every
        // node to an op; clear 1 runs before clear all so that chest 1 still exists.
        run("close Steve world 1 2 3 4:1", "op Admin", "Admin /chestsearch item 4 1", "Admin /chestsearch player Steve",
                "Admin /chestsearch check Steve 4", "Admin /chestsearch clear 1", "Admin /chestsearch clear all");
        int open = 0;
        // On Linux, /proc/self/fd holds one symbolic link per descriptor that this JVM has open,
        // each pointing at the opened file.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            for (Path fd : fds.toList()) {
                try {
                    // contains also matches files such as chests.db-journal, so a left-open
                    // journal counts too.
                    open += Files.readSymbolicLink(fd).toString().contains("chests.db") ? 1 : 0;
                } catch (IOException gone) {
                    // The listing's own descriptor is closed by now.
                }
            }
        }
        // Zero means no descriptor is left on any path containing chests.db after all seven lines.
        assertEquals(0, open);
    }
}
