package me.syrolor.hdb.api;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.util.HeadUtil;

import org.bukkit.inventory.ItemStack;

public class HeadDatabaseAPI {

    /**
     * The id of the database head whose texture the item carries, or null when there is none.
     */
    public String getItemID(ItemStack item) {
        String b64 = HeadUtil.getB64(item);
        if (b64.equals("")) {
            return null;
        }
        for (Category c : Main.hdbm.categories) {
            for (Head h : c.heads) {
                if (b64.equals(h.b64)) {
                    return h.id;
                }
            }
        }
        return null;
    }
}
