package org.bukkit;

/** Stand-in for the Paper/Bukkit server API: a place in a world; the stand-in server has no world. */
public final class Location {
}
