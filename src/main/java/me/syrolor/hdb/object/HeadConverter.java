/*
 * Fetches skin textures for head UUIDs in the background and caches them as base64 texture JSON.
 * Callers push UUIDs onto queue. queueStart runs only on servers at 1.9 or newer in online mode,
 * and starts an asynchronous task. Every 7 ticks that task takes one UUID from the front, asks
 * Mojang's session server for its profile and stores the rebuilt texture in cache. A category
 * registered in cacheUpdate for that UUID then has its icon rebuilt.
 */
package me.syrolor.hdb.object;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.enums.CategoryEnum;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class HeadConverter {

	/**
	 * Maps a head uuid to the category whose icon must be rebuilt once that head's texture is
	 * cached. These three are shared with the asynchronous converter task, so they are synchronized.
	 */
	public static Map<String, CategoryEnum> cacheUpdate = Collections.synchronizedMap(new HashMap<String, CategoryEnum>());
	public static Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());
	public static List<String> queue = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * UUIDs already in the cache are not queued again.
	 */
	public static void addHead(String uuid) {
		if (!cache.containsKey(uuid)) {
			queue.add(uuid);
		}
	}

	public static void addHead(final Player p) {
		// Queues the player's UUID 5 ticks later, without the cache check.
		Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
			@Override
			public void run() {
				queue.add(p.getUniqueId().toString());
			}
		}, 5L);
	}

	public static void queueStart() {
		if (!Main.nms.isAtLeastVersion(1, 9, 0)) {
			return;
		}
		if (!Main.main.getServer().getOnlineMode()) {
			return;
		}
		Bukkit.getScheduler().runTaskTimerAsynchronously(Main.main, new Runnable() {
			@Override
			public void run() {
				// get uuid
				if (queue.size() > 0) {
					String uuid = queue.get(0);
					queue.remove(0);
					String newcode = "";
					try {
						HttpURLConnection con = (HttpURLConnection) new URL("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid.replace("-", "") + "?unsigned=false").openConnection();
						con.connect();
						JsonParser parser = new JsonParser();
						InputStreamReader in = new InputStreamReader((InputStream) con.getContent());
						JsonObject profile = parser.parse(in).getAsJsonObject();
						in.close();
						// The first profile property holds the base64 textures JSON; on Java 1.7
						// it is decoded with DatatypeConverter, as java.util.Base64 exists only
						// from Java 8.
						String value = profile.get("properties").getAsJsonArray().get(0).getAsJsonObject().get("value").getAsString();
						if (System.getProperty("java.version").startsWith("1.7.")) {
							byte[] data = DatatypeConverter.parseBase64Binary(value);
							try {
								value = new String(data, "UTF-8");
							} catch (Exception ea) {
							}
						} else {
							byte[] data = Base64.getDecoder().decode(value);
							try {
								value = new String(data, "UTF-8");
							} catch (Exception ea) {
							}
						}
						JsonObject code = parser.parse(value).getAsJsonObject();
						// Only the SKIN entry is kept and wrapped as {"textures":{"SKIN":...}}
						// before being encoded back to base64.
						String texture = "" + code.get("textures").getAsJsonObject().get("SKIN");
						String skinJson = "{\"textures\":{" + "\"SKIN\":" + texture + "}" + "}";
						if (System.getProperty("java.version").startsWith("1.7.")) {
							newcode = DatatypeConverter.printBase64Binary(skinJson.getBytes());
						} else {
							byte[] encoded = skinJson.getBytes("UTF-8");
							newcode = Base64.getEncoder().encodeToString(encoded);
						}
					} catch (Exception a) {
						// Any network, parsing or missing-property failure puts the UUID at the
						// back of the queue, so it is retried after the others.
						queue.add(uuid);
						return;
					}
					if (newcode == "") {
						return;
					}
					// Once cached, a category waiting on this UUID rebuilds its icon, which now
					// takes the cached branch of Category.update.
					cache.put(uuid, newcode);
					if (cacheUpdate.containsKey(uuid)) {
						Main.hdbm.getCategory(cacheUpdate.get(uuid)).update(false);
					}
				}
			}
		}, 7L, 7L);
	}
}
