/* Stand-in for Bukkit's command sender; the console holds every permission. */
package org.bukkit.command;

public interface CommandSender {
  void sendMessage(String message);

  default boolean hasPermission(String permission) {
    return true;
  }
}
