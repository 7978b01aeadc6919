// Stand-in for the Bukkit server API (org.bukkit.command.CommandSender).
package org.bukkit.command;

public interface CommandSender {

    String getName();

    boolean hasPermission(String node);

    void sendMessage(String message);
}
