// Stand-in for an economy plugin behind Vault: balances kept in memory by player name.
package host;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {

    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public String format(double amount) {
        // Always dollars in US format with two decimals, unlike a real economy plugin, which
        // formats amounts by its own settings.
        return String.format(Locale.US, "$%,.2f", amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getName(), 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) {
            return new EconomyResponse(false);
        }
        balances.put(player.getName(), getBalance(player) - amount);
        return new EconomyResponse(true);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        balances.put(player.getName(), getBalance(player) + amount);
        return new EconomyResponse(true);
    }
}
