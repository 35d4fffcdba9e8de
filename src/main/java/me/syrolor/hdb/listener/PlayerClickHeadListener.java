/*
 * Completes a head purchase or free grab for a PlayerClickHeadEvent, skipping it if the event was
 * cancelled. MONITOR priority makes it run after handlers at other priorities. A per-player
 * cooldown map is checked and stamped first. A free event then just hands over the head; a paid
 * one is charged in money, counted items or PlayerPoints. In each paid branch the head is offered
 * to the inventory before payment, and the charge happens only if it fit. Success, no-space and
 * no-money replies follow, and the inventory may be closed depending on the settings.
 */
package me.syrolor.hdb.listener;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.api.PlayerClickHeadEvent;
import me.syrolor.hdb.enums.EconomyEnum;
import me.syrolor.hdb.hook.PlayerPointsHook;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.util.InventoryUtil;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class PlayerClickHeadListener implements Listener {

	public Main plugin;

	/**
	 * Time in epoch milliseconds of each player's last accepted click, keyed by player UUID.
	 * Entries are only ever put here, never removed.
	 */
	private HashMap<UUID, Long> lastGrabbed;

	public PlayerClickHeadListener(Main plugin) {
		this.plugin = plugin;
		this.lastGrabbed = new HashMap<UUID, Long>();
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerClickHead(final PlayerClickHeadEvent event) {
		Date now = new Date();
		if (!event.isCancelled()) {
			// The stamp is written before any payment check, so a click that then fails for lack
			// of money or space still starts the cooldown. Example: cooldownTime 3 and a stamp at
			// 10,000 ms give a limit of 13,000; a click at 12,500 ms gets the patience message and
			// one at 13,000 ms goes through.
			if (Main.settings.cooldown && lastGrabbed.containsKey(event.getPlayer().getUniqueId())) {
				if (lastGrabbed.get(event.getPlayer().getUniqueId()) + Main.settings.cooldownTime * 1000 > now.getTime()) {
					String reply = Main.lang.getText("messages.patience");
					event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + reply);
					return;
				} else {
					lastGrabbed.put(event.getPlayer().getUniqueId(), now.getTime());
				}
			} else {
				lastGrabbed.put(event.getPlayer().getUniqueId(), now.getTime());
			}
			// Free grabs skip all payment: the head is handed over with its lore removed and
			// counted in headFreeAmount.
			if (!event.isEconomy()) {
				event.getPlayer().getInventory().addItem(Head.removeLore(event.getHead()));
				Main.headFreeAmount++;
				return;
			}
			if (event.getEconomyEnum().equals(EconomyEnum.CURRENCY)) {
				if (Main.econ.getBalance(event.getPlayer()) >= event.getPrice()) {
					// addItem returns the stacks that did not fit, so an empty map means the head
					// was fully added, and only then is the price withdrawn and headAmount
					// counted.
					if (event.getPlayer().getInventory().addItem(Head.removeLore(event.getHead())).isEmpty()) {
						Main.headAmount++;
						Main.econ.withdrawPlayer(event.getPlayer(), event.getPrice());
						String reply;
						// A whole-number price is shown without decimals: 5.0 prints as "5"
						// followed by the configured currency name, while 2.5 prints as "2.5".
						if (event.getPrice() % 1 == 0)
							reply = Main.lang.getText("messages.buyMessage").replace("%item%", event.getHead().getItemMeta().getDisplayName())
									.replace("%price%", (int) event.getPrice() + " " + Main.main.getConfig().getString("Economy-Currency"));
						else
							reply = Main.lang.getText("messages.buyMessage").replace("%item%", event.getHead().getItemMeta().getDisplayName())
									.replace("%price%", event.getPrice() + " " + Main.main.getConfig().getString("Economy-Currency"));
						event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + reply);
						if (Main.settings.closeInvOnBuy) {
							event.getPlayer().closeInventory();
						}
					} else {
						event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.notEnoughSpace"));
						if (Main.settings.closeInvOnFailedBuy) {
							event.getPlayer().closeInventory();
						}
					}
					return;
				}
				event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.notEnoughMoney"));
				if (Main.settings.closeInvOnFailedBuy) {
					event.getPlayer().closeInventory();
				}
				// The player's inventory is resent to the client one tick later, after this
				// event's handling has finished.
				Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
					@Override
					public void run() {
						event.getPlayer().updateInventory();
					}
				}, 1L);
			} else if (Main.settings.ecoType == EconomyEnum.ITEM) {
				// Item economy: the price is truncated to a whole count of the configured currency
				// item, e.g. 3.7 needs 3 items, and those items are removed only after the head
				// fit.
				if (InventoryUtil.hasItem(event.getPlayer(), Main.settings.ecoCurrency, (int) event.getPrice())) {
					if (event.getPlayer().getInventory().addItem(Head.removeLore(event.getHead())).isEmpty()) {
						Main.headAmount++;
						InventoryUtil.removeItems(event.getPlayer(), Main.settings.ecoCurrency, (int) event.getPrice());
						// The item and points messages always print the truncated whole price.
						String reply = Main.lang.getText("messages.buyMessage").replace("%item%", event.getHead().getItemMeta().getDisplayName())
								.replace("%price%", (int) event.getPrice() + " " + Main.main.getConfig().getString("Economy-Currency"));
						event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + reply);
						if (Main.settings.closeInvOnBuy) {
							event.getPlayer().closeInventory();
						}
					} else {
						event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.notEnoughSpace"));
						if (Main.settings.closeInvOnFailedBuy) {
							event.getPlayer().closeInventory();
						}
					}
					return;
				}
				event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.notEnoughMoney"));
				if (Main.settings.closeInvOnFailedBuy) {
					event.getPlayer().closeInventory();
				}
				Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
					@Override
					public void run() {
						event.getPlayer().updateInventory();
					}
				}, 1L);
			} else if (Main.settings.ecoType == EconomyEnum.PLAYERPOINTS) {
				// PlayerPoints balances are compared and taken as whole numbers, so the price is
				// truncated the same way and taken only after the head fit.
				if (PlayerPointsHook.playerPoints.getAPI().look(event.getPlayer().getUniqueId()) >= (int) event.getPrice()) {
					if (event.getPlayer().getInventory().addItem(Head.removeLore(event.getHead())).isEmpty()) {
						Main.headAmount++;
						PlayerPointsHook.playerPoints.getAPI().take(event.getPlayer().getUniqueId(), (int) event.getPrice());
						String reply = Main.lang.getText("messages.buyMessage").replace("%item%", event.getHead().getItemMeta().getDisplayName())
								.replace("%price%", (int) event.getPrice() + " " + Main.main.getConfig().getString("Economy-Currency"));
						event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + reply);
						if (Main.settings.closeInvOnBuy) {
							event.getPlayer().closeInventory();
						}
					} else {
						event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.notEnoughSpace"));
						if (Main.settings.closeInvOnFailedBuy) {
							event.getPlayer().closeInventory();
						}
					}
					return;
				}
				event.getPlayer().sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.notEnoughMoney"));
				if (Main.settings.closeInvOnFailedBuy) {
					event.getPlayer().closeInventory();
				}
				Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
					@Override
					public void run() {
						event.getPlayer().updateInventory();
					}
				}, 1L);
			}
		}

	}

}
