package org.bukkit;

/** Stand-in for the Paper/Bukkit server API: the sounds the plug-in can be set to play. */
public enum Sound {
    BLOCK_NOTE_BLOCK_HAT,
    BLOCK_NOTE_BLOCK_PLING
}
