/*
 * Copies config.yml into public fields that the rest of the plugin reads directly. Each call to
 * reload reads the plugin's current FileConfiguration and overwrites every field on this same
 * instance, so holders of a reference see new values without fetching it again. Each section is
 * looked up once and passed to small helpers that fall back to a hard-coded default when the
 * section or key is missing. Flags guarded by a section check behave differently: a missing
 * section makes them false even though a missing key inside a present section defaults to true.
 */
package com.tornelin.surgetyping.config;

import com.tornelin.surgetyping.SurgeTyping;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigHolder {

    private final SurgeTyping plugin;

    // Feature
    public boolean featureDefault;
    /**
     * Read from typing-duration-ms in milliseconds, default 4000.
     */
    public long durationMs;

    // Action bar
    public boolean actionbarEnabled;
    public String actionbarFormat;
    public String actionbarFormatMultiple;
    public boolean actionbarSoundEnabled;
    public Sound actionbarSound;

    // Leaderboard
    public int leaderboardSize;
    public String leaderboardTitle;
    public String leaderboardEntry;
    public String leaderboardEmpty;

    // Stats
    public String statsHeader, statsTotal, statsRank, statsOn, statsOff;

    // Filter
    public boolean filterEnabled;
    public List<String> filterBlocked;
    public int filterMinLen;
    public int filterMaxLen;

    // Messages
    public String msgReloaded, msgToggledOn, msgToggledOff, msgSoundOn, msgSoundOff;
    public String msgActionbarOn, msgActionbarOff, msgNoPermission, msgUsage;

    public ConfigHolder(SurgeTyping plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // The plugin's reloadConfig calls super.reloadConfig first, so this reads the freshly
        // loaded file rather than the earlier in-memory copy.
        FileConfiguration c = plugin.getConfig();
        this.featureDefault = c.getBoolean("feature-enabled-by-default", true);
        this.durationMs = c.getLong("typing-duration-ms", 4000);

        ConfigurationSection ab = c.getConfigurationSection("actionbar");
        // Without an actionbar section both this and the sound flag are false, while a present
        // section lacking the key gives true.
        this.actionbarEnabled = ab != null && ab.getBoolean("enabled", true);
        this.actionbarFormat = str(ab, "format", "<gold><player></gold> <gray>is typing...</gray>");
        this.actionbarFormatMultiple = str(ab, "format-multiple", "<gold><count></gold> <gray>players are typing...</gray>");
        this.actionbarSoundEnabled = ab != null && ab.getBoolean("sound-enabled", true);
        // The configured name goes through parseSound, so a misspelt sound falls back to the
        // note-block hat instead of failing the reload.
        this.actionbarSound = parseSound(str(ab, "sound", "BLOCK_NOTE_BLOCK_HAT"));

        ConfigurationSection lb = c.getConfigurationSection("leaderboard");
        // Size defaults to 5 when the section or key is absent.
        this.leaderboardSize = intOf(lb, "size", 5);
        this.leaderboardTitle = str(lb, "title", "<gold>SurgeTyping Leaderboard</gold>");
        this.leaderboardEntry = str(lb, "entry-format", "<gray>#<rank></gray> <aqua><player></aqua> <gray>— <count> messages</gray>");
        this.leaderboardEmpty = str(lb, "empty-format", "<gray>No typing data yet. Start chatting!</gray>");

        ConfigurationSection st = c.getConfigurationSection("stats");
        this.statsHeader = str(st, "header", "<gold>Your Typing Stats</gold>");
        this.statsTotal = str(st, "total-messages", "<gray>Messages typed:</gray> <aqua><count></aqua>");
        this.statsRank = str(st, "rank-line", "<gray>Your rank:</gray> <aqua>#<rank></aqua>");
        this.statsOn = str(st, "status-on", "<green>Typing indicators: ON</green>");
        this.statsOff = str(st, "status-off", "<red>Typing indicators: OFF</red>");

        ConfigurationSection f = c.getConfigurationSection("filter");
        this.filterEnabled = f != null && f.getBoolean("enabled", true);
        // A missing filter section yields an empty list here and leaves filtering off through
        // filterEnabled.
        this.filterBlocked = f != null ? f.getStringList("blocked-substrings") : new ArrayList<>();
        this.filterMinLen = intOf(f, "min-length", 2);
        // Default 0 comes from intOf when the key or section is absent.
        this.filterMaxLen = intOf(f, "max-length", 0);

        ConfigurationSection m = c.getConfigurationSection("messages");
        this.msgReloaded = str(m, "reloaded", "<green>SurgeTyping config reloaded.</green>");
        this.msgToggledOn = str(m, "toggled-on", "<green>Typing indicators enabled.</green>");
        this.msgToggledOff = str(m, "toggled-off", "<red>Typing indicators disabled.</red>");
        this.msgSoundOn = str(m, "sound-on", "<green>Typing sound enabled.</green>");
        this.msgSoundOff = str(m, "sound-off", "<red>Typing sound disabled.</red>");
        this.msgActionbarOn = str(m, "actionbar-on", "<green>Action bar typing indicator enabled.</green>");
        this.msgActionbarOff = str(m, "actionbar-off", "<red>Action bar typing indicator disabled.</red>");
        this.msgNoPermission = str(m, "no-permission", "<red>No permission.</red>");
        this.msgUsage = str(m, "usage", "<yellow>Usage:</yellow> /typing <toggle|sound|actionbar|leaderboard|stats>");
    }

    /**
     * The default is returned both when the section is null and, through getString's own default,
     * when the key is missing.
     */
    private String str(ConfigurationSection sec, String key, String def) {
        return sec != null ? sec.getString(key, def) : def;
    }
    private int intOf(ConfigurationSection sec, String key, int def) {
        return sec != null ? sec.getInt(key, def) : def;
    }
    /**
     * Trims and uppercases first, so " block_note_block_hat " resolves; a null name or one
     * matching no constant, where valueOf throws IllegalArgumentException, gives
     * BLOCK_NOTE_BLOCK_HAT.
     */
    private Sound parseSound(String name) {
        if (name == null) return Sound.BLOCK_NOTE_BLOCK_HAT;
        try { return Sound.valueOf(name.trim().toUpperCase()); }
        catch (IllegalArgumentException e) { return Sound.BLOCK_NOTE_BLOCK_HAT; }
    }
}
