/*
 * Takes the server's version tag from the last dot-separated segment of the server class's package
 * name and compares it as exact text or as three numbers.
 */
package me.syrolor.hdb.nms;

import me.syrolor.hdb.Main;

public class NmsManager {

	String version;

	public NmsManager() {
		String name = Main.main.getServer().getClass().getPackage().getName();
		version = name.substring(name.lastIndexOf('.') + 1);
	}

	public boolean isVersion(String version) {
		if (this.version.equalsIgnoreCase(version)) {
			return true;
		}
		return false;
	}

	public boolean isVersion(int a, int b, int c) {
		if (this.version.equalsIgnoreCase("v" + a + "_" + b + "_R" + c)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares major, minor, then revision; for "v1_9_R2" against (1, 9, 0) the first two tie and
	 * 2 >= 0 returns true. The tag needs three underscore-separated numeric parts or parsing
	 * throws.
	 */
	public boolean isAtLeastVersion(int a, int b, int c) {
		String[] parts = version.split("_");
		int serverA = Integer.parseInt(parts[0].toLowerCase().replace("v", ""));
		int serverB = Integer.parseInt(parts[1]);
		int serverC = Integer.parseInt(parts[2].toLowerCase().replace("r", ""));

		if (serverA > a)
			return true;
		if (serverA < a)
			return false;
		if (serverB > b)
			return true;
		if (serverB < b)
			return false;
		if (serverC >= c)
			return true;
		return false;
	}

}
