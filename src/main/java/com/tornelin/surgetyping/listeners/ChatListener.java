/*
 * Reacts to each chat message. Unless the filter rejects it, the message is counted for the
 * sender, the sender is marked as typing, and, if configured, a sound plays for every other online
 * player who has both the feature and sound enabled.
 */
package com.tornelin.surgetyping.listeners;

import com.tornelin.surgetyping.SurgeTyping;
import com.tornelin.surgetyping.config.ConfigHolder;
import com.tornelin.surgetyping.data.PlayerData;
import com.tornelin.surgetyping.typing.TypingManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class ChatListener implements Listener {

    private final SurgeTyping   plugin;
    private final PlayerData    data;
    private final TypingManager typing;
    private final ConfigHolder  cfg;

    public ChatListener(SurgeTyping plugin) {
        this.plugin = plugin;
        this.data   = plugin.data();
        this.typing = plugin.typing();
        this.cfg    = plugin.cfg();
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player sender = event.getPlayer();
        String msg    = event.getMessage();

        // A filtered message is neither counted, marked nor sounded. The chat event itself is left
        // untouched.
        if (cfg.filterEnabled && isFiltered(msg)) return;

        // The chat event runs off the main thread, so both updates, and the sound that reads player
        // data, are handed to the main thread through the scheduler.
        Bukkit.getScheduler().runTask(plugin, () -> data.addMessage(sender.getUniqueId()));
        Bukkit.getScheduler().runTask(plugin, () -> typing.markTyping(sender));

        // The flag is read on the chat thread when the event fires, not when the task runs.
        if (cfg.actionbarSoundEnabled) {
            Bukkit.getScheduler().runTask(plugin, () -> {
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    // The sender never hears their own sound.
                    if (viewer.getUniqueId().equals(sender.getUniqueId())) continue;
                    // For viewers seen for the first time, these lookups store their default
                    // values and mark the data dirty.
                    if (!data.isEnabled(viewer.getUniqueId())) continue;
                    if (!data.isSound(viewer.getUniqueId()))   continue;
                    // Volume 0.4 and pitch 1.2 are fixed for every viewer.
                    viewer.playSound(viewer.getLocation(), cfg.actionbarSound, 0.4f, 1.2f);
                }
            });
        }
    }

    /**
     * Blocked words match as case-insensitive substrings. Length is counted in UTF-16 chars, and a
     * limit of zero or less turns that check off. For example, with a minimum of 3, "hi" is
     * filtered.
     */
    private boolean isFiltered(String msg) {
        String lower = msg.toLowerCase();
        for (String blocked : cfg.filterBlocked) {
            // Skipped because every string contains the empty string, which would filter
            // everything.
            if (blocked.isEmpty()) continue;
            if (lower.contains(blocked.toLowerCase())) return true;
        }
        int len = msg.length();
        if (cfg.filterMinLen > 0 && len < cfg.filterMinLen) return true;
        if (cfg.filterMaxLen > 0 && len > cfg.filterMaxLen) return true;
        return false;
    }
}
