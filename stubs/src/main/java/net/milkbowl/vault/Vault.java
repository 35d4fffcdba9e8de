// Stand-in for the Vault plug-in (net.milkbowl.vault.Vault) with an economy plug-in behind it: on
// enable it registers an Economy provider that keeps a balance per player.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {

    public static class StandInEconomy implements Economy {
        private final Map<UUID, Double> balances = new HashMap<UUID, Double>();

        @Override
        public double getBalance(OfflinePlayer player) {
            Double balance = balances.get(player.getUniqueId());
            return balance == null ? 0 : balance;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || getBalance(player) < amount) {
                return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            balances.put(player.getUniqueId(), getBalance(player) - amount);
            return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
        }

        /**
         * setBalance is not part of Vault's Economy, which changes funds only through deposits and
         * withdrawals, so it is reached by casting the registered provider to StandInEconomy.
         */
        public void setBalance(OfflinePlayer player, double amount) {
            balances.put(player.getUniqueId(), amount);
        }
    }

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new StandInEconomy(), this, ServicePriority.Normal);
    }
}
