/*
 * Carries a head click in a menu to other plug-ins' listeners: the free-head constructor sets
 * economy to false and leaves price at 0.0 and economyEnum null, while the paid constructor fills
 * both. Listeners read the clicker, the head item and the payment details, and may call
 * setCancelled; the cancel test in BuyTest expects a cancelled click to hand out no head.
 */
package me.syrolor.hdb.api;

import me.syrolor.hdb.enums.CategoryEnum;
import me.syrolor.hdb.enums.EconomyEnum;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a player clicks a head in a menu. Cancelling it keeps the head from being handed out.
 */
public class PlayerClickHeadEvent extends Event implements Cancellable {

    /**
     * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must return
     * this one list shared by every instance.
     */
    private static final HandlerList handlers = new HandlerList();

    private Player player;
    private boolean economy;
    private double price;
    private EconomyEnum economyEnum;
    private ItemStack head;
    /**
     * Starts false, so the click goes ahead unless some listener sets it.
     */
    private boolean cancelled = false;

    /**
     * A free head.
     */
    public PlayerClickHeadEvent(Player player, String id, ItemStack head, CategoryEnum category) {
        this.player = player;
        this.economy = false;
        this.head = head;
    }

    /**
     * A head bought for price in the given economy.
     */
    public PlayerClickHeadEvent(Player player, double price, String id, EconomyEnum economyEnum, ItemStack head, CategoryEnum category) {
        this.player = player;
        this.economy = true;
        this.price = price;
        this.economyEnum = economyEnum;
        this.head = head;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Tells which constructor built the event; when false, getPrice is 0.0 and getEconomyEnum is
     * null.
     */
    public boolean isEconomy() {
        return economy;
    }

    public EconomyEnum getEconomyEnum() {
        return economyEnum;
    }

    public double getPrice() {
        return price;
    }

    public ItemStack getHead() {
        return head;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
