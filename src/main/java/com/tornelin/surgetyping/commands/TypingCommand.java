/*
 * Handles the /typing command for players and completes its first argument. Subcommands either
 * flip one per-player flag in the player data and confirm it with the matching configured message,
 * print the leaderboard or the sender's own stats, or, for holders of surgetyping.admin, reload
 * the config or mark a player as typing. The constructor fetches config, data and typing manager
 * from the plugin once, so the plugin must have created them before this object is built. Because
 * ConfigHolder.reload rewrites the fields of the same instance, the cached cfg still shows new
 * values after a reload.
 */
package com.tornelin.surgetyping.commands;

import com.tornelin.surgetyping.SurgeTyping;
import com.tornelin.surgetyping.config.ConfigHolder;
import com.tornelin.surgetyping.data.PlayerData;
import com.tornelin.surgetyping.typing.TypingManager;
import com.tornelin.surgetyping.util.Msg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class TypingCommand implements CommandExecutor, TabCompleter {

    private final SurgeTyping plugin;
    private final PlayerData data;
    private final TypingManager typing;
    private final ConfigHolder cfg;

    /**
     * The getters return the plugin's fields as they are now, so building this before onEnable
     * assigns them would cache nulls.
     */
    public TypingCommand(SurgeTyping plugin) {
        this.plugin = plugin;
        this.data = plugin.data();
        this.typing = plugin.typing();
        this.cfg = plugin.cfg();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Every subcommand keys data by the sender's UUID, so non-player senders are rejected;
        // returning true tells Bukkit the command was handled and suppresses its usage text.
        if (!(sender instanceof Player player)) {
            Msg.send(sender, "<red>This command can only be used by a player.</red>");
            return true;
        }
        UUID id = player.getUniqueId();
        if (args.length == 0) {
            Msg.send(player, cfg.msgUsage);
            return true;
        }
        // Matching is case-insensitive, so "TOGGLE" works; any unknown word falls through to the
        // usage message.
        switch (args[0].toLowerCase()) {
            case "toggle" -> {
                // Each toggle reads the stored value, negates it and writes it back, so repeated
                // calls alternate; the confirmation is picked from the new value.
                boolean v = !data.isEnabled(id);
                data.setEnabled(id, v);
                Msg.send(player, v ? cfg.msgToggledOn : cfg.msgToggledOff);
            }
            case "sound" -> {
                boolean v = !data.isSound(id);
                data.setSound(id, v);
                Msg.send(player, v ? cfg.msgSoundOn : cfg.msgSoundOff);
            }
            case "actionbar" -> {
                boolean v = !data.isActionbar(id);
                data.setActionbar(id, v);
                Msg.send(player, v ? cfg.msgActionbarOn : cfg.msgActionbarOff);
            }
            case "leaderboard" -> showLeaderboard(player);
            case "stats" -> showStats(player);
            case "reload" -> {
                // The permission check sits inside this case, so only reload and simulate need it;
                // the early return skips the confirmation.
                if (!player.hasPermission("surgetyping.admin")) {
                    Msg.send(player, cfg.msgNoPermission);
                    return true;
                }
                // The plugin's reloadConfig rereads the file and then refreshes cfg in place, so
                // the message sent next is already the newly loaded text.
                plugin.reloadConfig();
                Msg.send(player, cfg.msgReloaded);
            }
            case "simulate" -> {
                if (!player.hasPermission("surgetyping.admin")) {
                    Msg.send(player, cfg.msgNoPermission);
                    return true;
                }
                // With a second argument the target is the online player with exactly that name,
                // which is null if none matches; without one the sender targets itself.
                Player target = args.length > 1 ? Bukkit.getPlayerExact(args[1]) : player;
                if (target == null) { Msg.send(player, "<red>Player not found.</red>"); return true; }
                typing.markTyping(target);
                Msg.send(player, "<gray>Simulated 'typing' for " + target.getName() + ".</gray>");
            }
            default -> Msg.send(player, cfg.msgUsage);
        }
        return true;
    }

    private void showLeaderboard(Player viewer) {
        Msg.send(viewer, cfg.leaderboardTitle);
        // At most leaderboardSize entries come back; ranks count from 1 in list order, so the
        // third entry renders "#3".
        List<Map.Entry<UUID, Integer>> top = data.topEntries(cfg.leaderboardSize);
        if (top.isEmpty()) { Msg.send(viewer, cfg.leaderboardEmpty); return; }
        int rank = 1;
        for (var entry : top) {
            Player p = Bukkit.getPlayer(entry.getKey());
            // Offline players have no name here, so the first 8 characters of the UUID string are
            // shown, which is its first hex group before the dash.
            String name = p != null ? p.getName() : entry.getKey().toString().substring(0, 8);
            Component line = Msg.render(cfg.leaderboardEntry,
                    "rank", String.valueOf(rank),
                    "player", name,
                    "count", String.valueOf(entry.getValue()));
            viewer.sendMessage(line);
            rank++;
        }
    }

    private void showStats(Player viewer) {
        UUID id = viewer.getUniqueId();
        Msg.send(viewer, cfg.statsHeader);
        Msg.send(viewer, cfg.statsTotal, "count", String.valueOf(data.getMessages(id)));
        // A rank of zero or below is treated as unranked and the rank line is left out.
        int rank = data.rankOf(id);
        if (rank > 0) {
            Msg.send(viewer, cfg.statsRank,
                    "rank", String.valueOf(rank),
                    "total", String.valueOf(data.totalTracked()));
        }
        Msg.send(viewer, data.isEnabled(id) ? cfg.statsOn : cfg.statsOff);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Only the first argument is completed, by prefix against the lowercased input, so "LE"
        // suggests "leaderboard"; later arguments get an empty list.
        if (args.length == 1) {
            return Arrays.asList("toggle", "sound", "actionbar", "leaderboard", "stats").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .toList();
        }
        return List.of();
    }
}
