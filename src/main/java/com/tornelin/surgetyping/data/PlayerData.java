/*
 * Keeps per-player on/off preferences and chat message counts in one YAML tree under
 * "players.<uuid>", backed by data/players.yml in the plugin's data folder. All reads and writes
 * work on the in-memory tree, and every change sets a dirty flag. save writes the file only while
 * that flag is set, so repeated calls do nothing until something changes. load replaces the whole
 * tree and drops unsaved changes. The leaderboard queries scan the direct children of "players"
 * and count only entries whose message count is positive.
 */
package com.tornelin.surgetyping.data;

import com.tornelin.surgetyping.SurgeTyping;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerData {

    private final SurgeTyping    plugin;
    private final File           file;
    /**
     * Not final because load swaps in a new tree.
     */
    private       YamlConfiguration yaml = new YamlConfiguration();
    /**
     * Set by every write, including reads that fill in a missing default. Cleared only by a
     * successful save or by load.
     */
    private       boolean        dirty = false;

    public PlayerData(SurgeTyping plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "data/players.yml");
    }

    /* ------------------------------------------------------------------ */
    /*  Load / Save                                                        */
    /* ------------------------------------------------------------------ */

    public void load() {
        // A fresh tree means a missing or unreadable file leaves no entries, rather than leaving
        // the previous contents in place.
        yaml = new YamlConfiguration();
        if (file.exists()) {
            try { yaml.load(file); } catch (IOException | InvalidConfigurationException e) {
                plugin.getLogger().warning("Could not load player data: " + e.getMessage());
            }
        }
        // After a failed load the tree is empty and marked clean.
        dirty = false;
    }

    public synchronized void save() {
        if (!dirty) return;
        try {
            // Creates the data directory on the first save. Its result is ignored, so a failure
            // shows up as the IOException from save.
            file.getParentFile().mkdirs();
            yaml.save(file);
            // Cleared only after the write succeeds, so a failed save is tried again on the next
            // call.
            dirty = false;
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save player data: " + e.getMessage());
        }
    }

    public void saveIfDirty() { save(); }

    /* ------------------------------------------------------------------ */
    /*  Helpers                                                            */
    /* ------------------------------------------------------------------ */

    private String key(UUID id) { return "players." + id.toString(); }

    /**
     * A missing field is written with its default and marks the data dirty, so the first lookup
     * for a new player stores the default. For "enabled", that stores the config's featureDefault
     * as read at that moment, and later config changes do not affect that player.
     */
    private boolean getBool(UUID id, String field, boolean def) {
        String k = key(id) + "." + field;
        if (!yaml.contains(k)) {
            yaml.set(k, def);
            dirty = true;
            return def;
        }
        return yaml.getBoolean(k, def);
    }

    private void setBool(UUID id, String field, boolean v) {
        yaml.set(key(id) + "." + field, v);
        dirty = true;
    }

    /* ------------------------------------------------------------------ */
    /*  Per-player typing preference                                       */
    /* ------------------------------------------------------------------ */

    public boolean isEnabled(UUID id)   { return getBool(id, "enabled",   plugin.cfg().featureDefault); }
    /**
     * Sound and action bar default to on.
     */
    public boolean isSound(UUID id)     { return getBool(id, "sound",     true); }
    public boolean isActionbar(UUID id) { return getBool(id, "actionbar", true); }

    /**
     * Setters mark the data dirty even when the value is unchanged.
     */
    public void setEnabled(UUID id, boolean v)   { setBool(id, "enabled",   v); }
    public void setSound(UUID id, boolean v)     { setBool(id, "sound",     v); }
    public void setActionbar(UUID id, boolean v) { setBool(id, "actionbar", v); }

    /* ------------------------------------------------------------------ */
    /*  Per-player chat count                                              */
    /* ------------------------------------------------------------------ */

    public int getMessages(UUID id) { return yaml.getInt(key(id) + ".messages", 0); }

    /**
     * Read, increment, write. A player with no stored count goes from 0 to 1. Unlike getBool,
     * getMessages stores nothing when the field is missing.
     */
    public void addMessage(UUID id) {
        String k = key(id) + ".messages";
        yaml.set(k, getMessages(id) + 1);
        dirty = true;
    }

    /* ------------------------------------------------------------------ */
    /*  Leaderboard                                                        */
    /* ------------------------------------------------------------------ */

    /** Returns top entries sorted by messages desc, limited to {@code limit}. */
    public List<Map.Entry<UUID, Integer>> topEntries(int limit) {
        // Collects players with positive counts, sorts by count descending, then truncates. For
        // example, counts a=5, b=0, c=9 give [c, a]. A negative limit makes Stream.limit throw
        // IllegalArgumentException.
        List<Map.Entry<UUID, Integer>> out = new ArrayList<>();
        ConfigurationSection sec = yaml.getConfigurationSection("players");
        if (sec == null) return out;
        for (String uuidStr : sec.getKeys(false)) {
            int msgs = sec.getInt(uuidStr + ".messages", 0);
            // Players who have only preferences stored do not appear.
            if (msgs <= 0) continue;
            try {
                // Keys that are not valid UUIDs are skipped silently.
                out.add(Map.entry(UUID.fromString(uuidStr), msgs));
            } catch (IllegalArgumentException ignore) {}
        }
        // List.sort is stable, so tied counts keep the order in which the keys were read.
        out.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        return out.stream().limit(limit).toList();
    }

    public int totalTracked() {
        int n = 0;
        ConfigurationSection sec = yaml.getConfigurationSection("players");
        if (sec != null) {
            for (String uuidStr : sec.getKeys(false)) {
                // Counts keys with a positive count without checking whether the key parses as a
                // UUID.
                if (sec.getInt(uuidStr + ".messages", 0) > 0) n++;
            }
        }
        return n;
    }

    /** Rank of a player in the leaderboard (1-based), or 0 if untracked. */
    public int rankOf(UUID id) {
        int msgs = getMessages(id);
        // Zero or missing counts are unranked.
        if (msgs <= 0) return 0;
        // Rank is one plus the number of players with strictly more messages, so ties share a
        // rank. For example, counts 9, 5, 5 give both players with 5 a rank of 2.
        int rank = 1;
        ConfigurationSection sec = yaml.getConfigurationSection("players");
        if (sec != null) {
            for (String uuidStr : sec.getKeys(false)) {
                if (sec.getInt(uuidStr + ".messages", 0) > msgs) rank++;
            }
        }
        return rank;
    }
}
