// Stand-in for the Bukkit server API: the state of a block that is no chest.
package org.bukkit.block;

public class BlockState {
}
