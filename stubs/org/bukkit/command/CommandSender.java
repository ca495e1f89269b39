// Stand-in for the Bukkit server API: whoever sends a command. What it is sent is printed as "[<name>] <text>",
// without colour codes.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {
    private final String name;
    private final PrintStream out;

    public CommandSender(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
    }
}
