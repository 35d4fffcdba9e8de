package me.syrolor.hdb.api;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HeadDatabaseAPI {

    private static final Pattern HEAD_UUID = Pattern.compile("04049c90-d3e9-4621-9caf-0*aaa(\\d+)");

    /**
     * The id of the head the item was made from, read from the fixed profile UUID that Head gives
     * it ("04049c90-d3e9-4621-9caf-aaa" + number): the database id, or custom-N … custom5-N for
     * the numbers from 100000000, 200000000 … on. Null for any other item.
     */
    public String getItemID(ItemStack item) {
        if (HeadUtil.getB64(item).equals("")) {
            return null;
        }
        try {
            ItemMeta meta = item.getItemMeta();
            Field profile = meta.getClass().getDeclaredField("profile");
            profile.setAccessible(true);
            Matcher m = HEAD_UUID.matcher(String.valueOf(((GameProfile) profile.get(meta)).getId()));
            if (!m.matches()) {
                return null;
            }
            long number = Long.parseLong(m.group(1));
            long range = number / 100000000L;
            return range == 0 ? m.group(1) : "custom" + (range == 1 ? "" : range) + "-" + number % 100000000L;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
