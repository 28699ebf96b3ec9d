// Stand-in for the Bukkit API of a Minecraft server: a fixed number of slots; stacks hold up to 64.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private static final int MAX_STACK = 64;

    protected final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    /**
     * A copy of the slots, null where empty.
     */
    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tops up similar stacks, then fills empty slots. What does not fit is returned, keyed by
     * the position of its item among the arguments.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(items[i])) {
                    // Every item stacks to 64 here, where a server uses each item's own limit,
                    // such as 1 for tools and 16 for ender pearls.
                    int moved = Math.min(left, MAX_STACK - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = firstEmpty(); slot != -1 && left > 0; slot = firstEmpty()) {
                slots[slot] = items[i].clone();
                slots[slot].setAmount(Math.min(left, MAX_STACK));
                left -= slots[slot].getAmount();
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
