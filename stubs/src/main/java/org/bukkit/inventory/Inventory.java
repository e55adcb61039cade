/* Stand-in for Bukkit's inventory. */
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
  private final ItemStack[] items;
  private final String title;

  public Inventory(int size, String title) {
    this.items = new ItemStack[size];
    this.title = title;
  }

  /**
   * Bukkit's Inventory has no getTitle; its view holds the title.
   */
  public String getTitle() {
    return title;
  }

  public ItemStack getItem(int slot) {
    return items[slot];
  }

  public void setItem(int slot, ItemStack item) {
    items[slot] = item;
  }

  public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int i = 0; i < stacks.length; i++) {
      ItemStack stack = stacks[i];
      for (int pass = 0; pass < 2; pass++) {
        for (int slot = 0; slot < items.length && stack.getAmount() > 0; slot++) {
          if (pass == 1 && items[slot] == null) {
            items[slot] = new ItemStack(stack.getType(), 0);
            items[slot].setItemMeta(stack.getItemMeta());
          }
          if (stack.isSimilar(items[slot])) {
            int moved = Math.max(0, Math.min(stack.getAmount(), stack.getType().getMaxStackSize() - items[slot].getAmount()));
            items[slot].setAmount(items[slot].getAmount() + moved);
            stack.setAmount(stack.getAmount() - moved);
          }
        }
      }
      if (stack.getAmount() > 0) {
        left.put(i, stack);
      }
    }
    return left;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(title);
    for (int slot = 0; slot < items.length; slot++) {
      if (items[slot] != null) {
        text.append("\n  ").append(slot).append(": ").append(items[slot]);
      }
    }
    return text.toString();
  }
}
