package com.tornelin.surgetyping;

import com.tornelin.surgetyping.commands.TypingCommand;
import com.tornelin.surgetyping.config.ConfigHolder;
import com.tornelin.surgetyping.data.PlayerData;
import com.tornelin.surgetyping.listeners.ChatListener;
import com.tornelin.surgetyping.typing.TypingManager;
import com.tornelin.surgetyping.util.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Plugin entry point. It holds the static instance and owns the config view, the player data and
 * the typing state that the command and listener read through the accessors.
 */
public final class SurgeTyping extends JavaPlugin {

    private static SurgeTyping instance;
    private ConfigHolder configHolder;
    private PlayerData playerData;
    private TypingManager typingManager;

    private final Map<UUID, Component> lastActionBar = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // Order matters: saveDefaultConfig has already written config.yml, and config and data
        // must exist before the command is registered below, because TypingCommand caches cfg(),
        // data() and typing() in its constructor.
        configHolder = new ConfigHolder(this);
        configHolder.reload();
        playerData = new PlayerData(this);
        playerData.load();
        typingManager = new TypingManager(this);

        getCommand("typing").setExecutor(new TypingCommand(this));
        getCommand("typing").setTabCompleter(new TypingCommand(this));
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        // Tick the action bar every 4 ticks (~5 updates/second).
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    Component target = computeActionBar(viewer);
                    Component prev = lastActionBar.get(viewer.getUniqueId());
                    // The bar is sent only when it changes. On a viewer's first pass prev is null,
                    // so the bar is always sent once. After that, an empty component is sent once
                    // to clear the bar and then not again while it stays empty.
                    if (!target.equals(prev)) {
                        viewer.sendActionBar(target);
                        lastActionBar.put(viewer.getUniqueId(), target);
                    }
                }
                // Players who left are dropped, so the map stays bounded and a rejoin is sent its bar.
                lastActionBar.keySet().removeIf(id -> Bukkit.getPlayer(id) == null);
                // runTaskTimer is synchronous, so this runs on the main server thread at most once
                // every 4 ticks.
                playerData.saveIfDirty();
            }
        }.runTaskTimer(this, 4L, 4L);

        getLogger().info("SurgeTyping v" + getDescription().getVersion() + " enabled. Author: ExampleDev");
    }

    @Override
    public void onDisable() {
        // This is null if enabling failed before the data was created.
        if (playerData != null) playerData.save();
        getLogger().info("SurgeTyping disabled.");
    }

    @Override
    public void reloadConfig() {
        // super runs first so ConfigHolder reads the freshly loaded file. configHolder is null
        // until onEnable assigns it, so an earlier call only reloads the file.
        super.reloadConfig();
        if (configHolder != null) configHolder.reload();
    }

    /**
     * The viewer is never counted. The result is empty when the action bar is off in the config,
     * when the viewer has indicators or the action bar off, or when nobody else is typing. One
     * other player shows that player's name; for example, three others render count "3".
     */
    private Component computeActionBar(Player viewer) {
        if (!configHolder.actionbarEnabled) return Component.empty();
        if (!playerData.isEnabled(viewer.getUniqueId())) return Component.empty();
        if (!playerData.isActionbar(viewer.getUniqueId())) return Component.empty();
        // Gather typing players that aren't the viewer.
        var others = typingManager.getTypingPlayers().stream()
                .filter(p -> !p.getUniqueId().equals(viewer.getUniqueId()))
                .toList();
        if (others.isEmpty()) return Component.empty();
        if (others.size() == 1) {
            return Msg.render(configHolder.actionbarFormat, "player", others.get(0).getName());
        }
        return Msg.render(configHolder.actionbarFormatMultiple, "count", String.valueOf(others.size()));
    }

    public static SurgeTyping get() {
        return instance;
    }

    public ConfigHolder cfg() {
        return configHolder;
    }

    public PlayerData data() {
        return playerData;
    }

    public TypingManager typing() {
        return typingManager;
    }
}
