/*
 * Holds one head category: its enum key, display name, icon item, configured price and head list,
 * paged in blocks of 45. The ONLINE_PLAYERS category ignores the list and builds heads from online
 * players on each call, so its size, pages and random pick change as players join or hide. Price
 * and icon head ID come from config keys built from the lowercased enum name. update refreshes the
 * icon from a custom texture, the fetched texture cache, or the stored texture while a fetch is
 * pending.
 */
package me.syrolor.hdb.object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.enums.CategoryEnum;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Category {

	static int pageSize = 45;

	public CategoryEnum cat;
	public String name;
	public List<Head> heads;
	public ItemStack item;
	public double price = 0;
	private boolean enabled;

	public Category(CategoryEnum cat, String name, ItemStack item) {
		this.cat = cat;
		this.name = name;
		this.item = item;
		this.price = Main.main.getConfig().getDouble(cat.toString().toLowerCase() + "-price");
		heads = new ArrayList<Head>();
		enabled = true;
	}

	public void addHead(Head head) {
		heads.add(head);
	}

	/**
	 * Keeps online players who lack headdb.online.hide and whom every online player can see.
	 */
	public List<Player> getOnline() {
		List<Player> online = new ArrayList<Player>();
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (!p.hasPermission("headdb.online.hide") && !isInvisible(p)) {
				online.add(p);
			}
		}
		return online;
	}

	/**
	 * True as soon as any one online player cannot see this player.
	 */
	private boolean isInvisible(Player player) {
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (!p.canSee(player))
				return true;
		}
		return false;
	}

	public void setDisabled() {
		this.enabled = false;
	}

	/**
	 * Disabled either by the DISABLED enum key or by a call to setDisabled; nothing here
	 * re-enables it.
	 */
	public boolean isDisabled() {
		if (cat.equals(CategoryEnum.DISABLED)) {
			return true;
		}
		if (!this.enabled) {
			return true;
		}
		return false;
	}

	public void update(boolean first) {
		if (first) {
			// Sorting by head name happens only when first is true; heads added afterwards stay in
			// insertion order.
			Collections.sort(heads, new Comparator<Head>() {
				@Override
				public int compare(Head h1, Head h2) {
					return h1.name.compareTo(h2.name);
				}
			});
		}
		if (!cat.equals(CategoryEnum.DISABLED)) {
			String id = Main.main.getConfig().getString(cat.toString().toLowerCase() + "-id");
			Head head = Main.hdbm.getHead(id);
			if (head == null) {
				Main.main.getLogger().info("Invalid ID \"" + id + "\" for " + cat.toString().replace("_", " "));
			} else {
				if (head.isCustom) {
					item = HeadUtil.create(head.b64, 1, "", "", "", UUID.randomUUID());
				} else {
					// While the head's texture fetch is pending, the category registers itself to
					// be rebuilt when the fetch lands and shows the stored texture meanwhile; once
					// cached, the fetched texture is used.
					if (HeadConverter.queue.contains(head.uuid)) {
						HeadConverter.cacheUpdate.put(head.uuid, cat);
						item = HeadUtil.create(head.b64, 1, "", "");
					} else if (HeadConverter.cache.containsKey(head.uuid)) {
						item = HeadUtil.create(HeadConverter.cache.get(head.uuid), 1, "", "", "", UUID.randomUUID());
					} else {
						item = HeadUtil.create(head.b64, 1, "", "");
					}
				}
			}
		}
	}

	public void clearHeads() {
		heads = new ArrayList<Head>();
	}

	public int getSize() {
		if (!cat.equals(CategoryEnum.ONLINE_PLAYERS)) {
			return heads.size();
		} else {
			return getOnline().size();
		}
	}

	public int getPages() {
		// Rounds up: 90 heads give 2 pages, 91 give 3, and an empty category gives 0.
		if (getSize() % pageSize == 0) {
			return getSize() / pageSize;
		} else {
			return getSize() / pageSize + 1;
		}
	}

	public String getPermission() {
		return "headdb.category." + cat.toString().toLowerCase();
	}

	public String getFreePermission() {
		return "headdb.free." + cat.toString().toLowerCase();
	}

	public ItemStack getCategoryItem(boolean permission) {
		ItemMeta m = item.getItemMeta();
		List<String> lore = new ArrayList<String>();
		// Exactly one head uses the singular word; anything else, zero included, uses the plural.
		if (getSize() == 1) {
			lore.add(Main.lang.getText("messages.categoryLoreColor") + getSize() + " " + Main.lang.getText("messages.head"));
		} else {
			lore.add(Main.lang.getText("messages.categoryLoreColor") + getSize() + " " + Main.lang.getText("messages.heads"));
		}
		if (!permission) {
			lore.add("§c");
			lore.add(Main.lang.getText("messages.noPermissionToBuyLore"));
		}
		m.setLore(lore);
		m.setDisplayName(Main.lang.getText("messages.categoryColor") + this.name);
		// The new meta goes on a clone, so the stored icon keeps its own meta.
		ItemStack itemclone = this.item.clone();
		itemclone.setItemMeta(m);
		return itemclone;
	}

	public Head getRandomHead() {
		Random rand = new Random();
		if (!cat.equals(CategoryEnum.ONLINE_PLAYERS)) {
			// The category must not be empty, since nextInt(0) throws IllegalArgumentException.
			return heads.get(rand.nextInt(heads.size()));
		} else {
			List<Player> players = getOnline();
			Player target = players.get(rand.nextInt(players.size()));
			return new Head(target, this);
		}
	}

	/**
	 * Get a list of heads on a page
	 * 
	 * @param page
	 *            Page to fetch heads for, first page is 1
	 * @return the heads on that page
	 */
	public List<Head> getPageHeads(int page) {
		List<Player> players = getOnline();
		List<Head> result = new ArrayList<Head>();
		// Page 2 covers indices 45 to 89. The first index past the end throws and the heads
		// gathered so far are returned, so a page past the last is empty.
		for (int i = (page - 1) * pageSize; i < page * pageSize; i++) {
			try {
				if (!cat.equals(CategoryEnum.ONLINE_PLAYERS)) {
					result.add(heads.get(i));
				} else {
					Player p = players.get(i);
					result.add(new Head(p, this));
				}
			} catch (Exception e) {
				return result;
			}
		}
		return result;
	}

	public double getPrice() {
		return price;
	}

}
