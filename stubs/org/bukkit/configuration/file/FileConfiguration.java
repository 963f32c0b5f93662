package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

/** Stand-in for the Paper/Bukkit server API: a configuration kept in a file. */
public abstract class FileConfiguration extends ConfigurationSection {
}
