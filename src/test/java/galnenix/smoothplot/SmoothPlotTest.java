/*
 * Starts a new Console over a temporary folder before each test, joins five players with their
 * permission nodes and sets the sign click cooldown to zero by editing config.yml and reloading.
 * Every test then types console lines through run, which clears the shared output buffer first, so
 * each returned string holds only the replies to that call. The helpers plotSign and alicesPlot
 * build a plot sign framed by stone and buy it for alice. The assertions read the plugin's chat
 * replies, the region list and the balances. A few tests call the plugin's WorldGuard and economy
 * helpers directly.
 */
package galnenix.smoothplot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives SmoothPlot as the console loads it: typed commands and sign events, with the replies read back.
 */
class SmoothPlotTest {

    /**
     * JUnit gives each test a new empty directory, so the server folder and its
     * plugins/SmoothPlot/config.yml start over in every test.
     */
    @TempDir
    File folder;
    /**
     * Shared by start and run, which both reset it before they act, so their return values never
     * carry text from an earlier call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Console console;
    /**
     * The startup log of the Console built in startAndJoin; only startWritesConfigFromDefconfig
     * reads it.
     */
    private String started;

    @BeforeEach
    void startAndJoin() throws Exception {
        // Console treats every word after a player's name as a permission node, and reads "op" and
        // "creative" as operator status and creative mode. alice may create plot, invitation and
        // for-sale signs, bob may use invitations, carol is creative with the break node, dave may
        // use for-sale and invitation signs, and admin is an operator.
        started = start(true, true);
        run("join alice smoothplot.command.example smoothplot.sign.plot.examplePlot.create smoothplot.plot.examplePlot"
                + " smoothplot.sign.invitation.create smoothplot.sign.forsale.create",
                "join bob smoothplot.sign.invitation.use smoothplot.plot.examplePlot",
                "join carol creative smoothplot.sign.plot.examplePlot.break",
                "join dave smoothplot.plot.examplePlot smoothplot.sign.forsale.use smoothplot.sign.invitation.use",
                "join admin op");
        // Lowers the default cooldown of 2 to 0 so that tests can click the same sign several
        // times in a row; signClickCooldown raises it again to 5.
        config("sign-click-cooldown: 2", "sign-click-cooldown: 0");
    }

    /**
     * Replaces the field console with a new server in the same folder, so a second call starts
     * over while keeping the config.yml the first one wrote. Returns the log of plugin loading
     * only.
     */
    private String start(boolean worldGuard, boolean economy) throws Exception {
        output.reset();
        console = new Console(folder, new PrintStream(output, true, StandardCharsets.UTF_8), worldGuard, economy);
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Lines run in order and their replies pile up in the buffer, so a caller can read a later
     * line's reply, such as a balance, after the actions before it.
     */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            console.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private Path configFile() {
        return folder.toPath().resolve("plugins/SmoothPlot/config.yml");
    }

    /**
     * A plain text replace of every match. If from does not occur, the file stays as it was and
     * only the reload assertion still runs, so a mistyped key passes silently.
     */
    private void config(String from, String to) throws Exception {
        Files.writeString(configFile(), Files.readString(configFile()).replace(from, to));
        assertTrue(run("cmd console smoothplot admin reload").contains("Config reloaded."));
    }

    /** Stone borders 5 blocks around a plot sign that alice places at (x, 64, 0). */
    private String plotSign(int x, String parent) {
        // For x = 20 the stones stand at x 15 and 25 on z 0, and at z 5 and -5 on x 20. The sign
        // text is split on | into four lines: the tag, the plot type, the material name and the
        // parent region, which may be empty.
        return run("block " + (x + 5) + " 64 0 STONE", "block " + (x - 5) + " 64 0 STONE",
                "block " + x + " 64 5 STONE", "block " + x + " 64 -5 STONE",
                "sign alice " + x + " 64 0 [Plot]|examplePlot|stone|" + parent);
    }

    /**
     * Pays in 500, so alice has 400 left once the plot's price of 100 is taken, the starting sum
     * that later tests count from.
     */
    private void alicesPlot() {
        plotSign(0, "");
        assertTrue(run("money alice 500", "right alice 0 64 0").contains("Plot created."));
    }

    @Test
    void startWritesConfigFromDefconfig() throws Exception {
        assertTrue(started.contains("SmoothPlot v1.0.0 has been enabled!"));
        // The expected file is the bundled defconfig.yml with only the cooldown edit that
        // startAndJoin made.
        String defconfig = new String(getClass().getResourceAsStream("/defconfig.yml").readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(defconfig.replace("sign-click-cooldown: 2", "sign-click-cooldown: 0"), Files.readString(configFile()));
    }

    @Test
    void startRefusesWithoutWorldGuardEconomyOrTranslation() throws Exception {
        // Each start builds a fresh server in the same folder, one without WorldGuard and one
        // without an economy, and checks the refusal in the log.
        assertTrue(start(false, true).contains("WorldGuard plugin not found!"));
        assertTrue(start(true, false).contains("Economy plugin not found!"));
        String config = Files.readString(configFile());
        // Cuts the file just before "translation:", so that key and everything after it are gone.
        Files.writeString(configFile(), config.substring(0, config.indexOf("translation:")));
        String log = start(true, true);
        assertTrue(log.contains("Config file lacks basic informations") && log.contains("SmoothPlot has been disabled!"));
        // The plugin disabled itself, so Console finds no command and answers as for any unknown
        // one.
        assertTrue(run("cmd console smoothplot").contains("Unknown command: smoothplot"));
    }

    @Test
    void helpPage() {
        String help = run("cmd console smoothplot", "cmd alice smoothplot help", "cmd bob sp ?");
        // Splitting with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces. The
        // count of 3 means the console, "help" and the alias "sp ?" each showed the page once.
        assertEquals(3, help.split("/smoothplot example <plot/invitation/for-sale>", -1).length - 1);
    }

    @Test
    void version() {
        assertTrue(run("cmd bob smoothplot version").contains("bob: §f:||: §9Version: §f1.0.0"));
    }

    @Test
    void signExamples() {
        assertTrue(run("cmd alice smoothplot example plot").contains("alice: §fexamplePlot (plot type)"));
        assertTrue(run("cmd alice smoothplot example sale").contains("alice: §f10000 (price)"));
        assertTrue(run("cmd console smoothplot example plot").contains("console: §c[SmoothPlot] Only a player can use this command."));
        assertTrue(run("cmd alice smoothplot example boat").contains("There is no such sign example."));
        // bob lacks smoothplot.command.example, the node alice was given.
        assertTrue(run("cmd bob smoothplot example plot").contains("bob: §c[SmoothPlot] You are not allowed to use this command."));
    }

    @Test
    void adminHelp() {
        assertTrue(run("cmd admin smoothplot admin").contains("admin: §f# §9/smoothplot admin reload§f - §9reloads config"));
        assertTrue(run("cmd alice smoothplot admin").contains("alice: §c[SmoothPlot] You are not allowed to use this command."));
    }

    @Test
    void plotTypes() {
        String list = run("cmd admin smoothplot admin plot-types");
        // The default price of 100 is shown through the economy's format as $100.00.
        assertTrue(list.contains("admin: §b# §fexamplePlot§b (VALID) | Details:") && list.contains("admin: §bprice: §f$100.00"));
        assertTrue(run("cmd alice smoothplot admin plot-types").contains("You are not allowed to use this command."));
    }

    @Test
    void reloadTakesEditedConfig() throws Exception {
        // 100 becomes 250, and a left click on a fresh sign shows $250.00, so the reload took
        // effect.
        config("price: 100", "price: 250");
        plotSign(0, "");
        assertTrue(run("left alice 0 64 0").contains("This plot costs $250.00!"));
        // Only the console and admin hold the rights reload needs; alice is refused.
        assertTrue(run("cmd alice smoothplot admin reload").contains("You are not allowed to use this command."));
    }

    @Test
    void unknownSubCommandShowsUsage() {
        assertTrue(run("cmd alice sp buy").contains("alice: §e/sp [help|?|version|example"));
    }

    @Test
    void placingPlotSign() {
        assertTrue(plotSign(0, "").contains("sign: [Plot]|examplePlot|stone|"));
        // castle is not among the declared plot types, so the sign is refused and removed, and
        // Console reports that no sign stands there.
        String undeclared = run("sign alice 1 64 1 [Plot]|castle|stone|");
        assertTrue(undeclared.contains("There is no such plot type.") && undeclared.contains("no sign stands there any more"));
        // bob lacks smoothplot.sign.plot.examplePlot.create.
        assertTrue(run("sign bob 2 64 2 [Plot]|examplePlot|stone|").contains("bob: §c[SmoothPlot] You are not allowed to do that."));
    }

    @Test
    void placingInvitationSign() {
        // (?s) lets . cross line breaks. The second line must be 1 to 13 lowercase letters or
        // digits and the third must name alice; the \n pins the end of the sign's line.
        assertTrue(run("sign alice 1 64 1 [Invite]|bob").matches("(?s).*sign: \\[Invite\\]\\|[0-9a-z]{1,13}\\|alice\\|\n.*"));
        String offline = run("sign alice 2 64 2 [Invite]|zed");
        assertTrue(offline.contains("Your friend must be online.") && offline.contains("no sign stands there any more"));
    }

    @Test
    void placingForSaleSign() {
        // Before alice owns a plot, no region of hers stands at 1 64 1, so the sign is refused.
        assertTrue(run("sign alice 1 64 1 [For Sale]|150").contains("No plot of yours with a valid type stands here."));
        alicesPlot();
        // Once the plot is bought, the sign's third and fourth lines are filled in with the owner
        // and the plot type.
        assertTrue(run("sign alice 1 64 1 [For Sale]|150").contains("sign: [For Sale]|150|alice|examplePlot"));
        String notNumber = run("sign alice 2 64 2 [For Sale]|cheap");
        assertTrue(notNumber.contains("The price must be a number.") && notNumber.contains("no sign stands there any more"));
    }

    @Test
    void leftClickShowsPrice() {
        plotSign(0, "");
        assertTrue(run("left bob 0 64 0").contains("bob: §a[SmoothPlot] This plot costs $100.00!"));
    }

    @Test
    void buyingPlotBetweenBorders() throws Exception {
        plotSign(0, "");
        // alice starts with no money, and the price is 100.
        assertTrue(run("right alice 0 64 0").contains("You do not have enough money."));
        // 150 - 100 leaves 50. The region runs from the stone at -5 to the one at 5 on x and z,
        // and on y from 59 to 74, that is 5 below and 10 above the sign at 64. bob's left click
        // after the purchase prints nothing, so the balance line ends the output.
        String bought = run("money alice 150", "right alice 0 64 0", "regions", "balance alice", "left bob 0 64 0");
        assertTrue(bought.contains("owners [alice] members [] from (-5, 59, -5) to (5, 74, 5) parent none"));
        assertTrue(bought.endsWith("alice has $50.00\n"), "the sign is broken and the price taken: " + bought);
        // Without the border the region shrinks by one block on each side: with stones at 15 and
        // 25 it runs from 16 to 24, and on z from -4 to 4.
        config("include-border: true", "include-border: false");
        plotSign(20, "");
        assertTrue(run("money alice 100", "right alice 20 64 0", "regions").contains("from (16, 59, -4) to (24, 74, 4)"));
    }

    @Test
    void acceptingInvitation() {
        alicesPlot();
        run("sign alice 1 64 1 [Invite]|bob");
        // dave is not the player named on the invitation.
        assertTrue(run("right dave 1 64 1").contains("This invitation is not for you."));
        String accepted = run("right bob 1 64 1", "regions");
        assertTrue(accepted.contains("bob: §a[SmoothPlot] You are now a member of this plot.") && accepted.contains("members [bob]"));
    }

    @Test
    void buyingFromForSaleSign() {
        alicesPlot();
        run("sign alice 1 64 1 [For Sale]|150", "money dave 200");
        // A left click does not buy: the region keeps alice as owner and dave still has his 200.
        String leftClicked = run("left dave 1 64 1", "regions", "balance dave");
        assertTrue(leftClicked.contains("owners [alice]") && leftClicked.endsWith("dave has $200.00\n"), leftClicked);
        String sold = run("right dave 1 64 1", "regions", "balance alice", "balance dave");
        assertTrue(sold.contains("dave: §a[SmoothPlot] Plot bought."));
        assertFalse(sold.contains("owners [alice]"));
        assertTrue(sold.contains("owners [dave] members [] from (-5, 54, -5) to (5, 84, 5)"));
        // alice had 500, paid 100 for the plot and received 150, giving 550. dave paid 150 out of
        // 200, leaving 50.
        assertTrue(sold.contains("alice has $550.00") && sold.contains("dave has $50.00"));
    }

    @Test
    void breakingSigns() {
        plotSign(0, "");
        // bob holds no break node, so the event is cancelled.
        assertTrue(run("break bob 0 64 0").contains("You are not allowed to do that.\nthe block stays"));
        // carol has the break node, but creative mode is refused.
        assertTrue(run("break carol 0 64 0").contains("Signs cannot be broken in creative mode.\nthe block stays"));
        assertTrue(run("break admin 0 64 0").contains("Plot sign destroyed.\nthe block is broken"));
        run("sign alice 1 64 1 [Invite]|bob");
        // alice has no break node either, so even her own invitation sign stays.
        assertTrue(run("break alice 1 64 1").contains("the block stays"));
        assertTrue(run("break admin 1 64 1").contains("Invitation sign destroyed.\nthe block is broken"));
        alicesPlot();
        run("sign alice 2 64 2 [For Sale]|10");
        assertTrue(run("break admin 2 64 2").contains("For-sale sign destroyed.\nthe block is broken"));
    }

    @Test
    void plotLimitAndFreedNumbers() {
        // alice pays 100 for each of the plots at 0 and 20, leaving 300 from her 500.
        alicesPlot();
        plotSign(20, "");
        plotSign(40, "");
        assertTrue(run("right alice 20 64 0").contains("Plot created."));
        assertTrue(run("right alice 40 64 0").contains("You own as many plots of this type as you may."));
        // dave buys the first plot for 10, so alice holds one plot fewer and may buy again.
        run("sign alice 1 64 1 [For Sale]|10", "money dave 10", "right dave 1 64 1");
        // The new region, with its stone at x 35, is expected to carry the number 1.
        assertTrue(run("right alice 40 64 0", "regions").contains("-examplePlot-1 owners [alice] members [] from (35, "));
    }

    @Test
    void borderNotFoundWithinMaxWidth() throws Exception {
        // The stones at -5 and 5 are 10 blocks apart, more than the new maximum of 8, so no border
        // is found and none of alice's 500 is taken.
        config("max-width: 50", "max-width: 8");
        plotSign(0, "");
        assertTrue(run("money alice 500", "right alice 0 64 0", "balance alice").contains("The plot's border was not found.\nalice has $500.00"));
    }

    @Test
    void disallowedWorld() throws Exception {
        // Console's world is named world, so once the list names only nether, the plot type is
        // barred there.
        config("- world", "- nether");
        plotSign(0, "");
        assertTrue(run("money alice 500", "right alice 0 64 0").contains("Plots of this type are not allowed in this world."));
    }

    @Test
    void parentRegion() {
        // No region named town exists yet, so the plot is still created, but without a parent.
        plotSign(0, "town");
        assertTrue(run("money alice 500", "right alice 0 64 0").contains("Plot created, but its parent region was not found."));
        plotSign(20, "town");
        // town runs from -50 to 50 on x and z and from 0 to 255 on y, which covers the plot from
        // 15 to 25, so the new region takes it as parent.
        String withParent = run("region town 0 0 -50 50 255 50", "right alice 20 64 0", "regions");
        assertTrue(withParent.contains("§a[SmoothPlot] Plot created.") && withParent.contains("parent town"));
    }

    @Test
    void signClickCooldown() throws Exception {
        // alice's first click passes and her second falls inside the cooldown. bob's click still
        // passes, so the cooldown is kept per player.
        config("sign-click-cooldown: 0", "sign-click-cooldown: 5");
        plotSign(0, "");
        assertFalse(run("left alice 0 64 0").contains("Wait a moment"));
        assertTrue(run("left alice 0 64 0").contains("Wait a moment before clicking a sign again."));
        assertTrue(run("left bob 0 64 0").contains("This plot costs"));
    }

    @Test
    void incompletePlotDeclaration() throws Exception {
        // Adds a shed type with a price and nothing else. The plugin lists it as INVALID and
        // refuses its signs as undeclared.
        config("plots:\n", "plots:\n  shed:\n    price: 5\n");
        assertTrue(run("cmd admin smoothplot admin plot-types").contains("§fshed§b (INVALID)"));
        assertTrue(run("sign admin 1 64 1 [Plot]|shed|stone|").contains("There is no such plot type."));
        SmoothPlot plugin = (SmoothPlot) console.getPlugin();
        Player alice = plugin.getServer().getPlayerExact("alice");
        Location corner = new Location(alice.getWorld(), 0, 64, 0);
        // Calls the helper directly with the undeclared type castle and the same location for both
        // corners, and expects the error code, not a region.
        assertEquals(WorldGuardHelper.ErrorCode.UnknownPlotType, plugin.getWorldGuardHelper().createRegion(corner, corner, alice, "castle", ""));
    }

    @Test
    void takeMoneyRefusesMoreThanBalance() {
        SmoothPlot plugin = (SmoothPlot) console.getPlugin();
        OfflinePlayer alice = plugin.getServer().getOfflinePlayer("alice");
        run("money alice 50");
        // 60 exceeds the balance of 50 and is refused. Taking exactly 50 succeeds and leaves
        // $0.00.
        assertFalse(plugin.getEconomyHelper().takeMoney(alice, 60));
        assertTrue(plugin.getEconomyHelper().takeMoney(alice, 50));
        assertTrue(run("balance alice").contains("alice has $0.00"));
    }
}
