// Stand-in for the Bukkit server API: a stack of one item id.
package org.bukkit.inventory;

public class ItemStack {
    private final int typeId;
    private final int amount;

    public ItemStack(int typeId, int amount) {
        this.typeId = typeId;
        this.amount = amount;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getAmount() {
        return amount;
    }
}
