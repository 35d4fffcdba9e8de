// Stand-in server (not Bukkit API): loads plug-ins through their plugin.yml, enables and disables
// them, and passes events to their @EventHandler methods in priority order.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftPluginManager implements PluginManager, PluginLoader {

    private static class RegisteredListener {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler handler;

        RegisteredListener(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.handler = method.getAnnotation(EventHandler.class);
        }
    }

    /**
     * A plug-in jar's class loader that, as a server's do, also finds the classes of the other
     * plug-ins' jars.
     */
    private class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(File file) throws Exception {
            super(new URL[] {file.toURI().toURL()}, CraftPluginManager.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException ex) {
                for (PluginClassLoader other : loaders) {
                    if (other != this) {
                        try {
                            return other.findOwnClass(name);
                        } catch (ClassNotFoundException notThere) {
                        }
                    }
                }
                throw ex;
            }
        }

        Class<?> findOwnClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    private final CraftServer server;
    private final List<Plugin> plugins = new ArrayList<Plugin>();
    private final List<PluginClassLoader> loaders = new ArrayList<PluginClassLoader>();
    private final List<RegisteredListener> listeners = new ArrayList<RegisteredListener>();

    public CraftPluginManager(CraftServer server) {
        this.server = server;
    }

    /**
     * Loads a plug-in jar (or a folder laid out as one) through its plugin.yml.
     */
    public Plugin loadPlugin(File file) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file);
        loaders.add(loader);
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            throw new IllegalArgumentException(file + " does not contain plugin.yml");
        }
        InputStream stream = descriptionUrl.openStream();
        PluginDescriptionFile description = new PluginDescriptionFile(stream);
        stream.close();
        // Names in depend are not checked to be present here, so a missing dependency raises no
        // UnknownDependencyException as it does in Bukkit's loader.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).newInstance();
        return addPlugin(plugin, description, loader);
    }

    /**
     * Adds a plug-in that is already made, with its description and the class loader of its jar.
     */
    public Plugin addPlugin(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        server.getLogger().info("Loading " + description.getFullName());
        plugin.init(this, server, description, new File(server.getPluginsFolder(), description.getName()), loader);
        // Commands are registered at load here, without the plug-in-name prefix and ignoring
        // permission keys. Bukkit registers them when the plug-in is enabled, also under
        // name:command.
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            Object usage = entry.getValue().get("usage");
            List<String> aliases = new ArrayList<String>();
            Object alias = entry.getValue().get("aliases");
            if (alias instanceof List) {
                for (Object a : (List<?>) alias) {
                    aliases.add(String.valueOf(a));
                }
            } else if (alias != null) {
                aliases.add(String.valueOf(alias));
            }
            server.registerCommand(new PluginCommand(entry.getKey(), usage == null ? "" : String.valueOf(usage), aliases, plugin));
        }
        plugins.add(plugin);
        return plugin;
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            // Names must match exactly here, whereas Bukkit's lookup treats spaces in the
            // requested name as underscores.
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        // No PluginEnableEvent is fired after enabling, unlike Bukkit's loader.
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        // No PluginDisableEvent is fired here, unlike Bukkit's loader.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        for (RegisteredListener listener : new ArrayList<RegisteredListener>(listeners)) {
            if (listener.plugin == plugin) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        // Only public methods, inherited ones included, are scanned here, whereas Bukkit also
        // registers the listener class's own non-public @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getAnnotation(EventHandler.class) != null && method.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0]) && !method.isBridge()) {
                method.setAccessible(true);
                listeners.add(new RegisteredListener(plugin, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Events run on the caller's thread with no check, whereas Bukkit throws
        // IllegalStateException for an asynchronous event fired on the main server thread.
        List<RegisteredListener> handlers = new ArrayList<RegisteredListener>();
        for (RegisteredListener listener : listeners) {
            if (listener.method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                handlers.add(listener);
            }
        }
        Collections.sort(handlers, new Comparator<RegisteredListener>() {
            @Override
            public int compare(RegisteredListener a, RegisteredListener b) {
                return a.handler.priority().compareTo(b.handler.priority());
            }
        });
        for (RegisteredListener listener : handlers) {
            if (!listener.plugin.isEnabled()
                    || (listener.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())) {
                continue;
            }
            try {
                listener.method.invoke(listener.listener, event);
            } catch (InvocationTargetException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + listener.plugin.getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
