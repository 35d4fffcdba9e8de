/*
 * Creates a 54-slot, six-row inventory owned by this holder, so an open inventory can be
 * recognised by its holder and its type read back.
 */
package me.syrolor.hdb.object;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.enums.InventoryTypeEnum;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

// Inventory holder that marks the plugin's GUI inventories and their type
public class HeadDatabaseHolder implements InventoryHolder {
	private InventoryTypeEnum type;
	private Inventory inv;

	public HeadDatabaseHolder(InventoryTypeEnum type) {
		this.type = type;
		this.inv = Main.main.getServer().createInventory(this, 54);
	}

	@Override
	public Inventory getInventory() {
		return this.inv;
	}

	public InventoryTypeEnum getType() {
		return this.type;
	}
}
