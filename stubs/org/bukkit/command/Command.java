package org.bukkit.command;

/** Stand-in for the Paper/Bukkit server API: a command as handed to its executor. */
public abstract class Command {
}
