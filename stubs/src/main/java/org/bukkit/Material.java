/* Stand-in for Bukkit's materials. */
package org.bukkit;

import java.util.Arrays;

public enum Material {
  AIR, GOLD_INGOT, DIAMOND, RED_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, CLOCK, NAME_TAG, PAPER, BOOK, ENDER_PEARL;

  /**
   * Exact names only; Bukkit also strips minecraft: prefixes.
   */
  public static Material matchMaterial(String name) {
    return Arrays.stream(values()).filter(material -> material.name().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  public boolean isAir() {
    return this == AIR;
  }

  public int getMaxStackSize() {
    return this == ENDER_PEARL ? 16 : 64;
  }
}
