// Stand-in for Vault's economy service (net.milkbowl.vault.economy.Economy).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Declares five methods, unlike Vault's Economy, which has many more, such as hasAccount and
 * getName.
 */
public interface Economy {

    String format(double amount);

    double getBalance(OfflinePlayer player);

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
