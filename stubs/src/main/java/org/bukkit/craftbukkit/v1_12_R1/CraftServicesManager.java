// Stand-in server (not Bukkit API): the services plug-ins register, the highest priority first.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class CraftServicesManager implements ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<RegisteredServiceProvider<?>>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Unlike Bukkit's own services manager, registering here fires no ServiceRegisterEvent.
        providers.add(new RegisteredServiceProvider<T>(service, provider, priority, plugin));
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        for (RegisteredServiceProvider<?> provider : new ArrayList<RegisteredServiceProvider<?>>(providers)) {
            if (provider.getPlugin() == plugin) {
                // No ServiceUnregisterEvent is fired either, as Bukkit's manager does on removal.
                providers.remove(provider);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.getService() == service && (best == null || provider.getPriority().compareTo(best.getPriority()) > 0)) {
                best = (RegisteredServiceProvider<T>) provider;
            }
        }
        return best;
    }
}
