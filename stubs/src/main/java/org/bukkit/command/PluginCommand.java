// Stand-in for the Bukkit server API (org.bukkit.command.PluginCommand): runs its executor and shows the usage when that returns false.
package org.bukkit.command;

public class PluginCommand extends Command {

    private String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }
}
