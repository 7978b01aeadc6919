// Stand-in for the Bukkit server API (org.bukkit.entity.Player): messages are printed as "<name>: <text>".
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {

    private final String name;
    private final World world;
    private final boolean online;
    private final boolean op;
    private final GameMode gameMode;
    private final Set<String> permissions;
    private final PrintStream out;

    public Player(String name, World world, boolean online, boolean op, GameMode gameMode, Set<String> permissions, PrintStream out) {
        this.name = name;
        this.world = world;
        this.online = online;
        this.op = op;
        this.gameMode = gameMode;
        this.permissions = permissions;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        // Always derived from the name, as on an offline-mode server, unlike an online-mode
        // server, where it is the account's own ID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        out.println(name + ": " + message);
    }

    public World getWorld() {
        return world;
    }

    public GameMode getGameMode() {
        return gameMode;
    }
}
