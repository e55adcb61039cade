/*
 * A Bukkit plugin that gives each player a configured item reward on a per-player cooldown, and
 * lets admins edit that reward through a chest menu. The /daily command leads to claiming, opening
 * the editor or reloading the config. Claiming reads the rewards.daily section and stores each
 * player's last claim time in claims.yml. The editor is a 27-slot inventory recognized only by its
 * coloured title. Its buttons either change the config at once or close the menu and store a
 * pending chat prompt in chatEdits. onChatEdit then uses that prompt on the main thread and
 * reopens the menu.
 */
package com.tormenex.daily;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class DailyRewardsPlugin extends JavaPlugin implements Listener, TabCompleter {
  private YamlConfiguration claims;
  private File claimsFile;
  /**
   * Maps a player to the setting their next chat message will set. It is a concurrent map because
   * the async chat thread removes entries while the main thread adds them.
   */
  private final Map<UUID, String> chatEdits = new ConcurrentHashMap<>();

  @Override
  public void onEnable() {
    saveDefaultConfig();
    claimsFile = new File(getDataFolder(), "claims.yml");
    // A missing claims.yml loads as an empty configuration, so every player's last claim time
    // starts at 0 and their first claim passes the cooldown check.
    claims = YamlConfiguration.loadConfiguration(claimsFile);
    getCommand("daily").setTabCompleter(this);
    getServer().getPluginManager().registerEvents(this, this);
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    // Drops a pending prompt on quit; otherwise the player's first chat line after rejoining would
    // be taken as an edit.
    chatEdits.remove(event.getPlayer().getUniqueId());
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // edit needs an in-game player with daily.admin, while reload also works from the console.
    if (args.length > 0 && args[0].equalsIgnoreCase("edit")) {
      if (!(sender instanceof Player p) || !p.hasPermission("daily.admin")) {
        sender.sendMessage(msg("no-permission", "&cNo permission."));
        return true;
      }
      openEditor(p);
      return true;
    }

    if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
      if (!sender.hasPermission("daily.admin")) {
        sender.sendMessage(msg("no-permission", "&cNo permission."));
        return true;
      }
      reloadConfig();
      sender.sendMessage(msg("reloaded", "&aDaily rewards reloaded."));
      return true;
    }

    if (sender instanceof Player p) {
      // A bare /daily and /daily claim both claim the reward; any other argument shows the usage
      // text.
      if (args.length > 0 && !args[0].equalsIgnoreCase("claim")) {
        p.sendMessage(msg("usage", "&eUsage: /daily [claim|edit|reload]"));
        return true;
      }
      claim(p);
      return true;
    }

    sender.sendMessage(msg("players-only", "&cThis command is for players."));
    return true;
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    // Only the first argument is completed, and admins are also offered edit and reload.
    if (args.length != 1) {
      return List.of();
    }
    List<String> choices = new ArrayList<>(List.of("claim"));
    if (sender.hasPermission("daily.admin")) {
      choices.addAll(List.of("edit", "reload"));
    }
    String prefix = args[0].toLowerCase(Locale.ROOT);
    return choices.stream().filter(choice -> choice.startsWith(prefix)).toList();
  }

  private void openEditor(Player p) {
    // The title is the only thing that marks this inventory. A menu opened before
    // menu.editor-title changes no longer matches in the click and drag handlers.
    Inventory inv = Bukkit.createInventory(null, 27, colorize(getConfig().getString("menu.editor-title", "&8Edit Daily Reward")));
    Material material = Material.matchMaterial(getConfig().getString("rewards.daily.material", "GOLD_INGOT"));
    if (material == null || material.isAir()) {
      material = Material.GOLD_INGOT;
    }
    // The display stack is capped at the material's stack size, so an amount of 100 gold shows 64
    // items while the lore still shows 100.
    ItemStack reward = new ItemStack(material, Math.max(1, Math.min(material.getMaxStackSize(), getConfig().getInt("rewards.daily.amount", 1))));
    ItemMeta rewardMeta = reward.getItemMeta();
    rewardMeta.setDisplayName(text("menu.reward-item-name", "&6Reward item"));
    List<String> rawLore = getConfig().getStringList("menu.reward-item-lore");
    if (rawLore.isEmpty()) {
      rawLore = List.of("&7Hold a replacement item on your cursor", "&7and click here. Current amount: &f{amount}");
    }
    rewardMeta.setLore(rawLore.stream().map(line -> colorize(line.replace("{amount}", String.valueOf(getConfig().getInt("rewards.daily.amount", 1))))).toList());
    reward.setItemMeta(rewardMeta);
    inv.setItem(11, reward);
    inv.setItem(10, button(Material.RED_STAINED_GLASS_PANE, "menu.amount-decrease", "&cAmount -1"));
    inv.setItem(12, button(Material.GREEN_STAINED_GLASS_PANE, "menu.amount-increase", "&aAmount +1"));
    inv.setItem(13, button(Material.CLOCK, "menu.cooldown", "&eCooldown: {hours} hours"));
    // The button is first named with the raw {hours} placeholder, then renamed here with the
    // configured hours filled in.
    ItemMeta cooldownMeta = inv.getItem(13).getItemMeta();
    cooldownMeta.setDisplayName(text("menu.cooldown", "&eCooldown: {hours} hours").replace("{hours}", String.valueOf(getConfig().getLong("cooldown-hours", 24))));
    inv.getItem(13).setItemMeta(cooldownMeta);
    inv.setItem(14, button(Material.NAME_TAG, "menu.edit-name", "&bEdit reward name"));
    inv.setItem(15, button(Material.PAPER, "menu.edit-message", "&bEdit claim message"));
    inv.setItem(16, button(Material.BOOK, "menu.edit-commands", "&bEdit reward commands"));
    p.openInventory(inv);
  }

  @EventHandler
  public void onMenuClick(InventoryClickEvent event) {
    if (!(event.getWhoClicked() instanceof Player p) || !event.getView().getTitle().equals(colorize(getConfig().getString("menu.editor-title", "&8Edit Daily Reward")))) {
      return;
    }
    // Every click in the view is cancelled, including clicks in the player's own inventory, so no
    // item can be moved in or out of the menu.
    event.setCancelled(true);
    // Raw slots 0 to 26 are the menu itself; clicks in the player inventory below it do nothing
    // else.
    if (!p.hasPermission("daily.admin") || event.getRawSlot() < 0 || event.getRawSlot() >= 27) {
      return;
    }
    // Uses the same clamp as claim, so an out-of-range config value is first pulled back into
    // range and then stepped by one.
    int amount = Math.max(1, Math.min(2304, getConfig().getInt("rewards.daily.amount", 1)));
    switch (event.getRawSlot()) {
      case 10 -> getConfig().set("rewards.daily.amount", Math.max(1, amount - 1));
      case 12 -> getConfig().set("rewards.daily.amount", Math.min(2304, amount + 1));
      // Left click adds an hour and right click removes one, and the value never goes below 1.
      case 13 -> getConfig().set("cooldown-hours", Math.max(1, getConfig().getLong("cooldown-hours", 24) + (event.isRightClick() ? -1 : 1)));
      case 11 -> {
        ItemStack item = event.getCursor();
        if (item == null || item.getType().isAir()) {
          p.sendMessage(msg("editor-hold-item", "&eHold the replacement item on your cursor first."));
          return;
        }
        // Takes the type and count of the cursor stack. The click is cancelled, so the admin keeps
        // the item.
        getConfig().set("rewards.daily.material", item.getType().name());
        getConfig().set("rewards.daily.amount", item.getAmount());
      }
      case 14 -> prompt(p, "display-name", "edit-name-prompt", "Enter the reward name in chat, or cancel.");
      case 15 -> prompt(p, "message", "edit-message-prompt", "Enter the claim message in chat, or cancel.");
      case 16 -> prompt(p, "commands", "edit-commands-prompt", "Enter console commands separated by |, or - to clear, or cancel.");
      default -> {
        return;
      }
    }
    // Saves after every handled slot, including prompt slots whose config is unchanged. The menu
    // is reopened only when no chat prompt is pending, because prompt has just closed it.
    saveConfig();
    if (!chatEdits.containsKey(p.getUniqueId())) {
      openEditor(p);
    }
  }

  @EventHandler
  public void onMenuDrag(InventoryDragEvent event) {
    if (event.getView().getTitle().equals(colorize(getConfig().getString("menu.editor-title", "&8Edit Daily Reward")))) {
      event.setCancelled(true);
    }
  }

  @EventHandler
  public void onChatEdit(AsyncPlayerChatEvent event) {
    // Removing the entry first means only one message per prompt is consumed.
    String setting = chatEdits.remove(event.getPlayer().getUniqueId());
    if (setting == null) {
      return;
    }
    event.setCancelled(true);
    String message = event.getMessage();
    // The chat event fires off the main thread, so the config, messages and inventory work are
    // scheduled onto the server thread.
    Bukkit.getScheduler().runTask(this, () -> {
      Player p = event.getPlayer();
      // cancel is checked before the permission test and reopens the editor in either case.
      if (message.equalsIgnoreCase("cancel")) {
        p.sendMessage(msg("edit-cancelled", "&eEdit cancelled."));
        openEditor(p);
        return;
      }
      if (!p.hasPermission("daily.admin")) {
        return;
      }
      if (setting.equals("commands")) {
        // The -1 limit keeps empty pieces, which the filter then drops. For example, "say hi | |
        // give {player} x" stores two commands, and "-" stores an empty list.
        getConfig().set("rewards.daily.commands", message.equals("-") ? List.of() : Arrays.stream(message.split("\\|", -1)).map(String::trim).filter(s -> !s.isEmpty()).toList());
      } else {
        // The setting here is display-name or message, stored as typed without colour translation.
        getConfig().set("rewards.daily." + setting, message);
      }
      saveConfig();
      p.sendMessage(msg("setting-updated", "&aDaily reward setting updated."));
      openEditor(p);
    });
  }

  private void prompt(Player player, String setting, String messageKey, String fallback) {
    chatEdits.put(player.getUniqueId(), setting);
    player.closeInventory();
    player.sendMessage(msg(messageKey, "&e" + fallback));
  }

  private ItemStack button(Material material, String nameKey, String fallback) {
    ItemStack item = new ItemStack(material);
    ItemMeta meta = item.getItemMeta();
    meta.setDisplayName(text(nameKey, fallback));
    item.setItemMeta(meta);
    return item;
  }

  private void claim(Player p) {
    if (!getConfig().isConfigurationSection("rewards.daily")) {
      p.sendMessage(colorize(getConfig().getString("messages.no-rewards", "&cNo rewards configured.")));
      return;
    }

    long now = System.currentTimeMillis();
    // Hours are converted to milliseconds with a floor of one hour, so 24 becomes 86,400,000.
    long cooldown = Math.max(1, getConfig().getLong("cooldown-hours", 24)) * 3600000L;
    long last = claims.getLong(p.getUniqueId().toString(), 0L);
    // For example, with a 24 hour cooldown and a last claim 23 hours ago, 3,600,000 ms remain,
    // shown as "1h 0m".
    if (now - last < cooldown) {
      p.sendMessage(colorize(getConfig().getString("messages.wait", "&eWait {time}.")
        .replace("{time}", format(cooldown - (now - last)))));
      return;
    }

    String path = "rewards.daily";
    Material material = Material.matchMaterial(getConfig().getString(path + ".material", "GOLD_INGOT"));
    if (material == null || material.isAir()) {
      p.sendMessage(msg("invalid-reward-item", "&cThe configured reward item is invalid."));
      return;
    }
    // The amount is handed out in stacks of at most the material's stack size, so 100 gold ingots
    // become 64 and 36. Anything that does not fit is dropped at the player's feet.
    int remaining = Math.max(1, Math.min(2304, getConfig().getInt(path + ".amount", 1)));
    while (remaining > 0) {
      int stackAmount = Math.min(material.getMaxStackSize(), remaining);
      ItemStack stack = new ItemStack(material, stackAmount);
      // The optional custom name is read again and applied to each stack.
      String displayName = getConfig().getString(path + ".display-name", "");
      if (displayName != null && !displayName.isBlank()) {
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(colorize(displayName));
        stack.setItemMeta(meta);
      }
      p.getInventory().addItem(stack).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left));
      remaining -= stackAmount;
    }
    for (String command : getConfig().getStringList(path + ".commands")) {
      // Each command runs as the console, with {player} replaced by the claimer's name.
      Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", p.getName()));
    }

    // The timestamp is written only after the items and commands have been given.
    claims.set(p.getUniqueId().toString(), now);
    saveClaims();
    p.sendMessage(colorize(getConfig().getString("messages.claimed", "&aClaimed!")));
    String rewardMessage = getConfig().getString(path + ".message", "");
    if (!rewardMessage.isBlank()) {
      p.sendMessage(colorize(rewardMessage));
    }
  }

  private void saveClaims() {
    try {
      claims.save(claimsFile);
    } catch (Exception e) {
      getLogger().severe("Could not save claim data: " + e.getMessage());
    }
  }

  private String msg(String key, String fallback) {
    return colorize(getConfig().getString("messages." + key, fallback));
  }

  private String text(String path, String fallback) {
    return colorize(getConfig().getString(path, fallback));
  }

  private static String colorize(String text) {
    // A null input becomes an empty string, and & codes become colour codes.
    return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
  }

  /**
   * Shows total hours and the remaining minutes, dropping seconds, so 5,430,000 ms (1h 30m 30s)
   * becomes "1h 30m".
   */
  private static String format(long millis) {
    Duration duration = Duration.ofMillis(millis);
    long h = duration.toHours();
    long m = duration.toMinutesPart();
    return h + "h " + m + "m";
  }
}
