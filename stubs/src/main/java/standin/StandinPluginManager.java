// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

/**
 * Finds a listener's @EventHandler methods and adds each to its event's handler list; events run
 * their handlers in registration order.
 */
public final class StandinPluginManager implements PluginManager {
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    continue;
                }
                Class<?> eventType = method.getParameterTypes()[0];
                method.setAccessible(true);
                // The priority and ignoreCancelled of @EventHandler are never read, so cancelled
                // events still reach every handler. A server runs handlers sorted by priority and
                // skips ignoreCancelled ones once the event is cancelled.
                handlerList(eventType).register(new RegisteredListener(listener, plugin, event -> {
                    if (!eventType.isInstance(event)) {
                        return;
                    }
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        System.err.println("Could not pass event " + event.getEventName() + " to " + plugin.getName());
                        e.getCause().printStackTrace();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }
    }

    private static HandlerList handlerList(Class<?> eventType) {
        try {
            return (HandlerList) eventType.getMethod("getHandlerList").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Event " + eventType.getName() + " has no static getHandlerList()", e);
        }
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            registered.callEvent(event);
        }
    }
}
