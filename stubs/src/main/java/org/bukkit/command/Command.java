/* Stand-in for Bukkit's command. */
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
  private final JavaPlugin owner;
  private TabCompleter completer;

  public Command(JavaPlugin owner) {
    this.owner = owner;
  }

  public void setTabCompleter(TabCompleter completer) {
    this.completer = completer;
  }

  public void execute(CommandSender sender, String label, String[] args) {
    // A false result is ignored, while Bukkit then sends any usage text set for the command.
    owner.onCommand(sender, this, label, args);
  }

  public List<String> tabComplete(CommandSender sender, String label, String[] args) {
    return completer.onTabComplete(sender, this, label, args);
  }
}
