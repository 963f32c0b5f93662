package org.bukkit.command;

import java.util.List;

/** Stand-in for the Paper/Bukkit server API: suggests the argument being typed. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
