/*
 * Missing name, version or main gives null here, whereas Bukkit rejects such a plugin.yml.
 */
package org.bukkit.plugin;

import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** Stand-in for the Paper/Bukkit server API: what a plug-in's plugin.yml says of it. */
public final class PluginDescriptionFile {

    private final ConfigurationSection yaml;

    public PluginDescriptionFile(ConfigurationSection yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return yaml.getString("name", null);
    }

    public String getVersion() {
        return yaml.getString("version", null);
    }

    public String getMain() {
        return yaml.getString("main", null);
    }

    public Set<String> getCommands() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? Set.of() : commands.getKeys(false);
    }
}
