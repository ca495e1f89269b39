// Stand-in for the Bukkit server API: a named inventory; an empty slot holds null.
package org.bukkit.inventory;

public class Inventory {
    private final String name;
    private final ItemStack[] contents;

    public Inventory(String name, ItemStack[] contents) {
        this.name = name;
        this.contents = contents;
    }

    public String getName() {
        return name;
    }

    public ItemStack[] getContents() {
        return contents;
    }
}
