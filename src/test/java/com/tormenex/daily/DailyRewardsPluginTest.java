/*
 * Drives the plugin end to end on the stub Server: each test loads target/classes with a temporary
 * data folder, feeds it scripted console and player lines, and checks the printed replies and the
 * YAML files written. Section signs become ampersands so colour codes read as typed, and calling
 * start() again restarts the plugin on the same folder.
 */
package com.tormenex.daily;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DailyRewardsPluginTest {
  /**
   * Ends mid-command, so the caller's next text is the slot number of the first click.
   */
  private static final String ADMIN = "join Steve\nop Steve\nSteve /daily edit\nSteve click ";
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private Server server;
  @TempDir
  Path dir;

  @BeforeEach
  void start() throws Exception {
    server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
    server.load(new File("target/classes"), dir.toFile());
  }

  private String run(String lines) {
    out.reset();
    lines.lines().forEach(server::run);
    return out.toString(StandardCharsets.UTF_8).replace('\u00a7', '&');
  }

  private String file(String name, String text) throws Exception {
    Path path = dir.resolve("DailyRewards/" + name);
    if (text != null) {
      Files.writeString(path, text);
    }
    return Files.readString(path);
  }

  @Test
  void startWritesConfigAndRegistersCommand() throws Exception {
    assertTrue(file("config.yml", null).contains("GOLD_INGOT") && run("daily").contains("for players"));
  }

  @Test
  void claimGivesRewardOnce() {
    assertEquals("[Steve] &aClaimed!\n[Steve] &eWait 23h 59m.\n[Steve] Steve's inventory\n  0: GOLD_INGOT x1\n",
      run("join Steve\nSteve /daily\nSteve /daily claim\nSteve inv"));
  }

  @Test
  void otherArgumentShowsUsageAndConsoleCannotClaim() {
    assertEquals("[Steve] &eUsage: /daily [claim|edit|reload]\n&cThis command is for players.\n", run("join Steve\nSteve /daily foo\ndaily"));
  }

  @Test
  void reloadNeedsAdmin() throws Exception {
    run("join Steve\nSteve /daily x");
    file("config.yml", "messages:\n  usage: new\n");
    assertTrue(run("Steve /daily reload\nSteve /daily x\ndaily reload\nSteve /daily x\nSteve /daily").matches("(?s).*sion.*Usage.*ed.*new\n.*No rewards.*"));
  }

  @Test
  void editOpensMenuForAdminPlayersOnly() {
    assertTrue(run("join Steve\nSteve /daily edit\ndaily edit\nop Steve\nSteve /daily edit")
      .matches("\\[Steve] &cNo permission.\n&cNo permission.\n\\[Steve] Opened &8Edit Daily Reward(\n  1\\d: [A-Z_]+ x1 '.+){7}\n"));
  }

  @Test
  void menuButtonsSaveConfigAndReopen() throws Exception {
    String shown = run(ADMIN + "12\nSteve click 12\nSteve click 10\nSteve click 13 right\nSteve click 13\nSteve click 13\nSteve cursor DIAMOND 5\nSteve click 11");
    // There are eight Opened lines: the first open plus a reopen after each of the seven clicks.
    assertTrue(shown.matches("(?s).*&f3].*&f2].*") && shown.split("Opened").length == 9);
    // The slot-11 click stores the held DIAMOND x5 as the reward's material and amount.
    assertEquals("cooldown-hours: 25\nrewards:\n  daily:\n    material: DIAMOND\n    amount: 5\n", file("config.yml", null));
  }

  @Test
  void chatPromptsSaveNextMessageAndReopen() throws Exception {
    assertTrue(run(ADMIN + "14\nSteve chat &bShiny\nSteve click 15\nSteve chat Hi\nSteve click 16\nSteve chat a || b|")
      .matches("(?s).*Closed.*or cancel.*updated.\n\\[Steve] Opened.*"));
    // The text a || b| saves only a and b, so spaces and empty pieces between bars are dropped.
    assertTrue(file("config.yml", null).endsWith("name: '&bShiny'\n    message: Hi\n    commands:\n    - a\n    - b\n"));
  }

  @Test
  void quitDropsPendingChatEdit() {
    // The chat after rejoining prints as normal chat, so quitting cleared the pending name prompt.
    assertTrue(run(ADMIN + "14\nSteve quit\njoin Steve\nSteve chat later").endsWith("<Steve> later\n"));
  }

  @Test
  void tabOffersAdminActionsToAdminsOnly() {
    // Admin entries appear only after op, R matches reload regardless of case, and a second
    // argument gets no suggestions.
    assertEquals("[Steve] [claim]\n[Steve] [claim, edit, reload]\n[Steve] [reload]\n[Steve] []\n",
      run("join Steve\nSteve tab daily\nop Steve\nSteve tab daily\nSteve tab daily R\nSteve tab daily claim x"));
  }

  @Test
  void claimRules() throws Exception {
    file("config.yml", "rewards: {daily: {material: ender_pearl, amount: 600, message: Hi, display-name: P, commands: ['say {player}']}}");
    // For 600 pearls, 36 slots at 16 hold 576, and the other 24 are dropped as x16 and x8;
    // {player} in the command becomes Steve.
    assertTrue(run("join Steve\nSteve /daily\nSteve inv").matches("Dropped ENDER_PEARL x16 'P'(?s).*x8 .*say Steve\n.*Hi\n.*35: ENDER_PEARL x16 'P'\n"));
    start();
    // A fresh server on the same folder still refuses, so the claim persisted.
    assertTrue(run("join Steve\nSteve /daily").contains("Wait"));
    // After the 13-digit values in claims.yml become 1 and the material becomes air, the claim
    // reports an invalid reward instead of a wait.
    file("claims.yml", file("claims.yml", null).replaceAll("\\d{13}", "1"));
    file("config.yml", "rewards:\n  daily:\n    material: air\n");
    start();
    assertTrue(run("join Steve\nSteve /daily").contains("invalid"));
  }

  @Test
  void editorRules() throws Exception {
    file("config.yml", "cooldown-hours: 1\nrewards:\n  daily:\n    amount: 9999\n");
    // With nothing on the cursor, the slot-11 click gets a reply ending in first.; it, the click
    // on slot 27 and the drag are all cancelled.
    assertTrue(run(ADMIN + "12\nSteve click 13 right\nSteve click 11\nSteve click 27\nSteve drag\nSteve click 16\nSteve chat -")
      .contains("first.\n" + "[Steve] click cancelled.\n".repeat(2) + "[Steve] drag cancelled.\n"));
    // Typing cancel keeps the emptied command list, and a chat after deop leaves the name unset.
    run("Steve click 16\nSteve chat cancel\nSteve click 14\ndeop Steve\nSteve chat x");
    // An amount of 9999 is saved as 2304, that is 36 × 64, and cooldown-hours stays 1 after the
    // slot-12 click.
    assertEquals("cooldown-hours: 1\nrewards:\n  daily:\n    amount: 2304\n    commands: []\n", file("config.yml", null));
  }
}
