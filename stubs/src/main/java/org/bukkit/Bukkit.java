/* Stand-in for Bukkit's static entry point. */
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
  static Server server;

  public static Server getServer() {
    return server;
  }

  public static Server getScheduler() {
    return server;
  }

  /**
   * The holder is ignored here, while Bukkit ties the inventory to it.
   */
  public static Inventory createInventory(Object holder, int size, String title) {
    return new Inventory(size, title);
  }

  public static void dispatchCommand(CommandSender sender, String line) {
    server.dispatchCommand(sender, line);
  }

  public static CommandSender getConsoleSender() {
    return server::print;
  }
}
