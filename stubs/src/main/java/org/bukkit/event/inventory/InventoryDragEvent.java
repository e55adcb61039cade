/* Stand-in for Bukkit's inventory drag event. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends Event {
  public InventoryDragEvent(Player player) {
    super(player);
  }

  /**
   * Gives the inventory, not Bukkit's InventoryView.
   */
  public Inventory getView() {
    return getPlayer().getOpenInventory();
  }
}
