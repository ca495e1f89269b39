// Stand-in for the Bukkit server API: the chat colours that the plug-in uses, as the game's colour codes.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GREEN('a'), BLUE('9'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00A7" + code;
    }
}
