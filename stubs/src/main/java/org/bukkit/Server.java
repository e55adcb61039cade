/* Stand-in for a Minecraft server: loads ./plugins and takes the README's console lines. */
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
  private final PrintStream out;
  private final Map<String, Command> commands = new HashMap<>();
  private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
  private final Map<String, Player> players = new HashMap<>();

  public Server(PrintStream out) {
    this.out = out;
    Bukkit.server = this;
  }

  public static void main(String[] args) throws Exception {
    Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8));
    for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
      server.load(jar, jar.getParentFile());
    }
    Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
    for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop");) {
      server.run(line);
    }
  }

  public void load(File file, File pluginsFolder) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
    Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
    JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
    plugin.init(new File(pluginsFolder, (String) description.get("name")));
    ((Map<?, ?>) description.get("commands")).keySet().forEach(name -> commands.put((String) name, new Command(plugin)));
    plugin.onEnable();
  }

  public void run(String line) {
    String[] words = line.split(" ", 3);
    Player player = players.get(words[0]);
    String rest = words.length > 2 ? words[2] : "";
    String[] parts = (rest + " ").split(" ", -1);
    if (words[0].equals("join")) {
      players.put(words[1], new Player(words[1]));
    } else if (words[0].matches("(de)?op")) {
      players.get(words[1]).setOp(words[0].equals("op"));
    } else if (player == null || words.length < 2) {
      dispatchCommand(this::print, line);
    } else if (words[1].startsWith("/")) {
      dispatchCommand(player, line.substring(words[0].length() + 2));
    } else {
      switch (words[1]) {
        case "chat" -> {
          // The chat event fires on the calling thread, while Bukkit fires player chat
          // asynchronously.
          if (!callEvent(new AsyncPlayerChatEvent(player, rest)).isCancelled()) {
            print("<" + words[0] + "> " + rest);
          }
        }
        case "cursor" -> player.setItemOnCursor(new ItemStack(Material.valueOf(parts[0]), Integer.parseInt(parts[1])));
        case "click", "drag" -> {
          Event event = words[1].equals("drag") ? new InventoryDragEvent(player) : new InventoryClickEvent(player, Integer.parseInt(parts[0]), parts[1].equals("right"));
          if (callEvent(event).isCancelled()) {
            player.sendMessage(words[1] + " cancelled.");
          }
        }
        case "tab" -> player.sendMessage("" + commands.get(parts[0]).tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, Math.max(2, parts.length - 1))));
        case "inv" -> player.sendMessage(player.getInventory().toString());
        case "quit" -> callEvent(new PlayerQuitEvent(players.remove(words[0])));
        default -> dispatchCommand(this::print, line);
      }
    }
  }

  public void dispatchCommand(CommandSender sender, String line) {
    String[] words = line.split(" ");
    Command command = commands.get(words[0]);
    if (command == null) {
      sender.sendMessage("Unknown command: " + line);
    } else {
      command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
  }

  /**
   * Handlers run in registration order and a handler's exception is rethrown; Bukkit orders them
   * by priority, honours ignoreCancelled and logs the exception.
   */
  public <T extends Event> T callEvent(T event) {
    for (Map.Entry<Listener, Method> handler : handlers) {
      if (handler.getValue().getParameterTypes()[0] == event.getClass()) {
        try {
          handler.getValue().invoke(handler.getKey(), event);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return event;
  }

  public Server getPluginManager() {
    return this;
  }

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    // Only public methods are taken; Bukkit also registers private and protected handlers declared
    // on the listener class.
    for (Method method : listener.getClass().getMethods()) {
      if (method.isAnnotationPresent(EventHandler.class)) {
        handlers.add(Map.entry(listener, method));
      }
    }
  }

  /**
   * Runs the task at once on the calling thread; Bukkit's scheduler runs it on the next server
   * tick.
   */
  public void runTask(JavaPlugin plugin, Runnable task) {
    task.run();
  }

  public Command getPluginCommand(String name) {
    return commands.get(name);
  }

  public void print(String text) {
    out.println(text);
  }
}
