package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** Stand-in for the Paper/Bukkit server API: a joined player; what they receive is printed by the server. */
public final class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID id;
    private final boolean op;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        // Derived from the name, as an offline-mode server does, so it stays the same across restarts.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    /** An op holds every permission; the one permission the plug-in checks is given to ops only. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + Server.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        String text = Server.plain(message);
        server.print("[" + name + " actionbar] " + (text.isEmpty() ? "(cleared)" : text));
    }
}
