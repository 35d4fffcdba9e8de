/*
 * Declares one operation: put a head with a given GameProfile into a block.
 */
package me.syrolor.hdb.nms;

import com.mojang.authlib.GameProfile;

import org.bukkit.block.Block;

public abstract class HeadNMS {
	public abstract void setBlock(GameProfile profile, Block block);
}
