/* Stand-in for Bukkit's inventory click event. */
package org.bukkit.event.inventory;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Here a click is a subclass of drag, while in Bukkit they are siblings.
 */
public class InventoryClickEvent extends InventoryDragEvent {
  private final int rawSlot;
  private final boolean rightClick;

  public InventoryClickEvent(Player player, int rawSlot, boolean rightClick) {
    super(player);
    this.rawSlot = rawSlot;
    this.rightClick = rightClick;
  }

  public CommandSender getWhoClicked() {
    return getPlayer();
  }

  public int getRawSlot() {
    return rawSlot;
  }

  public boolean isRightClick() {
    return rightClick;
  }

  public ItemStack getCursor() {
    return getPlayer().getItemOnCursor();
  }
}
