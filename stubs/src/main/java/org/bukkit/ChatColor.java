// Stand-in for Bukkit's ChatColor: Minecraft colour codes.
package org.bukkit;

public enum ChatColor {
	DARK_GRAY, BLUE, GREEN, RED, YELLOW, GOLD;

	@Override
	public String toString() {
		return "\u00a7" + "89ace6".charAt(ordinal());
	}
}
