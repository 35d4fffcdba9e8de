/*
 * Lists the categories a head can sit in: ten themed ones, online players, five custom ones
 * matching the custom, custom2 … custom5 id prefixes, and DISABLED for heads switched off in the
 * config.
 */
package me.syrolor.hdb.enums;

public enum CategoryEnum {
    ALPHABET,
    ANIMALS,
    BLOCKS,
    DECORATION,
    FOOD_DRINKS,
    HUMANS,
    HUMANOID,
    MISCELLANEOUS,
    MONSTERS,
    PLANTS,
    ONLINE_PLAYERS,
    CUSTOM,
    CUSTOM2,
    CUSTOM3,
    CUSTOM4,
    CUSTOM5,
    DISABLED
}
