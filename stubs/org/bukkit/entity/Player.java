// Stand-in for the Bukkit server API: a player. Every permission node of the plug-in is "default: op", so an op
// holds them all and any other player none.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private boolean op;

    public Player(String name, PrintStream out) {
        super(name, out);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String node) {
        return op;
    }
}
