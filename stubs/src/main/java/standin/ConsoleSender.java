// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.command.CommandSender;

/**
 * The server console as a command sender: it holds every permission.
 */
public final class ConsoleSender implements CommandSender {
    private final StandinServer server;

    ConsoleSender(StandinServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[console] " + message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
