// Stand-in for the Minecraft server that hosts SmoothPlot: it loads WorldGuard's stand-in, registers the in-memory
// economy and loads SmoothPlot from its plugin.yml, then turns typed lines into players' commands and block events.
package host;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {

    private final Server server = new Server();
    private final World world = new World("world");
    private final WorldGuardPlugin worldGuard = new WorldGuardPlugin();
    private final MemoryEconomy economy = new MemoryEconomy();
    private final PrintStream out;
    private final CommandSender console;
    private final JavaPlugin plugin;

    public Console(File folder, PrintStream out, boolean withWorldGuard, boolean withEconomy) throws Exception {
        this.out = out;
        Logger root = Logger.getLogger("");
        // Every root log handler is replaced by one that prints the level, the logger name and the
        // raw message to out, with none of the time stamps a server's log carries.
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        console = new CommandSender() {
            @Override
            public String getName() {
                return "console";
            }

            @Override
            public boolean hasPermission(String node) {
                return true;
            }

            @Override
            public void sendMessage(String message) {
                out.println("console: " + message);
            }
        };
        File plugins = new File(folder, "plugins");
        if (withWorldGuard) {
            worldGuard.init(server, new PluginDescriptionFile("WorldGuard", "stand-in", WorldGuardPlugin.class.getName()), new File(plugins, "WorldGuard"));
            server.getPluginManager().enablePlugin(worldGuard);
        }
        if (withEconomy) {
            server.getServicesManager().register(Economy.class, economy);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(Console.class.getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(plugins, description.getName()));
        server.getPluginManager().enablePlugin(plugin);
    }

    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (line.isBlank() || words[0].startsWith("#")) {
            return;
        }
        try {
            switch (words[0]) {
                case "join":
                    List<String> options = Arrays.asList(words).subList(2, words.length);
                    Set<String> permissions = new HashSet<>(options);
                    server.addPlayer(new Player(words[1], world, true, options.contains("op"),
                            options.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL, permissions, out));
                    break;
                case "money":
                    economy.depositPlayer(server.getOfflinePlayer(words[1]), Double.parseDouble(words[2]));
                    break;
                case "balance":
                    out.println(words[1] + " has " + economy.format(economy.getBalance(server.getOfflinePlayer(words[1]))));
                    break;
                case "block":
                    block(words, 1).setType(Material.valueOf(words[4].toUpperCase()));
                    break;
                case "region":
                    worldGuard.getRegionManager(world).addRegion(new ProtectedCuboidRegion(words[1], vector(words, 2), vector(words, 5)));
                    break;
                case "regions":
                    for (ProtectedRegion region : worldGuard.getRegionManager(world).getRegions()) {
                        out.println("region " + region.getId() + " owners " + region.getOwners() + " members " + region.getMembers()
                                + " from " + region.getMinimumPoint() + " to " + region.getMaximumPoint()
                                + " parent " + (region.getParent() == null ? "none" : region.getParent().getId()));
                    }
                    break;
                case "sign":
                    Block sign = block(words, 2);
                    String[] lines = {"", "", "", ""};
                    String[] typed = line.trim().split("\\s+", 6)[5].split("\\|", -1);
                    System.arraycopy(typed, 0, lines, 0, Math.min(4, typed.length));
                    // Only a SignChangeEvent is raised, unlike a server, which first raises a
                    // BlockPlaceEvent for the sign that plugins may cancel.
                    sign.setType(Material.SIGN_POST);
                    SignChangeEvent change = new SignChangeEvent(sign, player(words[1]), lines);
                    server.getPluginManager().callEvent(change);
                    if (!change.isCancelled() && sign.getType() == Material.SIGN_POST) {
                        sign.setLines(change.getLines());
                    }
                    out.println(sign.getType() == Material.SIGN_POST
                            ? "sign: " + String.join("|", sign.getState().getLines()) : "no sign stands there any more");
                    break;
                case "left":
                case "right":
                    // The click carries no held item and no block face, both of which a server's
                    // PlayerInteractEvent provides.
                    server.getPluginManager().callEvent(new PlayerInteractEvent(player(words[1]),
                            words[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(words, 2)));
                    break;
                case "break":
                    BlockBreakEvent breaking = new BlockBreakEvent(block(words, 2), player(words[1]));
                    server.getPluginManager().callEvent(breaking);
                    if (!breaking.isCancelled()) {
                        breaking.getBlock().breakNaturally();
                    }
                    out.println(breaking.isCancelled() ? "the block stays" : "the block is broken");
                    break;
                case "cmd":
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    // A disabled plugin's command answers "Unknown command" here, unlike Bukkit,
                    // whose PluginCommand.execute throws a CommandException for a disabled plugin.
                    PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[2]) : null;
                    if (command == null) {
                        sender.sendMessage("Unknown command: " + words[2]);
                    } else {
                        command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
                    }
                    break;
                default:
                    throw new IllegalArgumentException(words[0]);
            }
        } catch (InvocationTargetException e) {
            out.println("SmoothPlot failed on: " + line);
            e.getCause().printStackTrace(out);
        } catch (Exception e) {
            out.println("cannot read: " + line + " (" + e + ")");
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " has joined");
        }
        return player;
    }

    private Block block(String[] words, int from) {
        BlockVector v = vector(words, from);
        return world.getBlockAt(v.getBlockX(), v.getBlockY(), v.getBlockZ());
    }

    private BlockVector vector(String[] words, int from) {
        return new BlockVector(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void stop() {
        server.getPluginLoader().disablePlugin(plugin);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        List<String> options = Arrays.asList(args);
        Console console = new Console(new File(args.length > 0 ? args[0] : "server"), out,
                !options.contains("no-worldguard"), !options.contains("no-economy"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            console.run(line);
        }
        console.stop();
    }
}
