/* Stand-in for Bukkit's ChatColor. */
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Unlike Bukkit's ChatColor enum, declares no color constants.
 */
public final class ChatColor {
  public static String translateAlternateColorCodes(char altColorChar, String text) {
    return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
      .matcher(text).replaceAll(code -> "\u00a7" + code.group(1).toLowerCase());
  }
}
