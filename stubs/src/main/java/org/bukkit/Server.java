// Stand-in for the Bukkit server API (org.bukkit.Server): plugins, services and the players who joined.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final PluginLoader pluginLoader = new PluginLoader();
    private final Map<String, Player> players = new HashMap<>();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }

    /**
     * Not part of Bukkit's Server; players are keyed by lower-cased name, so one name in another
     * case replaces the last.
     */
    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(), player);
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null ? player : new Player(name, null, false, false, GameMode.SURVIVAL, Set.of(), null);
    }
}
