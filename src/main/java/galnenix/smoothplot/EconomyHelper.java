package galnenix.smoothplot;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Wraps the Vault Economy service. economy stays null when no provider is registered, and every
 * money method uses it directly. Call isEconomyPluginAvailable first.
 */
public class EconomyHelper {

    private SmoothPlot plugin = null;
    private Economy economy = null;

    public EconomyHelper(SmoothPlot plugin) {
        this.plugin = plugin;
        // get economy service registration
        RegisteredServiceProvider<Economy> economyProvider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) { // check if economy provider has been found
            economy = economyProvider.getProvider(); // obtain actual economy
        }
    }

    /**
     * Returns true if economy plugin has been found. In other case it returns
     * false.
     *
     * @return true if economy provider is available, false otherwise.
     */
    public boolean isEconomyPluginAvailable() {
        return (economy != null);
    }

    /**
     * Returns instance of initialized economy.
     *
     * @return instance of initialized economy
     */
    public Economy getEconomy() {
        return economy;
    }

    /**
     * Takes money from specified player if his balance is bigger than amount
     * required or equal to it.
     *
     * @param player player to take money from
     * @param amount amount of money needed to take
     * @return true if transaction has ended successfully
     */
    public boolean takeMoney(OfflinePlayer player, double amount) {
        // Balance is checked first, so a withdrawal never goes below zero, even with providers
        // that allow debt. An equal amount passes: a balance of 100 with an amount of 100 is
        // withdrawn.
        if (economy.getBalance(player) >= amount) {
            if (economy.withdrawPlayer(player, amount).transactionSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives money to specified player.
     *
     * @param player player to give money to
     * @param amount amount of money needed to give
     * @return true if transaction has ended successfully
     */
    public boolean giveMoney(OfflinePlayer player, double amount) {
        // Success is decided entirely by the provider's EconomyResponse.
        if (economy.depositPlayer(player, amount).transactionSuccess()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if specified player has at least given amount of money.
     * @param player player to check
     * @param amount amount of money to check for
     * @return true if player has at least given amount of money, false otherwise
     */
    public boolean hasMoney(OfflinePlayer player, double amount) {
        // The provider's own has() decides. Unlike takeMoney, this applies no separate balance
        // comparison.
        return economy.has(player, amount);
    }

}
