/*
 * Lists the menu kinds an inventory can be, plus INVALID.
 */
package me.syrolor.hdb.enums;

public enum InventoryTypeEnum {
    MAIN_MENU,
    FONT_MENU,
    HEADS_MENU,
    INVALID
}
