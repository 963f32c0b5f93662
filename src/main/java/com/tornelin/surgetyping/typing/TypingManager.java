/*
 * Tracks which players count as typing until a wall-clock deadline, with one scheduled task per
 * player that removes the entry once the deadline passes. Marking a player again moves the
 * deadline and replaces the task. isTyping compares the stored deadline with the current time, so
 * it already answers false before the removal task has run. Both maps are concurrent, so they can
 * be read from other threads.
 */
package com.tornelin.surgetyping.typing;

import com.tornelin.surgetyping.SurgeTyping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class TypingManager {

    private final SurgeTyping plugin;

    /**
     * Deadline in epoch milliseconds for each player.
     */
    private final Map<UUID, Long>     typingUntil  = new ConcurrentHashMap<>();
    /**
     * At most one pending removal task per player.
     */
    private final Map<UUID, BukkitTask> expiryTasks = new ConcurrentHashMap<>();

    public TypingManager(SurgeTyping plugin) {
        this.plugin = plugin;
    }

    /* ------------------------------------------------------------------ */
    /*  Mark / clear                                                       */
    /* ------------------------------------------------------------------ */

    public void markTyping(Player player) {
        markTyping(player, plugin.cfg().durationMs);
    }

    public void markTyping(Player player, long durationMs) {
        if (player == null) return;
        UUID id = player.getUniqueId();
        // A duration of zero or less makes the player not typing straight away.
        long until = System.currentTimeMillis() + durationMs;
        typingUntil.put(id, until);

        // Cancel existing expiry task so we don't double-clear.
        BukkitTask old = expiryTasks.remove(id);
        // Without this, the older task would remove the newer, later deadline early.
        if (old != null) old.cancel();

        // Converts milliseconds to 50 ms ticks, rounding down, plus one so the task runs at or
        // after the deadline. For example, 3000 ms gives 61 ticks, about 3050 ms.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> clear(id), (durationMs / 50) + 1);
        expiryTasks.put(id, task);
    }

    /**
     * Also cancels the pending task, so a manual clear leaves nothing scheduled.
     */
    public void clear(UUID id) {
        typingUntil.remove(id);
        BukkitTask t = expiryTasks.remove(id);
        if (t != null) t.cancel();
    }

    /* ------------------------------------------------------------------ */
    /*  Query                                                              */
    /* ------------------------------------------------------------------ */

    public boolean isTyping(UUID id) {
        Long until = typingUntil.get(id);
        return until != null && until > System.currentTimeMillis();
    }

    public boolean isTyping(Player player) {
        return player != null && isTyping(player.getUniqueId());
    }

    /** Returns online players who are currently in a typing state. */
    public List<Player> getTypingPlayers() {
        // Expired entries are skipped but not removed, and offline players are left out.
        List<Player> list = new ArrayList<>();
        for (UUID id : typingUntil.keySet()) {
            if (!isTyping(id)) continue;
            Player p = Bukkit.getPlayer(id);
            if (p != null) list.add(p);
        }
        return list;
    }
}
