package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Stand-in for the Paper/Bukkit server API: a player or the console, who runs commands and reads replies. */
public interface CommandSender extends Audience {
}
