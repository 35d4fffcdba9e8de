// Stand-in for the Bukkit 1.12 API (org.bukkit.Material): the legacy materials the plug-in and its
// config name, with their 1.12 ids.
package org.bukkit;

public enum Material {
    AIR(0),
    STONE(1),
    DIRT(3),
    WOOL(35),
    GOLD_BLOCK(41),
    DIAMOND_BLOCK(57),
    CHEST(54),
    SIGN(323),
    STAINED_GLASS_PANE(160),
    BARRIER(166),
    APPLE(260),
    ARROW(262),
    DIAMOND(264),
    IRON_INGOT(265),
    GOLD_INGOT(266),
    PAPER(339),
    BOOK(340),
    COMPASS(345),
    BOOK_AND_QUILL(386),
    EMERALD(388),
    SKULL_ITEM(397, (short) 0),
    EMPTY_MAP(395),
    NETHER_STAR(399);

    private final int id;
    private final short maxDurability;

    Material(int id) {
        this(id, (short) 0);
    }

    Material(int id, short maxDurability) {
        this.id = id;
        this.maxDurability = maxDurability;
    }

    public int getId() {
        return id;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        // Every material stacks to 64 here; in Bukkit a sign stacks to 16 and a book and quill to
        // 1.
        return 64;
    }

    public static Material getMaterial(String name) {
        try {
            // A null name throws NullPointerException here, whereas Bukkit returns null.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
