/*
 * Handles the three kinds of plugin signs (plot, invitation and for-sale), each recognised by a
 * case-insensitive match of the sign's first line against a configured header. onSignPlace
 * validates a newly written sign and rewrites some lines into the layout that onSignClick later
 * reads back: invitation signs get the invitee's getInternalUUID value and the inviter's name, and
 * for-sale signs get the seller's name and the plot type. onSignClick acts on those lines to
 * create regions, add members or hand a plot to a buyer with payment. onSignBreak guards removal
 * of the same signs. All three handlers reach configuration, translations, WorldGuard and economy
 * through the shared SmoothPlot reference.
 */
package galnenix.smoothplot;

import galnenix.smoothplot.WorldGuardHelper.ErrorCode;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class Listeners implements Listener {
	/**
	 * Plugin reference set once in the constructor; every handler reads its config, utilities,
	 * WorldGuard and economy helpers through it, so it must be assigned before any event is
	 * delivered.
	 */
	SmoothPlot smoothPlot = null;
	
	/**
	 * Registers itself with the plugin manager, so a second instance would register a second set
	 * of handlers and each sign event would be processed twice.
	 */
	public Listeners(SmoothPlot plugin) {
		smoothPlot = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler
	public void onSignPlace(SignChangeEvent event) {
		// Line indexes 0 to 3 are read directly, matching the four lines of a sign.
		String[] lines = event.getLines();	
		ConfigHelper cfg = smoothPlot.getConfigHelper();
		Player player = event.getPlayer();
		
		// Plot sign
		if(lines[0].equalsIgnoreCase(cfg.getPlotHeader())) {
			
			// Invalid syntax
			if(lines[1].isEmpty() || lines[2].isEmpty()) {
				// Each rejection cancels the text change and breaks the block naturally, so the
				// sign drops as an item instead of staying in the world half-written.
				event.setCancelled(true);
				event.getBlock().breakNaturally();
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-plot-syntax"));
				player.sendMessage(smoothPlot.getUtils().chatUtils.getTranslation("example-plot-sign"));
				return;
			}

			// Plot type doesnt exist
			if(!cfg.isPlotDeclarationOkay(lines[1])) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-plot-type"));
				event.setCancelled(true);
				event.getBlock().breakNaturally();
				return;
			}

			// No permission
			if(player.hasPermission("smoothplot.sign.plot." + lines[1] + ".create") == false) {
				// Reached when the player lacks the per-type node; for example, type "small"
				// requires smoothplot.sign.plot.small.create.
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed"));
				event.setCancelled(true);
				event.getBlock().breakNaturally();
				return;
			}
			
			player.sendMessage(cfg.getChatSuccessPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("sign-plot-created"));
				
		// Invitation sign
		} else if(lines[0].equalsIgnoreCase(cfg.getInvitationHeader())) {
			
			// Invalid syntax
			if(lines[1].isEmpty()) {
				event.setCancelled(true);
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-invitation-syntax"));
				player.sendMessage(smoothPlot.getUtils().chatUtils.getTranslation("example-invitation-sign"));
				event.getBlock().breakNaturally();
				return;
			}
			
			// No permission
			if(!player.hasPermission("smoothplot.sign.invitation.create")) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed"));
				event.setCancelled(true);
				event.getBlock().breakNaturally();
				return;
			}
	
			// Player not online
			Player target = smoothPlot.getServer().getPlayerExact(lines[1]);
			if(target == null || target.isOnline() == false) {
				player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("online-friend"));
				event.setCancelled(true);
				event.getBlock().breakNaturally();
				return;
			}
	
			// Encode target player id
			event.setLine(1, smoothPlot.getUtils().getInternalUUID(target));
			event.setLine(2, player.getName());
			event.setLine(3, "");
			player.sendMessage(cfg.getChatSuccessPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("sign-invitation-created"));
			
		// For sale sign
		} else if(lines[0].equalsIgnoreCase(cfg.getForSaleHeader())) {

			// No permission
			if(!player.hasPermission("smoothplot.sign.forsale.create")) {
				// Unlike the other two sign types, permission is checked here before syntax.
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed"));
				event.getBlock().breakNaturally();
				event.setCancelled(true);
				return;
			}
			
			// Invalid syntax
			if(lines[1].isEmpty()) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("price-not-found"));
				player.sendMessage(smoothPlot.getUtils().chatUtils.getTranslation("example-forsale-sign"));
				event.getBlock().breakNaturally();
				event.setCancelled(true);
				return;
			}
						
			try {
				Double.parseDouble(lines[1]);
			} catch(NumberFormatException e) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("price-not-number"));
				player.sendMessage(smoothPlot.getUtils().chatUtils.getTranslation("example-forsale-sign"));
				event.getBlock().breakNaturally();
				event.setCancelled(true);
				return;
			}
			
			WorldGuardHelper wgHelper = smoothPlot.getWorldGuardHelper();
			// The region is looked up with the sign's location and the placing player's name, and
			// an empty type from getPlotType is treated as no usable plot.
			ProtectedRegion region = wgHelper.getPlotAt(event.getBlock().getLocation(), player.getName());
			String type = wgHelper.getPlotType(region, false);
			
			// No plot or invalid plot type
			if(type.isEmpty()) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("plot-not-found-invalid-type"));
				event.getBlock().breakNaturally();
				event.setCancelled(true);
				return;
			}
			
			event.setLine(2, player.getName());
			event.setLine(3, type);	
			player.sendMessage(cfg.getChatSuccessPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("sign-forsale-created"));
		}
	}
		
	@EventHandler
	public void onSignClick(PlayerInteractEvent event) {
		Block block = event.getClickedBlock();
		// Clicks on air carry no block.
		if(block == null) return;
		
		if(	block.getType() != Material.WALL_SIGN &&
			block.getType() != Material.SIGN_POST) return;
		
		Player player = event.getPlayer();		
		// The cast holds because the block type was just checked to be one of the two sign
		// materials.
		String[] lines = ((Sign) block.getState()).getLines();
		ConfigHelper cfg = smoothPlot.getConfigHelper();
		
		// Signs without a plugin header are ignored before the cooldown check, so ordinary signs
		// never trigger the cooldown message.
		if( lines[0].equalsIgnoreCase(cfg.getPlotHeader()) == false &&
			lines[0].equalsIgnoreCase(cfg.getInvitationHeader()) == false &&
			lines[0].equalsIgnoreCase(cfg.getForSaleHeader()) == false) return;
		
		// Player is on cooldown
		if(smoothPlot.getUtils().hasCooldown(player)) {
			player.sendMessage(cfg.getChatWarningPrefix() + cfg.getTranslation().getString("cool-down-sign"));
			return;
		}
		
		// Plot
		if(lines[0].equalsIgnoreCase(cfg.getPlotHeader())) {
			// A sign whose type is no longer accepted by isPlotDeclarationOkay is refused here,
			// before any click action.
			if(cfg.isPlotDeclarationOkay(lines[1]) == false) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-type"));
				return;				
			}
			// Create new region
			if(event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				// Using the plot needs smoothplot.plot.<type>, a separate node from the .create
				// node checked when the sign was placed.
				if(player.hasPermission("smoothplot.plot." + lines[1]) == false) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed-plot"));
					return;
				}
				
				// Money is only checked here; it is taken after the region exists, so a failed
				// creation costs nothing.
				double price = cfg.getPlots().getConfigurationSection(lines[1]).getDouble("price");
				if(smoothPlot.getEconomyHelper().hasMoney(player, price) == false) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-enough-money"));
					return;
				}
					
				// Calculate locations
				List<Material> materials = new ArrayList<Material>();
				// Material names are matched case-insensitively by upper-casing; for example
				// "stone,glass,foo" yields STONE and GLASS plus a warning naming FOO, because
				// unknown names are skipped rather than aborting the claim.
				String[] material_array = lines[2].split(",");
				
				for(String m : material_array) {
					Material tmp;
					try {
						tmp = Material.valueOf(m.toUpperCase());
					} catch(IllegalArgumentException e) {
						player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("unknown-material").replaceAll("_MATERIAL_", m.toUpperCase()));
						continue;
					}
					
					materials.add(tmp);
				}
			
				WorldGuardHelper wg = smoothPlot.getWorldGuardHelper();
				// getPlotCorners receives the sign position, the type, the parsed materials and
				// the type's include-border flag; elements 0 and 1 of its result are the two
				// corners handed to createRegion.
				Location[] locations = wg.getPlotCorners(
					block.getLocation(), lines[1], materials, 
					cfg.getPlots().getConfigurationSection(lines[1]).getBoolean("include-border")
				);
					
				ErrorCode ec = wg.createRegion(locations[0], locations[1], player, lines[1], lines[3]);
				if(ec == ErrorCode.Success || ec == ErrorCode.SuccessButNoParent) {
					if(ec == ErrorCode.SuccessButNoParent) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("plot-created-no-parent"));
					else player.sendMessage(cfg.getChatSuccessPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("plot-created"));
					
					// Because charging comes after creation, a failed withdrawal leaves the region
					// in place and only writes a severe log entry.
					if(smoothPlot.getEconomyHelper().takeMoney(player, price) == false)
						smoothPlot.getLogger().severe("Player " + player.getName() + " have bought a plot, but failed to charge him $" + price + "!");
					
					// Breaking the sign after success stops it from creating another region.
					block.breakNaturally();
				} else if(ec == ErrorCode.MaxPlotsReached) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("plot-limit-reached"));
				else if(ec == ErrorCode.DisallowedWorld) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("disallowed-world"));
				else if(ec == ErrorCode.NullLocation) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("border-not-found"));
				else if(ec == ErrorCode.UnknownPlotType) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-type"));
				else if(ec == ErrorCode.WorldGuardNotInitialized) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("worldguard-not-initialized"));
				else if(ec == ErrorCode.FailedWithUnknownReason) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("failed-unknown-reason"));
				else if(ec == ErrorCode.LocationsWorldMismatch) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("worlds-mismatch"));
				
				
			// Show plot price
			} else if(event.getAction() == Action.LEFT_CLICK_BLOCK) {
				// Left-click only reports the price: a configured price of 0 or less shows the
				// free-plot text, and any positive amount is formatted by the economy.
				double price = cfg.getPlotSection(lines[1]).getDouble("price");
				player.sendMessage(cfg.getChatSuccessPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("this-plot") + " " + (price > 0 ? smoothPlot.getUtils().chatUtils.getTranslation("costs") + " " + smoothPlot.getEconomyHelper().getEconomy().format(price) : smoothPlot.getUtils().chatUtils.getTranslation("free-plot")) + "!");
			}
			
		// Invitation
		} else if(lines[0].equalsIgnoreCase(cfg.getSettings().getString("header-invitation"))) {
			// Invitation signs react only to right-clicks; other actions end without a message.
			if(event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				if(!player.hasPermission("smoothplot.sign.invitation.use")) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed-accept-invitation"));
					return;
				}

				if(smoothPlot.getUtils().getInternalUUID(player).equals(lines[1]) == false) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invitation-wrong-player"));
					return;
				}
				
				if(lines[1].isEmpty()) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-invitation-syntax"));
					return;
				}

				WorldGuardHelper wgHelper = smoothPlot.getWorldGuardHelper();
				ProtectedRegion region = wgHelper.getPlotAt(event.getClickedBlock().getLocation(), lines[2]);
				if(region == null) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invitation-plot-not-found"));
					return;
				}

				// The member is added before saving, and the sign is broken only after the save
				// succeeds, so on a StorageException the sign stays and the player can click
				// again.
				wgHelper.addRegionMember(region, player.getName());
				try {			
					wgHelper.getWorldGuardPlugin().getRegionManager(event.getClickedBlock().getWorld()).save();
					event.getClickedBlock().breakNaturally();
					player.sendMessage(cfg.getChatSuccessPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("plot-member"));
				} catch(StorageException e) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("worldguard-save-failed"));
					e.printStackTrace();
				}
			}
			
		// For sale
		} else if(lines[0].equalsIgnoreCase(cfg.getSettings().getString("header-for-sale")) && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			// A for-sale sign acts only on right-click; the branch condition already excludes
			// other actions.
			if(player.hasPermission("smoothplot.sign.forsale.use") == false) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed-buy-from-others"));
				return;
			}

			if(lines[1].isEmpty() || lines[2].isEmpty() || lines[3].isEmpty()) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-forsale-syntax"));
				return;
			}
					
			if(cfg.isPlotDeclarationOkay(lines[3]) == false) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-type"));
				return;				
			}
			
			WorldGuardHelper wgHelper = smoothPlot.getWorldGuardHelper();
			ProtectedRegion region = wgHelper.getPlotAt(event.getClickedBlock().getLocation(), lines[2]);
			String type = wgHelper.getPlotType(region, false);
			if(type.isEmpty()) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("plot-not-found-invalid-type"));
				return;
			}
						
			// The buyer needs the same per-type plot permission as when claiming a fresh plot from
			// a plot sign.
			if(player.hasPermission("smoothplot.plot." + lines[3]) == false) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed-plot"));
				return;
			}

			double price = Double.parseDouble(lines[1]);
			if(smoothPlot.getEconomyHelper().hasMoney(player, price) == false) {
				player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-enough-money"));
				return;
			}
			
			// The buyer's region copies the old region's maximum and minimum points and its parent
			// id (or an empty string when it has none), with both corners built in the buyer's
			// current world.
			BlockVector p1 = region.getMaximumPoint();
			BlockVector p2 = region.getMinimumPoint();
			ErrorCode ec = wgHelper.createRegion(new Location(player.getWorld(), p1.getBlockX(), p1.getBlockY(), p1.getBlockZ()), 
					new Location(player.getWorld(), p2.getBlockX(), p2.getBlockY(), p2.getBlockZ()), player, type, (region.getParent() != null ? region.getParent().getId() : ""));
			
			if(ec == ErrorCode.Success || ec == ErrorCode.SuccessButNoParent) {
				// Remove old region
				wgHelper.getWorldGuardPlugin().getRegionManager(player.getWorld()).removeRegion(region.getId());
				try {
					wgHelper.getWorldGuardPlugin().getRegionManager(player.getWorld()).save();
					
					// Print success message
					if(ec == ErrorCode.SuccessButNoParent) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("bought-plot-no-parent"));
					else player.sendMessage(cfg.getChatSuccessPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("bought-plot"));
					
					if(smoothPlot.getEconomyHelper().takeMoney(player, price) == false)
						smoothPlot.getLogger().severe("Player " + player.getName() + " has bought a plot, but failed to charge him $" + price + "!");
						
					// Give money to previous owner
					if(smoothPlot.getServer().getOfflinePlayer(lines[2]) == null || smoothPlot.getEconomyHelper().giveMoney(smoothPlot.getServer().getOfflinePlayer(lines[2]), price) == false)
						smoothPlot.getLogger().severe("Player " + lines[2] + " has sold a plot, but failed to pay him $" + price + "!");
					
					// Breaking the sign ends the sale so the plot cannot be bought from it again.
					block.breakNaturally();
					return;
				} catch(StorageException e) {
					e.printStackTrace();
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("worldguard-save-failed"));
				}
			} else if(ec == ErrorCode.MaxPlotsReached) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("plot-limit-reached"));
			else if(ec == ErrorCode.NullLocation) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-location"));
			else if(ec == ErrorCode.DisallowedWorld) player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("disallowed-world"));
			else if(ec == ErrorCode.UnknownPlotType) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("invalid-type"));
			else if(ec == ErrorCode.WorldGuardNotInitialized) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("worldguard-not-initialized"));
			else if(ec == ErrorCode.FailedWithUnknownReason) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("failed-unknown-reason"));
			else if(ec == ErrorCode.LocationsWorldMismatch) player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("worlds-mismatch"));
		}
	}
	
	@EventHandler
	public void onSignBreak(BlockBreakEvent event) {
		// Only the two sign materials are inspected; other blocks break without interference.
		if(event.getBlock().getType() == Material.SIGN_POST || event.getBlock().getType() == Material.WALL_SIGN) {			
			Sign sign = (Sign) event.getBlock().getState();
			Player player = event.getPlayer();
			String lines[] = sign.getLines();
			ConfigHelper cfg = smoothPlot.getConfigHelper();
			ConfigurationSection settings = cfg.getSettings();
		
			// isAllowed stays false unless the matching break node is held, and signs with an
			// unknown header return early so ordinary signs break unaffected.
			boolean isAllowed = false;
			String successMessage = "";
			
			if(lines[0].equalsIgnoreCase(settings.getString("header-plot"))) {
				if(player.hasPermission("smoothplot.sign.plot." + lines[1] + ".break")) {
					isAllowed = true;
					successMessage = cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("destroyed-plot-sign");
				}
			} else if(lines[0].equalsIgnoreCase(settings.getString("header-invitation"))) {
				if(player.hasPermission("smoothplot.sign.invitation.break")) {
					isAllowed = true;
					successMessage = cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("destroyed-invitation-sign");
				}
			} else if(lines[0].equalsIgnoreCase(settings.getString("header-for-sale"))) {
				if(player.hasPermission("smoothplot.sign.forsale.break")) {
					isAllowed = true;
					successMessage = cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("destroyed-for-sale-sign");
				}
			} else return;

			// Creative players are always blocked, even with the break permission. In other modes
			// the break is cancelled unless the matching node was held; otherwise the success
			// message is sent and the break proceeds.
			if(player.getGameMode() != GameMode.CREATIVE) {
				if(!isAllowed) {
					player.sendMessage(cfg.getChatErrorPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("not-allowed"));
					event.setCancelled(true);
				} else player.sendMessage(successMessage);
			} else {				
				player.sendMessage(cfg.getChatWarningPrefix() + smoothPlot.getUtils().chatUtils.getTranslation("creative-break"));
				event.setCancelled(true);
			}
		}
	}
}
