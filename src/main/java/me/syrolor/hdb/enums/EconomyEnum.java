/*
 * The ways a bought head can be paid for: Vault currency, named items or PlayerPoints.
 */
package me.syrolor.hdb.enums;

public enum EconomyEnum {
    CURRENCY,
    ITEM,
    PLAYERPOINTS
}
