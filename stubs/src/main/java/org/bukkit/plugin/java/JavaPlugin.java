/* Stand-in for Bukkit's plug-in base class. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
  private File dataFolder;
  private YamlConfiguration config;

  public void init(File dataFolder) {
    this.dataFolder = dataFolder;
  }

  public void onEnable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  public Server getServer() {
    return Bukkit.getServer();
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getLogger() {
    return Logger.getLogger(dataFolder.getName());
  }

  public Command getCommand(String name) {
    return getServer().getPluginCommand(name);
  }

  public void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (!file.exists()) {
      dataFolder.mkdirs();
      try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
        Files.copy(in, file.toPath());
      } catch (IOException e) {
        getLogger().severe(e.toString());
      }
    }
  }

  public YamlConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  /**
   * No defaults from the jar's config.yml are attached, so missing keys give each caller's
   * fallback; Bukkit attaches them.
   */
  public void reloadConfig() {
    config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
  }

  public void saveConfig() {
    try {
      getConfig().save(new File(dataFolder, "config.yml"));
    } catch (IOException e) {
      getLogger().severe(e.toString());
    }
  }
}
