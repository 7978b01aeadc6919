/*
 * Handles the /smoothplot command by routing first on argument count and then on the first
 * argument, sending output through ChatUtils and reading prefixes, plot declarations and money
 * formatting through the plugin's helpers. With zero or one argument it serves help, version,
 * option hints and the admin page. With two it lists plot types, reloads the config or prints sign
 * examples. Permission nodes guard the admin actions and the sign example, and refusals are
 * reported as prefixed translated messages.
 */
package galnenix.smoothplot;

import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

    /**
     * Set once by the constructor; every branch reaches the config, chat and economy helpers
     * through it.
     */
    private SmoothPlot smoothPlot = null;

    public Commands(SmoothPlot plugin) {
        smoothPlot = plugin;
    }

    /**
     * Returns true whenever a recognised subcommand was handled, even if the sender lacked
     * permission, so Bukkit prints the command's usage only for unmatched input.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) {
        // The registered command name is compared, not the alias, so every alias of smoothplot
        // lands in the same branch.
        String cmd = command.getName();
        // ================================================ SMOOTHPLOT ================================================
        if (cmd.equalsIgnoreCase("smoothplot")) {
            // Helpers are fetched per call; cfg remains the same object across a reload, because
            // reloadConfig replaces its sections in place.
            ConfigHelper cfg = smoothPlot.getConfigHelper();
            ChatUtils chat = smoothPlot.getUtils().chatUtils;
            // ================================ MAIN COMMAND HELP PAGE ================================
            if (args.length == 0) {
                chat.printHelp(sender);
                return true;
            }
            // ================================ COMMANDS WITH ONE ARGUMENT ================================
            if (args.length == 1) {
                // ============ HELP ============
                if (args[0].equalsIgnoreCase("help") || args[0].equals("?")) {
                    chat.printHelp(sender);
                    return true;
                }
                // ============ VERSION INFO ============
                if (args[0].equalsIgnoreCase("ver")
                        || args[0].equalsIgnoreCase("version")
                        || args[0].equalsIgnoreCase("info")) {
                    chat.printVersion(sender);
                    return true;
                }
                // ============ SIGN EXAMPLE ============
                if (args[0].equalsIgnoreCase("example")) {
                    // With no second argument, 'example' only lists the accepted names; unlike the
                    // two-argument form, it checks neither permission nor sender type.
                    sender.sendMessage(cfg.getChatWarningPrefix()
                            + chat.getTranslation("available-options")
                            + ": plot, invitation, for-sale / forsale / sale");
                    return true;
                }
                // ============ ADMIN HELP ============
                if (args[0].equalsIgnoreCase("admin")) {
                    if (sender.hasPermission("smoothplot.command.admin")) {
                        chat.printAdminHelp(sender);
                    } else {
                        sender.sendMessage(cfg.getChatErrorPrefix()
                                + chat.getTranslation("not-allowed-command"));
                    }
                    return true;
                }
            }
            // ================================ COMMANDS WITH TWO ARGUMENTS ================================
            else if (args.length == 2) {
                // ============ ADMIN HELP PAGE ============
                if (args[0].equalsIgnoreCase("admin")) {
                    if (args[1].equalsIgnoreCase("plot-types")) { // PLOT TYPES INFO
                        if (sender.hasPermission("smoothplot.command.admin.plottypes")) {
                            ConfigurationSection plots = smoothPlot.getConfigHelper().getPlots();
                            // getKeys(false) returns only the top-level plot type names: a config
                            // with plots.small and plots.big yields two entries, and the header
                            // shows (2).
                            Set<String> list = plots.getKeys(false);
                            sender.sendMessage(ChatColor.DARK_AQUA + "===========< "
                                    + ChatColor.BLUE + "SmoothPlot Plot Types List"
                                    + ChatColor.DARK_AQUA + " (" + ChatColor.WHITE + list.size() + ChatColor.DARK_AQUA + ") >===========");
                            for (String plotName : list) {
                                // print plot declarations
                                ConfigurationSection plotSection = plots.getConfigurationSection(plotName);
                                // VALID means all seven required keys are present in the section.
                                // The detail lines below still print for invalid types, where
                                // Bukkit's getters fall back to defaults such as 0, false or an
                                // empty list for missing keys.
                                sender.sendMessage(ChatColor.AQUA + "# " + ChatColor.WHITE + plotName
                                        + ChatColor.AQUA
                                        + (smoothPlot.getConfigHelper().isPlotDeclarationOkay(plotName)
                                                ? " (VALID)" : " (INVALID)")
                                        + " | Details:");
                                sender.sendMessage(ChatColor.AQUA + "limit: " + ChatColor.WHITE + plotSection.getInt("max-per-player"));
                                // The price is formatted by the economy provider, so currency
                                // symbols and decimals follow that plugin.
                                sender.sendMessage(ChatColor.AQUA + "price: " + ChatColor.WHITE
                                        + smoothPlot.getEconomyHelper().getEconomy().format(plotSection.getDouble("price")));
                                sender.sendMessage(ChatColor.AQUA + "expand up: " + ChatColor.WHITE + plotSection.getInt("expand-up"));
                                sender.sendMessage(ChatColor.AQUA + "expand down: " + ChatColor.WHITE + plotSection.getInt("expand-down"));
                                sender.sendMessage(ChatColor.AQUA + "include border: " + ChatColor.WHITE + plotSection.getBoolean("include-border"));
                                sender.sendMessage(ChatColor.AQUA + "max width: " + ChatColor.WHITE + plotSection.getInt("max-width"));
                                sender.sendMessage(ChatColor.AQUA + "allowed worlds: " + ChatColor.WHITE + plotSection.getStringList("allowed-worlds"));
                            }
                        } else {
                            sender.sendMessage(cfg.getChatErrorPrefix()
                                    + chat.getTranslation("not-allowed-command"));
                        }
                    } else if (args[1].equalsIgnoreCase("reload")) { // RELOAD CONFIG
                        if (sender.hasPermission("smoothplot.command.admin.reload")) {
                            // Reloading re-reads config.yml and regenerates it if missing; the
                            // success message is built afterwards, so its prefix already comes
                            // from the new settings.
                            smoothPlot.getConfigHelper().reloadConfig();
                            sender.sendMessage(cfg.getChatSuccessPrefix() + chat.getTranslation("config-reloaded"));
                        } else {
                            sender.sendMessage(cfg.getChatErrorPrefix() + chat.getTranslation("not-allowed-command"));
                        }
                    }
                    // Every two-argument admin call ends here with true, so an unknown second
                    // argument such as 'admin foo' produces no message at all.
                    return true;
                }
                // ============ SIGN EXAMPLE ============
                if (args[0].equalsIgnoreCase("example")) {
                    // The sender type is checked before the permission, so the console always gets
                    // the player-only error rather than a permission error.
                    if (sender instanceof Player) { // only a player can use this command, of course
                        if (sender.hasPermission("smoothplot.command.example")) {
                            if (args[1].equalsIgnoreCase("plot")) {
                                chat.printSignExample(sender, ChatUtils.SignExample.Plot);
                            } else if (args[1].equalsIgnoreCase("invitation")) {
                                chat.printSignExample(sender, ChatUtils.SignExample.Invitation);
                            } else if (args[1].equalsIgnoreCase("for-sale")
                                    || args[1].equalsIgnoreCase("forsale")
                                    || args[1].equalsIgnoreCase("sale")) {
                                // 'for-sale', 'forsale' and 'sale' are all accepted, matching the
                                // names listed in the hint messages.
                                chat.printSignExample(sender, ChatUtils.SignExample.ForSale);
                            } else {
                                sender.sendMessage(cfg.getChatWarningPrefix()
                                        + chat.getTranslation("no-example") + " "
                                        + chat.getTranslation("available-options") + ": plot, invitation, for-sale / forsale / sale");
                            }
                        } else {
                            sender.sendMessage(cfg.getChatErrorPrefix()
                                    + chat.getTranslation("not-allowed-command"));
                        }
                    } else { // command sender was not a player
                        sender.sendMessage(cfg.getChatErrorPrefix() + chat.getTranslation("player-command"));
                    }
                    return true;
                }
            }
        }

        // Reached for other command names, more than two arguments, an unknown single argument, or
        // two arguments starting with neither admin nor example.
        return false;
    }

}
