// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.plugin;

import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/**
 * One handler method of a listener, bound to the plugin that registered it.
 */
public class RegisteredListener {
    private final Listener listener;
    private final Plugin plugin;
    private final Consumer<Event> executor;

    public RegisteredListener(Listener listener, Plugin plugin, Consumer<Event> executor) {
        this.listener = listener;
        this.plugin = plugin;
        this.executor = executor;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void callEvent(Event event) {
        executor.accept(event);
    }
}
