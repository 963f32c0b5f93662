package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Paper server's console: starts the plug-in with its data in run/, ticks the
 * scheduler every 50 ms on the main thread, and takes the lines that the README lists.
 */
public final class Console {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("run"), System.out::println);
        server.start();
        Thread reader = new Thread(() -> read(server), "chat");
        reader.start();
        while (reader.isAlive()) {
            try {
                server.getScheduler().tick();
            } catch (RuntimeException e) {
                server.print("[error] " + e);
            }
            Thread.sleep(50);
        }
        server.stop();
    }

    private static void read(Server server) {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                try {
                    handle(server, line.stripLeading());
                } catch (RuntimeException e) {
                    server.print("[error] " + e);
                }
            }
        } catch (IOException e) {
            server.print("[error] " + e);
        }
        // Lets the tasks handed in so far run before the server stops.
        onMain(server, () -> {});
    }

    private static void handle(Server server, String line) {
        // The line keeps its trailing space, which asks tab completion for a new argument.
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length > 1) {
            onMain(server, () -> server.join(words[1], words.length > 2 && words[2].trim().equals("op")));
        } else if (words[0].equals("tab") && words.length > 2 && words[2].startsWith("/")) {
            Player player = server.getPlayerExact(words[1]);
            if (player == null) server.print("No player " + words[1]);
            else onMain(server, () -> server.print("[" + player.getName() + " tab] "
                    + String.join(", ", server.tabComplete(player, words[2].substring(1)))));
        } else if (line.startsWith("/")) {
            onMain(server, () -> server.dispatch(server.console, line.substring(1)));
        } else if (line.contains(": ")) {
            String name = line.substring(0, line.indexOf(": "));
            String text = line.substring(name.length() + 2);
            Player player = server.getPlayerExact(name);
            if (player == null) server.print("No player " + name);
            else if (text.startsWith("/")) onMain(server, () -> server.dispatch(player, text.substring(1)));
            else server.chat(player, text);
        } else if (!line.isBlank()) {
            server.print("Lines: join NAME [op] | NAME: TEXT | NAME: /typing ARGS | /typing ARGS | tab NAME /typing ARGS | stop");
        }
    }

    /** Hands an action to the main thread and waits for it, so lines take effect in the order typed. */
    private static void onMain(Server server, Runnable action) {
        CompletableFuture.runAsync(action, task -> server.getScheduler().runTask(null, task)).join();
    }
}
