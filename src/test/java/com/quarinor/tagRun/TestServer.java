package com.quarinor.tagRun;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.quarinor.tagRun.game.GameState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.Console;
import standin.StandinPlayer;
import standin.StandinServer;

/**
 * The stand-in server in a test folder, with the plugin loaded from plugin.yml as the console
 * start does, driven by console lines and manual ticks.
 */
final class TestServer implements AutoCloseable {
    final StandinServer server;
    final Console console;
    final TagRun plugin;
    private final List<String> output = new ArrayList<>();
    private int read;

    TestServer(File folder) {
        try {
            server = new StandinServer(folder, output::add);
            plugin = (TagRun) server.loadPlugin();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        console = new Console(server);
    }

    TestServer run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
        return this;
    }

    TestServer tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        return this;
    }

    /**
     * The lines printed since the last call.
     */
    List<String> lines() {
        List<String> fresh = new ArrayList<>(output.subList(read, output.size()));
        read = output.size();
        return fresh;
    }

    /**
     * Runs the lines and answers what they printed.
     */
    String say(String... lines) {
        lines();
        run(lines);
        return String.join("\n", lines());
    }

    StandinPlayer player(String name) {
        return server.getPlayerExact(name);
    }

    /**
     * Sets config values on disk as an admin would edit config.yml, then reloads.
     */
    TestServer config(Object... pathsAndValues) {
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            plugin.getConfig().set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        plugin.saveConfig();
        return run("/nametag reload");
    }

    /**
     * An arena over x/z 0..20 and y 64..70 as map m1, made active; the admin stays at (0.5, 65, 0.5).
     */
    TestServer arena(String admin) {
        return run(admin + " /nametag wand", "left " + admin + " 0 64 0", "right " + admin + " 20 70 20",
                admin + " /nametag setarena m1", admin + " /nametag setactive m1");
    }

    /**
     * Starts a game and ticks in wall-clock time until the countdown has run out.
     */
    TestServer startGame(String admin) {
        run(admin + " /nametag start");
        long deadline = System.currentTimeMillis() + 20_000;
        while (plugin.getGameManager().getState() != GameState.RUNNING) {
            if (System.currentTimeMillis() > deadline) {
                fail("the game did not start: " + lines());
            }
            tick(5);
            sleep(50);
        }
        return this;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void assertHas(String text, String fragment) {
        assertTrue(text.contains(fragment), () -> "expected \"" + fragment + "\" in:\n" + text);
    }

    @Override
    public void close() {
        server.stop();
    }
}
