/*
 * Drives the plug-in end to end. Each test builds a Server over a fresh temporary folder and
 * starts it. It then joins players, sends chat and /typing commands, ticks the scheduler, and
 * compares the lines collected in out. Every message, sound and action bar a player receives
 * arrives in out as a tagged text line such as "[Bob sound] ..." or "[Carol actionbar] ...", so
 * take(prefix) selects by recipient and clears the buffer between checks. Config changes go
 * through editConfig, either before start or before a "typing reload", and restarts reuse the same
 * folder to check what survives a stop.
 */
package com.tornelin.surgetyping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test loads the plug-in through the stand-in server, as the console program does, and reads
 * what the players receive.
 */
class SurgeTypingTest {

    /**
     * The sound name printed when a player hears the typing sound, both with the shipped config
     * and when the configured name does not resolve.
     */
    private static final String HAT = "BLOCK_NOTE_BLOCK_HAT";

    /**
     * JUnit gives each test a new empty folder, so every test begins with no config and no saved
     * player data.
     */
    @TempDir
    Path dir;
    /**
     * Written from the test thread and from the common pool thread that chat uses, so it must
     * accept writes from more than one thread.
     */
    private final List<String> out = new CopyOnWriteArrayList<>();
    /**
     * Replaced on each start, so a restart gets a new Server over the same folder.
     */
    private Server server;

    /* ------------------------------------------------------------------ */
    /*  Helpers                                                            */
    /* ------------------------------------------------------------------ */

    private Path config() {
        // The data folder that Server.start builds from dir and the plug-in's name.
        return dir.resolve("plugins/SurgeTyping/config.yml");
    }

    /** Writes config.yml, the shipped one before the first start, with each from, to pair replaced. */
    private void editConfig(String... fromTo) throws IOException {
        // Before the first start there is no file yet, so the text comes from the config.yml
        // resource on the test classpath; afterwards edits stack on the file as it stands.
        String text = Files.exists(config()) ? Files.readString(config())
                : new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        // Pairs are applied in order with String.replace, so each replaces every occurrence. An
        // odd trailing argument is ignored, and a from text that is absent changes nothing without
        // any error. Example: ("size: 5", "size: 1") sets the leaderboard size to 1.
        for (int i = 0; i + 1 < fromTo.length; i += 2) text = text.replace(fromTo[i], fromTo[i + 1]);
        // Needed when editing before the first start, since the plug-in has not made its folder
        // yet.
        Files.createDirectories(config().getParent());
        Files.writeString(config(), text);
    }

    private void start(String... fromTo) throws Exception {
        // Without pairs the file is left alone, so the plug-in writes or keeps its own config.
        if (fromTo.length > 0) editConfig(fromTo);
        server = new Server(dir.toFile(), out::add);
        server.start();
    }

    /** Joins the players, the first one as op, and lets the action bar pass once. */
    private List<Player> join(String... names) {
        List<Player> players = new ArrayList<>();
        // players.isEmpty() is true only on the first pass, so only the first name joins as op and
        // can use reload and simulate.
        for (String name : names) players.add(server.join(name, players.isEmpty()));
        // The output of these ticks and the join notices are discarded, so later take calls see
        // only what the test itself caused.
        tick(4);
        out.clear();
        return players;
    }

    private void tick(int ticks) {
        // Each tick runs the scheduler once on the calling thread, which serves as the main thread
        // here.
        for (int i = 0; i < ticks; i++) server.getScheduler().tick();
    }

    /** Chats off the test thread, as the chat thread does, then runs what it handed to the main thread. */
    private void chat(Player player, String message) {
        // join waits for the event handler to finish on the pool thread, so anything it handed to
        // the scheduler is queued before the single tick runs it.
        CompletableFuture.runAsync(() -> server.chat(player, message)).join();
        tick(1);
    }

    private void run(Player player, String command) {
        // Commands run directly on the test thread, which counts as the main thread.
        server.dispatch(player, command);
    }

    /** The lines printed since the last call that start with prefix. */
    private List<String> take(String prefix) {
        // Collected into a new list before the clear, so the result is kept; lines that do not
        // match prefix are cleared too and lost.
        List<String> lines = out.stream().filter(l -> l.startsWith(prefix)).toList();
        out.clear();
        return lines;
    }

    /* ------------------------------------------------------------------ */
    /*  Jobs                                                               */
    /* ------------------------------------------------------------------ */

    @Test
    void startWritesConfigAndStopKeepsDataForTheNextStart() throws Exception {
        start();
        assertTrue(Files.exists(config()));
        assertTrue(out.contains("[log] SurgeTyping v1.0.0 enabled. Author: ExampleDev"));
        Player alice = join("Alice").get(0);
        chat(alice, "hello");
        // Turning the sound off here makes the later toggle say enabled: the saved off state is
        // flipped back on after the restart.
        run(alice, "typing sound");
        // stop runs onDisable, which must write data/players.yml next to config.yml; the file is
        // read directly to check the message count.
        server.stop();
        assertTrue(Files.readString(config().resolveSibling("data/players.yml")).contains("messages: 1"));

        start();
        alice = join("Alice").get(0);
        run(alice, "typing stats");
        run(alice, "typing sound");
        // Rank #1 appears because the reloaded count is 1; a player with no messages gets no rank
        // line, as a later test shows.
        assertEquals(List.of("[Alice] Your Typing Stats", "[Alice] Messages typed: 1", "[Alice] Your rank: #1",
                "[Alice] Typing indicators: ON", "[Alice] Typing sound enabled."), take("[Alice] "));
    }

    @Test
    void typingAloneOrAnUnknownSubcommandShowsUsage() throws Exception {
        start();
        Player alice = join("Alice").get(0);
        run(alice, "typing");
        run(alice, "typing dance");
        String usage = "[Alice] Usage: /typing <toggle|sound|actionbar|leaderboard|stats>";
        assertEquals(List.of(usage, usage), take("[Alice] "));
    }

    @Test
    void togglesFlipTheSettingAndSayTheNewState() throws Exception {
        start();
        Player alice = join("Alice").get(0);
        run(alice, "typing toggle");
        // Upper case does the same as lower case, so subcommands are matched without regard to
        // case.
        run(alice, "typing TOGGLE");
        run(alice, "typing sound");
        run(alice, "typing actionbar");
        assertEquals(List.of("[Alice] Typing indicators disabled.", "[Alice] Typing indicators enabled.",
                "[Alice] Typing sound disabled.", "[Alice] Action bar typing indicator disabled."), take("[Alice] "));
    }

    @Test
    void leaderboardIsEmptyThenNamesOfflinePlayersByTheirId() throws Exception {
        start();
        Player alice = join("Alice").get(0);
        run(alice, "typing leaderboard");
        assertEquals(List.of("[Alice] SurgeTyping Leaderboard", "[Alice] No typing data yet. Start chatting!"), take("[Alice] "));
        chat(alice, "hello");
        server.stop();

        start();
        Player bob = join("Bob").get(0);
        run(bob, "typing leaderboard");
        // After the restart Alice is offline, so the list shows the first eight characters of her
        // UUID string instead of a name. The id matches because Player derives it from the name.
        String id = alice.getUniqueId().toString().substring(0, 8);
        assertEquals(List.of("[Bob] SurgeTyping Leaderboard", "[Bob] #1 " + id + " — 1 messages"), take("[Bob] "));
    }

    @Test
    void statsLeaveOutTheRankOfAnUnrankedPlayerAndShowIndicatorsOff() throws Exception {
        start();
        Player bob = join("Bob").get(0);
        run(bob, "typing toggle");
        // Drops the toggle reply so only the stats lines are compared.
        out.clear();
        run(bob, "typing stats");
        // With zero messages no rank line appears between the count and the indicator line.
        assertEquals(List.of("[Bob] Your Typing Stats", "[Bob] Messages typed: 0", "[Bob] Typing indicators: OFF"), take("[Bob] "));
    }

    @Test
    void reloadReadsTheEditedConfigForOpsOnly() throws Exception {
        start();
        List<Player> players = join("Alice", "Bob");
        // Only the reply text changes, so the op's reply proves the edited file was read.
        editConfig("SurgeTyping config reloaded.", "Fresh config.");
        run(players.get(1), "typing reload");
        run(players.get(0), "typing reload");
        // The non-op is refused, and the order of the two lines follows the order the commands
        // ran.
        assertEquals(List.of("[Bob] No permission.", "[Alice] Fresh config."), take("["));
    }

    @Test
    void simulateMarksTheNamedPlayerOrTheSender() throws Exception {
        start();
        List<Player> players = join("Alice", "Bob", "Carol");
        run(players.get(0), "typing simulate Bob");
        run(players.get(0), "typing simulate Nobody");
        run(players.get(1), "typing simulate");
        tick(4);
        // Exact equality also proves that Bob, the one marked as typing, gets no action bar line
        // of his own.
        assertEquals(List.of("[Alice] Simulated 'typing' for Bob.", "[Alice] Player not found.", "[Bob] No permission.",
                "[Alice actionbar] Bob is typing...", "[Carol actionbar] Bob is typing..."), take("["));
        // With no name the op marks themself, so two players are typing and Carol sees the count
        // form.
        run(players.get(0), "typing simulate");
        tick(4);
        assertTrue(take("[Carol").contains("[Carol actionbar] 2 players are typing..."));
    }

    @Test
    void consoleIsRefused() throws Exception {
        start();
        // Even a valid subcommand is refused when the sender is not a Player.
        server.dispatch(server.console, "typing stats");
        assertEquals(List.of("[console] This command can only be used by a player."), take("[console]"));
    }

    @Test
    void tabCompletesTheFirstArgumentOnly() throws Exception {
        start();
        Player alice = join("Alice").get(0);
        // Server.tabComplete splits on single spaces and keeps empty parts, so "typing " passes
        // one empty argument. All five appear in order; reload and simulate are not offered.
        assertEquals(List.of("toggle", "sound", "actionbar", "leaderboard", "stats"), server.tabComplete(alice, "typing "));
        // Matching ignores case: "S" gives sound and stats.
        assertEquals(List.of("sound", "stats"), server.tabComplete(alice, "typing S"));
        // A second argument, even an empty one, gets no suggestions.
        assertEquals(List.of(), server.tabComplete(alice, "typing sound "));
    }

    @Test
    void chatIsCountedMarksTypingAndSoundsForOthers() throws Exception {
        start();
        List<Player> players = join("Alice", "Bob", "Carol");
        chat(players.get(0), "hello");
        tick(4);
        List<String> lines = take("[");
        assertTrue(lines.containsAll(List.of("[Bob sound] " + HAT, "[Carol sound] " + HAT, "[Bob actionbar] Alice is typing...")));
        // The sender never hears the sound for their own message.
        assertFalse(lines.contains("[Alice sound] " + HAT));
        run(players.get(0), "typing stats");
        assertTrue(take("[Alice] ").contains("[Alice] Messages typed: 1"));

        // Player data is read on the main thread only, so the sound waits for the next tick.
        CompletableFuture.runAsync(() -> server.chat(players.get(1), "hi")).join();
        assertFalse(take("[").contains("[Alice sound] " + HAT));
        // One tick is enough for the queued sound task to run.
        tick(1);
        assertTrue(take("[").contains("[Alice sound] " + HAT));
    }

    @Test
    void actionBarShowsOneOrSeveralTypersAndClearsWhenTheTimeEnds() throws Exception {
        // Shortens the typing time from 4000 to 1000 ms so the test can wait it out; the sleep
        // below is real time, not ticks.
        start("typing-duration-ms: 4000", "typing-duration-ms: 1000");
        List<Player> players = join("Alice", "Bob", "Carol");
        chat(players.get(0), "hello");
        tick(4);
        assertEquals(List.of("[Carol actionbar] Alice is typing..."), take("[Carol actionbar]"));
        chat(players.get(1), "hi there");
        tick(4);
        assertEquals(List.of("[Carol actionbar] 2 players are typing..."), take("[Carol actionbar]"));
        Thread.sleep(1100);
        tick(24);
        // Only one cleared line arrives over 24 ticks, so the empty bar is sent once when the time
        // ends, not on every update.
        assertEquals(List.of("[Carol actionbar] (cleared)"), take("[Carol actionbar]"));

        // The "\n  " must match the shipped file's layout exactly; otherwise replace changes
        // nothing and the action bar stays on.
        editConfig("actionbar:\n  enabled: true", "actionbar:\n  enabled: false");
        run(players.get(0), "typing reload");
        chat(players.get(0), "hello");
        tick(4);
        assertEquals(List.of(), take("[Carol actionbar]"));
    }

    /* ------------------------------------------------------------------ */
    /*  Rules the jobs rest on                                             */
    /* ------------------------------------------------------------------ */

    @Test
    void chatFilterBlocksSubstringsInAnyCaseAndLengthsOutsideBoundsThatAreNotZero() throws Exception {
        // Sets two list entries (an empty string and spam) and a maximum of 8. min-length keeps
        // its shipped 2, which the later edit relies on.
        start("blocked-substrings: []", "blocked-substrings: [\"\", spam]", "max-length: 0", "max-length: 8");
        List<Player> players = join("Alice", "Bob");
        Player alice = players.get(0);
        chat(alice, "SpAm!");
        chat(alice, "a");
        // All three are blocked: "SpAm!" contains spam in another case, "a" has 1 character (below
        // 2), and "far too long" has 12 (above 8).
        chat(alice, "far too long");
        tick(4);
        run(alice, "typing stats");
        List<String> lines = take("[");
        assertTrue(lines.contains("[Alice] Messages typed: 0"));
        // Blocked messages are not counted, and they cause no sound and no typing mark for others.
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("[Bob sound]") || l.equals("[Bob actionbar] Alice is typing...")));

        // The empty entry blocks nothing.
        chat(alice, "hello");
        // Setting both bounds to 0 turns the length checks off, so the 1- and 12-character
        // messages now pass and, with "hello", the count reaches 3.
        editConfig("min-length: 2", "min-length: 0", "max-length: 8", "max-length: 0");
        run(alice, "typing reload");
        chat(alice, "a");
        chat(alice, "far too long");
        run(alice, "typing stats");
        assertTrue(take("[Alice] ").contains("[Alice] Messages typed: 3"));
    }

    @Test
    void leaderboardPutsHighestFirstKeepsToItsSizeAndTiesShareARank() throws Exception {
        start();
        List<Player> players = join("Alice", "Bob", "Carol", "Dave");
        for (int i = 0; i < 3; i++) chat(players.get(0), "hello");
        for (int i = 0; i < 2; i++) chat(players.get(2), "hello");
        // Carol reaches 2 messages before Bob, yet Bob is listed above her, so ties are not
        // ordered by who reached the count first.
        for (int i = 0; i < 2; i++) chat(players.get(1), "hello");
        Player dave = players.get(3);
        run(dave, "typing leaderboard");
        assertEquals(List.of("[Dave] SurgeTyping Leaderboard", "[Dave] #1 Alice — 3 messages",
                "[Dave] #2 Bob — 2 messages", "[Dave] #3 Carol — 2 messages"), take("[Dave] "));
        run(players.get(2), "typing stats");
        // The list numbers positions (Carol is #3 there), but stats give Carol #2, the rank she
        // shares with Bob's equal count.
        assertTrue(take("[Carol] ").contains("[Carol] Your rank: #2"));

        // A size of 1 cuts the list to its top entry.
        editConfig("size: 5", "size: 1");
        run(players.get(0), "typing reload");
        run(dave, "typing leaderboard");
        assertEquals(List.of("[Dave] SurgeTyping Leaderboard", "[Dave] #1 Alice — 3 messages"), take("[Dave] "));
    }

    @Test
    void missingConfigKeysFallBackAndSoundNamesResolveInAnyCase() throws Exception {
        Files.createDirectories(config().getParent());
        // A config with only two keys exists before start, so the plug-in must keep it and fall
        // back to defaults for every other setting.
        Files.writeString(config(), "messages:\n  reloaded: Again.\nactionbar:\n  sound: nonsense\n");
        start();
        List<Player> players = join("Alice", "Bob");
        Player alice = players.get(0);
        run(alice, "typing");
        run(alice, "typing stats");
        chat(alice, "hello");
        List<String> lines = take("[");
        // The usage and stats header are default texts, and the unresolved sound name nonsense
        // gives the hat sound.
        assertTrue(lines.containsAll(List.of("[Alice] Usage: /typing <toggle|sound|actionbar|leaderboard|stats>",
                "[Alice] Your Typing Stats", "[Bob sound] " + HAT)));

        // A lower-case name now resolves to the pling sound, so sound names are matched without
        // regard to case.
        editConfig("nonsense", "block_note_block_pling");
        run(alice, "typing reload");
        chat(alice, "hello");
        // Action bar lines are left out, so only the reload reply and the sound are compared.
        assertEquals(List.of("[Alice] Again.", "[Bob sound] BLOCK_NOTE_BLOCK_PLING"), take("[").stream()
                .filter(l -> !l.contains("actionbar")).toList());
    }

    @Test
    void insertedNamesAreNeverParsedAsTags() throws Exception {
        start();
        // The first name looks like a formatting tag; that it joins as op plays no part here.
        List<Player> players = join("<red>x", "Bob");
        chat(players.get(0), "hello");
        tick(4);
        // The name reaches Bob as the literal text (red)x; it is not applied as formatting.
        assertTrue(take("[Bob actionbar]").contains("[Bob actionbar] (red)x is typing..."));
    }

    @Test
    void viewersWhoTurnedThingsOffMissThemAndTypersNeverSeeThemselves() throws Exception {
        start();
        List<Player> players = join("Alice", "Bob", "Carol", "Dave");
        run(players.get(1), "typing toggle");
        run(players.get(2), "typing actionbar");
        // Bob turns indicators off, Carol turns off the action bar and Dave turns off the sound.
        run(players.get(3), "typing sound");
        chat(players.get(0), "hello");
        tick(4);
        List<String> lines = take("[");
        assertTrue(lines.containsAll(List.of("[Carol sound] " + HAT, "[Dave actionbar] Alice is typing...")));
        for (String line : lines) {
            // Bob, with indicators off, hears no sound either, and Alice never hears her own.
            assertFalse(line.startsWith("[Bob sound]") || line.startsWith("[Dave sound]") || line.startsWith("[Alice sound]"), line);
            // Only Dave sees the action bar line: Bob turned indicators off and Carol turned off
            // the action bar.
            assertFalse(line.endsWith("Alice is typing...") && !line.startsWith("[Dave"), line);
        }
    }
}
