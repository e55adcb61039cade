/* Stand-in for a player and its world; what it is sent or drops is printed. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
  private final String name;
  private final Inventory inventory;
  private boolean op;
  private ItemStack cursor;
  private Inventory openInventory;

  public Player(String name) {
    this.name = name;
    this.inventory = new Inventory(36, name + "'s inventory");
  }

  public String getName() {
    return name;
  }

  public UUID getUniqueId() {
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
  }

  public void setOp(boolean op) {
    this.op = op;
  }

  @Override
  public boolean hasPermission(String permission) {
    // Only op status counts; Bukkit also weighs permission defaults and attachments.
    return op;
  }

  @Override
  public void sendMessage(String message) {
    Bukkit.getServer().print("[" + name + "] " + message);
  }

  public Inventory getInventory() {
    return inventory;
  }

  public Player getWorld() {
    return this;
  }

  public Player getLocation() {
    return this;
  }

  public void dropItemNaturally(Player location, ItemStack item) {
    // This only prints, while Bukkit spawns an item entity at the location.
    Bukkit.getServer().print("Dropped " + item + " near " + location.getName());
  }

  public ItemStack getItemOnCursor() {
    return cursor;
  }

  public void setItemOnCursor(ItemStack item) {
    cursor = item;
  }

  public Inventory getOpenInventory() {
    return openInventory;
  }

  public void openInventory(Inventory inventory) {
    openInventory = inventory;
    sendMessage("Opened " + inventory);
  }

  public void closeInventory() {
    openInventory = null;
    sendMessage("Closed the inventory.");
  }
}
