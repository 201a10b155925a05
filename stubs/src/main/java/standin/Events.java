// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-ins and their event handlers: every @EventHandler method, called by priority, then registration order. */
class Events implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler spec = m.getAnnotation(EventHandler.class);
            if (spec != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, spec));
            }
        }
    }

    /** Event kinds with a handler list of their own: handlers of the kind they extend do not get them. */
    private static final Set<Class<?>> OWN_HANDLER_LIST = Set.of(PlayerTeleportEvent.class);

    /** Whether a handler of this parameter type is on the event's handler list, as the server keeps them. */
    private static boolean listens(Class<?> param, Event event) {
        if (!param.isInstance(event)) {
            return false;
        }
        for (Class<?> c = event.getClass(); c != param; c = c.getSuperclass()) {
            if (OWN_HANDLER_LIST.contains(c)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>();
        for (Handler h : handlers) {
            if (listens(h.method.getParameterTypes()[0], event) && h.plugin.isEnabled()) {
                list.add(h);
            }
        }
        list.sort(Comparator.comparingInt(h -> h.spec.priority().ordinal()));
        for (Handler h : list) {
            if (h.spec.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                ServerImpl.get().error("Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(h -> h.plugin == plugin);
        ServerImpl.get().getScheduler().cancelTasks(plugin);
    }
}
