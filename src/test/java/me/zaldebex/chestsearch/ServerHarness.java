package me.zaldebex.chestsearch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in server with the plug-in on a new chests.db, as the README's start command does, and reads
 * what it answers and records.
 */
public abstract class ServerHarness {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected Server server;

    @BeforeEach
    void startServer() throws Exception {
        Files.deleteIfExists(Path.of("plugins/ChestSearch/chests.db"));
        Files.deleteIfExists(Path.of("plugins/ChestSearch/output.txt"));
        server = new Server(new PrintStream(output, true));
        server.load();
    }

    /** Feeds the lines to the server and returns the messages that they brought, one a line. */
    protected List<String> run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString().lines().toList();
    }

    /** The rows of the query on chests.db, their columns joined by "|". */
    protected List<String> query(String sql) throws SQLException {
        List<String> rows = new ArrayList<String>();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:plugins/ChestSearch/chests.db");
             ResultSet res = conn.createStatement().executeQuery(sql)) {
            while (res.next()) {
                List<String> row = new ArrayList<String>();
                for (int i = 1; i <= res.getMetaData().getColumnCount(); i++) {
                    row.add(res.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    protected String outputTxt() throws IOException {
        return Files.readString(Path.of("plugins/ChestSearch/output.txt"));
    }
}
