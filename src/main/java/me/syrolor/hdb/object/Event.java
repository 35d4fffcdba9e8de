/*
 * Describes a seasonal head event: a translated name, a comma-separated list of head IDs, a search
 * term and a month-day window placed in the current year. isNow tests today against that window,
 * and getItems turns the IDs into head items labelled with the event.
 */
package me.syrolor.hdb.object;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.UUID;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.inventory.ItemStack;

public class Event {

	String name;
	ArrayList<String> heads;
	String searchTerm;

	public LocalDate start;
	public LocalDate end;

	public Event(String name, String heads, String searchTerm, String dateStart, String dateEnd) {
		this.heads = new ArrayList<String>();
		this.name = Main.lang.getText(name);
		for (String s : heads.split(",")) {
			this.heads.add(s);
		}
		this.searchTerm = searchTerm;
		// Dates are "month-day" text, e.g. "10-31" gives October 31 of the year in which the event
		// is built, so the year is fixed at construction.
		this.start = LocalDate.of(LocalDate.now().getYear(), Integer.parseInt(dateStart.split("-")[0]), Integer.parseInt(dateStart.split("-")[1]));
		this.end = LocalDate.of(LocalDate.now().getYear(), Integer.parseInt(dateEnd.split("-")[0]), Integer.parseInt(dateEnd.split("-")[1]));
		// A window that crosses the new year, such as "12-20" to "1-5", runs from Dec 20 of last
		// year to Jan 5 of this year until it ends, and from Dec 20 to Jan 5 of next year after.
		if (start.isAfter(end)) {
			if (LocalDate.now().isAfter(end)) {
				end = end.plusYears(1);
			} else {
				start = start.plusYears(-1);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public boolean isNow() {
		// Both ends of the window count as inside it.
		if ((LocalDate.now().isAfter(start) || LocalDate.now().isEqual(start)) && (LocalDate.now().isBefore(end) || LocalDate.now().isEqual(end))) {
			return true;
		}
		return false;
	}

	public ArrayList<ItemStack> getItems() {
		ArrayList<ItemStack> items = new ArrayList<>();
		for (String head : heads) {
			Head h = Main.hdbm.getHead(head);
			// IDs that the head database does not know are skipped.
			if (h == null) continue;
			// The name has "&" turned into "§" colour codes; the lore line is the search term
			// prefixed with "§8".
			items.add(HeadUtil.create(h.b64, 1, name.replace("&", "§"), "§8" + searchTerm, "", UUID.randomUUID()));
		}
		return items;
	}

}
