/*
 * Builds the chat output of the /smoothplot command: fixed help, admin-help and version pages,
 * sign layout examples, and translated messages. Each method writes lines straight to the given
 * CommandSender through sendMessage, so the caller chooses who receives them. Sign examples and
 * translations read the settings and translation sections from the plugin's ConfigHelper on every
 * call, so a config reload takes effect without rebuilding this object.
 */
package galnenix.smoothplot;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Class containing some tools used to operate with Chat interface, like
 * colorization or auxiliary message printing.
 */
public class ChatUtils {

    /**
     * Plugin instance through which every config lookup and the version string are reached, so it
     * must be set before any print method runs.
     */
    private SmoothPlot smoothPlot; // our smooth plot instance

    public ChatUtils(SmoothPlot smoothPlot) {
        this.smoothPlot = smoothPlot;
    }

    /**
     * Lists the commands open to any sender; admin commands are printed separately by
     * printAdminHelp, and no permission is checked here.
     */
    public void printHelp(CommandSender target) {
        target.sendMessage(ChatColor.DARK_AQUA + "===============< "
                + ChatColor.BLUE + "SmoothPlot"
                + ChatColor.DARK_AQUA + ") >================");
        target.sendMessage(ChatColor.WHITE + "# " + ChatColor.BLUE + "/smoothplot [help/?]" + ChatColor.WHITE + " - "
                + ChatColor.BLUE + "prints this help");
        target.sendMessage(ChatColor.WHITE + "# " + ChatColor.BLUE + "/smoothplot example <plot/invitation/for-sale>" + ChatColor.WHITE + " - "
                + ChatColor.BLUE + "shows specified sign example");
        target.sendMessage(ChatColor.WHITE + "# " + ChatColor.BLUE + "/smoothplot admin" + ChatColor.WHITE + " - "
                + ChatColor.BLUE + "prints administrators' help");
    }

    public void printVersion(CommandSender target) {
        target.sendMessage(ChatColor.DARK_AQUA + "===============< "
                + ChatColor.BLUE + "SmoothPlot"
                + ChatColor.DARK_AQUA + ") >================");
        // The version is read from the plugin description at call time.
        target.sendMessage(ChatColor.WHITE + ":||: " + ChatColor.BLUE + "Version: " + ChatColor.WHITE + smoothPlot.getDescription().getVersion());
        target.sendMessage(ChatColor.WHITE + ":||: " + ChatColor.BLUE + "Author: " + ChatColor.WHITE + "ExampleDev");
        target.sendMessage(ChatColor.WHITE + ":||: " + ChatColor.BLUE + "Made for: " + ChatColor.WHITE + "Spigot API 1.10.1");
        target.sendMessage(ChatColor.BLUE + "Thanks for using this plugin!");
    }

    /**
     * Lists admin subcommands only; Commands checks the admin permission before calling this.
     */
    public void printAdminHelp(CommandSender target) {
        target.sendMessage(ChatColor.DARK_AQUA + "===============< "
                + ChatColor.BLUE + "SmoothPlot"
                + ChatColor.DARK_AQUA + ") >================");
        target.sendMessage(ChatColor.WHITE + "# " + ChatColor.BLUE + "/smoothplot admin" + ChatColor.WHITE + " - "
                + ChatColor.BLUE + "prints this help");
        target.sendMessage(ChatColor.WHITE + "# " + ChatColor.BLUE + "/smoothplot admin plot-types" + ChatColor.WHITE + " - "
                + ChatColor.BLUE + "prints available plot types and their details");
        target.sendMessage(ChatColor.WHITE + "# " + ChatColor.BLUE + "/smoothplot admin reload" + ChatColor.WHITE + " - "
                + ChatColor.BLUE + "reloads config");
    }

    /**
     * Selects which of the three sign layouts printSignExample shows; package-private, so only
     * code in this package can pass it.
     */
    static enum SignExample {
        Plot,
        Invitation,
        ForSale
    }

    /**
     * Prints a four-line sign template between dashed rulers, with the configured header from
     * 'settings' first and then the lines a player fills in. A null example sends nothing. The
     * header is sent as stored, without the '&' color translation that getTranslation applies.
     */
    public void printSignExample(CommandSender target, SignExample example) {
        ConfigurationSection settings = smoothPlot.getConfigHelper().getSettings();
        if (example == SignExample.Plot) {
            target.sendMessage(ChatColor.WHITE + "-----------------------------------------");
            target.sendMessage(ChatColor.WHITE + settings.getString("header-plot"));
            target.sendMessage(ChatColor.WHITE + "examplePlot (plot type)");
            target.sendMessage(ChatColor.WHITE + "stone,dirt (border materials)");
            target.sendMessage(ChatColor.WHITE + "parent region (leave empty if not needed)");
            target.sendMessage(ChatColor.WHITE + "-----------------------------------------");
        } else if (example == SignExample.Invitation) {
            target.sendMessage(ChatColor.WHITE + "-----------------------------------------");
            target.sendMessage(ChatColor.WHITE + settings.getString("header-invitation"));
            target.sendMessage(ChatColor.WHITE + "YourFriendNickname");
            // Blank lines stand for sign lines that must stay empty, keeping the example at the
            // sign's four lines.
            target.sendMessage(ChatColor.WHITE + ""); // leave it empty
            target.sendMessage(ChatColor.WHITE + ""); // leave it empty
            target.sendMessage(ChatColor.WHITE + "-----------------------------------------");
        } else if (example == SignExample.ForSale) {
            target.sendMessage(ChatColor.WHITE + "-----------------------------------------");
            target.sendMessage(ChatColor.WHITE + settings.getString("header-for-sale"));
            target.sendMessage(ChatColor.WHITE + "10000 (price)");
            target.sendMessage(ChatColor.WHITE + ""); // leave it empty
            target.sendMessage(ChatColor.WHITE + ""); // leave it empty
            target.sendMessage(ChatColor.WHITE + "-----------------------------------------");
        }
    }

    /**
     * Returns translation of given phrase from 'translation' section of the
     * config file. Also processes the translation to add some extra
     * information (like marked /smoothplot examples and color codes).
     *
     * @param key key with appropriate translation string
     * @return translation for given key
     */
    public String getTranslation(String key) {
        // A missing section and a missing key both yield the same placeholder text, so callers can
        // concatenate the result without null checks.
        ConfigHelper cfg = smoothPlot.getConfigHelper();
        ConfigurationSection translation = cfg.getTranslation();
        if (translation == null) {
            return "<<< translation not found >>>";
        }
        String res = translation.getString(key);
        if (res == null) {
            return "<<< translation not found >>>";
        }
        // replaceAll takes a regex, but '&' and the underscore keywords contain no special
        // characters, so each is matched literally. For example 'Use _EXAMPLE_PLOT_ &aNow' becomes
        // 'Use /smoothplot example plot §aNow', the section sign being the chat color code prefix.
        return res.replaceAll("&", "§") // replace color tags
                .replaceAll("_EXAMPLE_PLOT_", "/smoothplot example plot") // replace _EXAMPLE_PLOT_ keyword with explanation
                .replaceAll("_EXAMPLE_INVITATION_", "/smoothplot example invitation") // replace _EXAMPLE_INVITATION_ with explanation
                .replaceAll("_EXAMPLE_FORSALE_", "/smoothplot example for-sale"); // replace _EXAMPLE_FORSALE_ with explanation 
    }

}
