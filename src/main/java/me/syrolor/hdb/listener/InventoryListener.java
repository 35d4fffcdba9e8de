/*
 * Keeps the plugin's head menus read-only and turns clicks in them into actions. getType
 * identifies each menu inventory through its HeadDatabaseHolder, and each of the three click
 * handlers returns early unless the open top inventory is its own menu type: heads, main or font.
 * Inside a menu, a click on a head fires a PlayerClickHeadEvent, with a price taken from config or
 * from the head. Page items reopen a menu at another page, and search items either arm chat search
 * or send a clickable command hint. Chat search keeps the player's name in the shared
 * Main.hdbm.enabledSearchNames list until their next uncancelled chat line, which becomes the
 * query.
 */
package me.syrolor.hdb.listener;

import java.util.List;

import me.syrolor.hdb.Main;
import me.syrolor.hdb.api.HeadDatabaseAPI;
import me.syrolor.hdb.api.PlayerClickHeadEvent;
import me.syrolor.hdb.enums.CategoryEnum;
import me.syrolor.hdb.enums.InventoryTypeEnum;
import me.syrolor.hdb.object.Category;
import me.syrolor.hdb.object.HeadConverter;
import me.syrolor.hdb.object.HeadDatabaseHolder;
import me.syrolor.hdb.object.head.Head;
import me.syrolor.hdb.util.InventoryUtil;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;

public class InventoryListener implements Listener {

    public Main plugin;

    public InventoryListener(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs at HIGHEST priority, so it acts after lower-priority listeners have handled the close.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClose(InventoryCloseEvent event) {
        // Close events can come from any HumanEntity, but only a Player has an inventory to clean
        // and resync.
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }

        final Player p = (Player) event.getPlayer();

        InventoryUtil.removeInvalidHeads(p);

        // For a menu inventory, the client view is resynced one tick later, once the close has
        // finished, so the client's copy matches the server after clicks in the menu were
        // cancelled.
        if (!getType(event.getInventory()).equals(InventoryTypeEnum.INVALID)) {
            Bukkit.getScheduler().runTaskLater(Main.main, new Runnable() {
                @Override
                public void run() {
                    p.updateInventory();
                }
            }, 1L);
        }
    }

    /**
     * Handles clicks while a HEADS_MENU is open. type is the open top inventory; clickedType is the
     * inventory actually clicked, which is the player's own when clicking below the menu.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void menuClick(InventoryClickEvent event) {
        try {
            // The cast is unchecked, so a non-player clicker throws here and ends in the catch
            // below, which cancels the click.
            Player whoClicked = (Player) event.getWhoClicked();
            int amount;

            // This runs before the menu-type check, so it happens on every click in any inventory.
            InventoryUtil.removeInvalidHeads(whoClicked);

            InventoryTypeEnum type = getType(event.getInventory());
            InventoryTypeEnum clickedType = getType(event.getClickedInventory());

            if (!type.equals(InventoryTypeEnum.HEADS_MENU))
                return;

            // Shift-clicks and double-click collects that start in the player's own inventory are
            // cancelled, since either one can move items into or out of the menu.
            if (!clickedType.equals(InventoryTypeEnum.HEADS_MENU) && event.getClick().isShiftClick())
                event.setCancelled(true);

            if (!clickedType.equals(InventoryTypeEnum.HEADS_MENU) && event.getAction().equals(InventoryAction.COLLECT_TO_CURSOR))
                event.setCancelled(true);

            // Raw slots 0 to 53 are the top rows of a six-row menu, and higher raw slots are the
            // player's own inventory, where ordinary clicks stay allowed.
            if (event.getRawSlot() > 53)
                return;

            // Within those 54 slots, empty slots and items without meta are cancelled and do
            // nothing.
            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }

            if (!event.getCurrentItem().hasItemMeta()) {
                event.setCancelled(true);
                return;
            }

            // A skull with lore, clicked in the menu, is a head entry, and the first line of its
            // lore, with the lore colour removed, names its category.
            if (event.getCurrentItem().getType().equals(Material.SKULL_ITEM) && event.getCurrentItem().hasItemMeta()
                    && event.getCurrentItem().getItemMeta().hasLore() && clickedType.equals(InventoryTypeEnum.HEADS_MENU)) {
                if (Main.settings.eco) {
                    // The lower-cased lore text is matched against each category name ignoring
                    // case, and if several match, the last one in the list wins.
                    String s = event.getCurrentItem().getItemMeta().getLore().get(0).replace(Main.lang.getText("messages.loreColor"), "").toLowerCase();
                    Category category = null;
                    for (Category c : Main.hdbm.categories) {
                        if (s.equalsIgnoreCase(c.name)) {
                            category = c;
                        }
                    }
                    // Buying needs the permission headdb.allow.buy. followed by the lower-cased
                    // category constant, and without it the click is simply cancelled.
                    if (!whoClicked.hasPermission("headdb.allow.buy." + category.cat.toString().toLowerCase())) {
                        event.setCancelled(true);
                        return;
                    }
                    // Online-player heads skip the per-head lookup below and are priced from the
                    // category alone.
                    if (!category.cat.equals(CategoryEnum.ONLINE_PLAYERS)) {
                        double price;
                        HeadDatabaseAPI api = new HeadDatabaseAPI();
                        Head head;
                        // The head is looked up by the item ID carried on the stack, and if that
                        // throws, it is taken from the category's head list at the clicked raw
                        // slot.
                        try {
                            String itemID = api.getItemID(event.getCurrentItem());
                            head = Main.hdbm.getHead(itemID, true);
                        } catch (Exception ex) {
                            head = category.heads.get(event.getRawSlot());
                        }
                        // The click is free when the player has the category's free permission, or
                        // when the category price is 0 and the head has no price of its own (-1).
                        // A free event carries no price or economy type.
                        if (whoClicked.hasPermission(category.getFreePermission())
                                || (Main.main.getConfig().getDouble(category.cat.toString().toLowerCase() + "-price") == 0d
                                && head.getPrice() == -1d)) {
                            PlayerClickHeadEvent clickHeadEvent = new PlayerClickHeadEvent(whoClicked,
                                    new HeadDatabaseAPI().getItemID(event.getCurrentItem()),
                                    event.getCurrentItem(), category.cat);
                            Bukkit.getServer().getPluginManager().callEvent(clickHeadEvent);
                            event.setCancelled(true);
                            return;
                        }
                        // a head's own price overrides the category price
                        price = Main.main.getConfig().getDouble(category.cat.toString().toLowerCase() + "-price");
                        // For example, a category price of 5.0 and a head price of 2.5 give 2.5,
                        // while a head price of -1 keeps 5.0. A missing config key reads as 0.0.
                        if (head.getPrice() != -1d) {
                            price = head.getPrice();
                        }
                        // The click is cancelled so the head never leaves the menu, and this
                        // handler only fires the event with the price and economy type.
                        event.setCancelled(true);
                        PlayerClickHeadEvent clickHeadEvent = new PlayerClickHeadEvent(whoClicked, price, new HeadDatabaseAPI().getItemID(event.getCurrentItem()),
                                Main.settings.ecoType, event.getCurrentItem(), category.cat);
                        Bukkit.getServer().getPluginManager().callEvent(clickHeadEvent);
                        return;
                    }
                    // Online-player heads are free with the free permission or a category price of
                    // 0, which is also the result when the key is missing.
                    if (whoClicked.hasPermission(category.getFreePermission())
                            || Main.main.getConfig().getDouble(category.cat.toString().toLowerCase() + "-price") == 0d) {
                        PlayerClickHeadEvent clickHeadEvent = new PlayerClickHeadEvent(whoClicked,
                                new HeadDatabaseAPI().getItemID(event.getCurrentItem()),
                                event.getCurrentItem(), category.cat);
                        Bukkit.getServer().getPluginManager().callEvent(clickHeadEvent);
                        event.setCancelled(true);
                        return;
                    }
                    double price = Main.main.getConfig().getDouble(category.cat.toString().toLowerCase() + "-price");
                    event.setCancelled(true);
                    PlayerClickHeadEvent clickHeadEvent = new PlayerClickHeadEvent(whoClicked, price, new HeadDatabaseAPI().getItemID(event.getCurrentItem()),
                            Main.settings.ecoType, event.getCurrentItem(), category.cat);
                    Bukkit.getServer().getPluginManager().callEvent(clickHeadEvent);
                    return;
                } else {
                    // Without economy, every head click is free and fires the event with only the
                    // item ID, the stack and the category.
                    String s = event.getCurrentItem().getItemMeta().getLore().get(0).replace(Main.lang.getText("messages.loreColor"), "").toLowerCase();
                    Category category = null;
                    for (Category c : Main.hdbm.categories) {
                        if (s.equalsIgnoreCase(c.name)) {
                            category = c;
                        }
                    }
                    PlayerClickHeadEvent clickHeadEvent = new PlayerClickHeadEvent(whoClicked,
                            new HeadDatabaseAPI().getItemID(event.getCurrentItem()),
                            event.getCurrentItem(), category.cat);
                    Bukkit.getServer().getPluginManager().callEvent(clickHeadEvent);
                    event.setCancelled(true);
                    return;
                }
            } else if (((event.getCurrentItem().getType().equals(Main.settings.paperPageItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.paperPageItem.getDurability())
                    || (event.getCurrentItem().getType().equals(Main.settings.arrowItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.arrowItem.getDurability()))
                    && clickedType.equals(InventoryTypeEnum.HEADS_MENU)) {
                // page number is taken from the last word of the display name when the stack size is 1
                amount = event.getCurrentItem().getAmount();
                // For example, a stack of 3 means page 3. A single item whose name ends in "12"
                // means page 12, and if the last word is not a number it stays page 1.
                if (amount == 1) {
                    String[] ss = event.getCurrentItem().getItemMeta().getDisplayName().split(" ");
                    String s = ss[ss.length - 1];
                    try {
                        amount = Integer.parseInt(s);
                    } catch (Exception ignored) {
                    }
                }
                List<String> lore = event.getCurrentItem().getItemMeta().getLore();
                // The first lore line, stripped of the §8 code and lower-cased, names what the
                // page belongs to: a category, an alphabet letter or a search query.
                String s = lore.get(0).replace("§8", "").toLowerCase();
                event.setCancelled(true);
                // Alphabet pages hold the alphabet text and a colon in their lore, and the part
                // after the last colon, taken from the line before lower-casing, is the letter to
                // reopen.
                if (s.contains(Main.lang.getText("category.alphabet").toLowerCase() + ":")) {
                    String[] ss = lore.get(0).split(":");
                    s = ss[ss.length - 1];
                    Main.hdbm.openFontInventory(Main.lang.getText("category.alphabet"), s, amount, whoClicked);
                    return;
                }
                // When openInventory returns false, the text named no category, so it is reopened
                // as a search term at that page.
                if (!Main.hdbm.openInventory(s, amount, whoClicked))
                    Main.hdbm.openSearchInventory(s, amount, whoClicked, event.getClickedInventory());
                return;
            } else if (event.getCurrentItem().getType().equals(Main.settings.searchItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.searchItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.HEADS_MENU)) {
                // The menu is closed after either choice, so the player can type the query in chat
                // or use the suggested command.
                if (Main.settings.useChatSearch) {
                    enableChatSearch(whoClicked);
                } else {
                    sendSearchMessage(whoClicked);
                }
                event.setCancelled(true);
                whoClicked.closeInventory();
                return;
            } else if (event.getCurrentItem().getType().equals(Main.settings.backToMenuItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.backToMenuItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.HEADS_MENU)) {
                event.setCancelled(true);
                Main.hdbm.openMainInventory(whoClicked);
                return;
            }
            // Any other click inside the menu, such as on filler items, is cancelled, while clicks
            // in the player's own inventory pass through.
            if (clickedType.equals(InventoryTypeEnum.HEADS_MENU))
                event.setCancelled(true);
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, and the click is cancelled so that no head
            // leaves the menu.
            e.printStackTrace();
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The player's items go through HeadConverter.addHead before invalid heads are stripped.
        HeadConverter.addHead(event.getPlayer());
        InventoryUtil.removeInvalidHeads(event.getPlayer());
    }

    /**
     * Uses the same guards as menuClick, for the main menu. Only a NullPointerException is caught
     * and ignored, which leaves the click as it stood, and any other exception propagates.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void mainMenuClick(InventoryClickEvent event) {
        try {
            Player whoClicked = (Player) event.getWhoClicked();
            InventoryTypeEnum type = getType(event.getInventory());
            InventoryTypeEnum clickedType = getType(event.getClickedInventory());

            if (!type.equals(InventoryTypeEnum.MAIN_MENU))
                return;

            if (!clickedType.equals(InventoryTypeEnum.MAIN_MENU))
                if (event.getClick().isShiftClick())
                    event.setCancelled(true);

            if (!clickedType.equals(InventoryTypeEnum.MAIN_MENU)
                    && event.getAction().equals(InventoryAction.COLLECT_TO_CURSOR))
                event.setCancelled(true);

            if (event.getRawSlot() > 53)
                return;

            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }

            if (!event.getCurrentItem().hasItemMeta()) {
                event.setCancelled(true);
                return;
            }

            if (event.getCurrentItem().getType().equals(Material.SKULL_ITEM) && event.getCurrentItem().hasItemMeta()
                    && event.getCurrentItem().getItemMeta().hasLore() && clickedType.equals(InventoryTypeEnum.MAIN_MENU)) {
                // A category head's display name, without the category colour, equals a category
                // name ignoring case, and a click opens page 1 of that category.
                String s = event.getCurrentItem().getItemMeta().getDisplayName().replace(Main.lang.getText("messages.categoryColor"), "");
                for (Category category : Main.hdbm.categories) {
                    if (category.name.equalsIgnoreCase(s)) {
                        whoClicked.closeInventory();
                        Main.hdbm.openInventory(category.cat, 1, whoClicked);
                        event.setCancelled(true);
                        return;
                    }
                }
                // A skull that matches no category acts as a search shortcut, and its first lore
                // line without §8 is the query, opened at page 1.
                s = event.getCurrentItem().getItemMeta().getLore().get(0).replace("§8", "");

                Main.hdbm.openSearchInventory(s, 1, whoClicked);
                event.setCancelled(true);
                return;
            } else if (event.getCurrentItem().getType().equals(Main.settings.searchItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.searchItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.MAIN_MENU)) {
                if (Main.settings.useChatSearch) {
                    enableChatSearch(whoClicked);
                } else {
                    sendSearchMessage(whoClicked);
                }
                event.setCancelled(true);
                whoClicked.closeInventory();
            } else if (event.getCurrentItem().getType().equals(Main.settings.suggestItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.suggestItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.MAIN_MENU)) {
                whoClicked.sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.suggest"));
                whoClicked.sendMessage(Main.lang.getText("messages.prefix") + "§3§nhttps://minecraft-heads.com/forum/suggesthead");
                whoClicked.sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.submit"));
                whoClicked.sendMessage(Main.lang.getText("messages.prefix") + "§3§nhttps://minecraft-heads.com/custom-heads/heads-generator");
                event.setCancelled(true);
                whoClicked.closeInventory();
            } else if (event.getCurrentItem().getType().equals(Main.settings.infoItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.infoItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.MAIN_MENU)) {
                // The head count comes from Main.hdbm.totalAmount.
                whoClicked.sendMessage(Main.lang.getText("messages.prefix") + "§bThere are §3" + Main.hdbm.totalAmount + " §bHeads inside this database.");
                whoClicked.sendMessage(Main.lang.getText("messages.prefix") + "§bCreated by §3Quillmere");
                whoClicked.sendMessage(Main.lang.getText("messages.prefix") + "§bDatabase hosted by§3 http://minecraft-heads.com/");
                if (whoClicked.getUniqueId().toString().equalsIgnoreCase("00000000-0000-4000-8000-000000000001"))
                    whoClicked.sendMessage(Main.lang.getText("messages.prefix") + "526462");
                event.setCancelled(true);
                whoClicked.closeInventory();
            } else if (event.getCurrentItem().getType().equals(Main.settings.commandItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.commandItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.MAIN_MENU)) {
                // The menu closes before the configured command is dispatched as the player, so an
                // inventory opened by that command is not closed straight after.
                whoClicked.closeInventory();
                Main.main.getServer().dispatchCommand(whoClicked, Main.settings.command);
                event.setCancelled(true);
            } else if (clickedType.equals(InventoryTypeEnum.MAIN_MENU)) {
                event.setCancelled(true);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * The font menu works like the main menu, but a skull's display name without the category
     * colour is the letter, opened at page 1 of the alphabet category. Unlike the other handlers,
     * it needs no lore.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void fontMenuClick(InventoryClickEvent event) {
        try {
            Player whoClicked = (Player) event.getWhoClicked();
            InventoryTypeEnum type = getType(event.getInventory());
            InventoryTypeEnum clickedType = getType(event.getClickedInventory());

            if (!type.equals(InventoryTypeEnum.FONT_MENU))
                return;

            if (!clickedType.equals(InventoryTypeEnum.FONT_MENU))
                if (event.getClick().isShiftClick())
                    event.setCancelled(true);

            if (!clickedType.equals(InventoryTypeEnum.FONT_MENU)
                    && event.getAction().equals(InventoryAction.COLLECT_TO_CURSOR))
                event.setCancelled(true);

            if (event.getRawSlot() > 53)
                return;

            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }

            if (!event.getCurrentItem().hasItemMeta()) {
                event.setCancelled(true);
                return;
            }

            if (event.getCurrentItem().getType().equals(Material.SKULL_ITEM) && event.getCurrentItem().hasItemMeta()
                    && clickedType.equals(InventoryTypeEnum.FONT_MENU)) {
                String s = event.getCurrentItem().getItemMeta().getDisplayName().replace(Main.lang.getText("messages.categoryColor"), "");
                Main.hdbm.openFontInventory(CategoryEnum.ALPHABET, s, 1, whoClicked);
                event.setCancelled(true);
                return;
            } else if (event.getCurrentItem().getType().equals(Main.settings.searchItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.searchItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.FONT_MENU)) {
                if (Main.settings.useChatSearch) {
                    enableChatSearch(whoClicked);
                } else {
                    sendSearchMessage(whoClicked);
                }
                event.setCancelled(true);
                whoClicked.closeInventory();
            } else if (event.getCurrentItem().getType().equals(Main.settings.backToMenuItem.getType())
                    && event.getCurrentItem().getDurability() == Main.settings.backToMenuItem.getDurability()
                    && clickedType.equals(InventoryTypeEnum.FONT_MENU)) {
                event.setCancelled(true);
                Main.hdbm.openMainInventory(whoClicked);
            } else if (clickedType.equals(InventoryTypeEnum.FONT_MENU)) {
                event.setCancelled(true);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * The name is added only once, so repeated clicks leave a single entry, and search stays armed
     * until the player's next uncancelled chat message.
     */
    public void enableChatSearch(Player player) {
        if (!Main.hdbm.enabledSearchNames.contains(player.getName())) {
            Main.hdbm.enabledSearchNames.add(player.getName());
        }
        player.sendMessage(Main.lang.getText("messages.prefix") + Main.lang.getText("messages.chatSearch"));
    }

    /**
     * Runs at LOW priority and skips messages that an earlier listener already cancelled.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onChat(AsyncPlayerChatEvent event) {
        if (event.isCancelled()) {
            return;
        }
        // The whole message is the query for page 1. Removing the name means only one message is
        // used, and cancelling keeps that message out of public chat.
        if (Main.hdbm.enabledSearchNames.contains(event.getPlayer().getName())) {
            Main.hdbm.openSearchInventory(event.getMessage(), 1, event.getPlayer());
            Main.hdbm.enabledSearchNames.remove(event.getPlayer().getName());
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryInteract(InventoryDragEvent event) {
        // While any menu is open, a drag is cancelled as a whole if any raw slot it covers is
        // below 54, because one drag can spread over both menu slots and player slots.
        if (!getType(event.getInventory()).equals(InventoryTypeEnum.INVALID)) {
            for (Integer rawSlot : event.getRawSlots()) {
                if (rawSlot < 54)
                    event.setCancelled(true);
            }
        }

        // Unlike the checks above, invalid heads are stripped after every drag, whatever inventory
        // is open.
        InventoryUtil.removeInvalidHeads((Player) event.getWhoClicked());
    }

    public void sendSearchMessage(Player player) {
        // Builds one chat line: the prefix, then text that shows the search-command help on hover
        // and, when clicked, puts "/hdb search " into the player's chat box.
        ComponentBuilder builder = new ComponentBuilder("");
        builder.append(Main.lang.getText("messages.prefix"));
        builder.append(Main.lang.getText("messages.clickToSearch"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Main.lang.getText("messages.searchCommand")).create()))
                .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/hdb search "));
        player.spigot().sendMessage(builder.create());
    }

    /**
     * A null inventory (as for a click outside the window), one with no holder, or one with any
     * other holder gives INVALID, which every handler treats as not a menu.
     */
    public InventoryTypeEnum getType(Inventory inventory) {
        if (inventory == null) {
            return InventoryTypeEnum.INVALID;
        }
        if (inventory.getHolder() == null) {
            return InventoryTypeEnum.INVALID;
        }
        if (!(inventory.getHolder() instanceof HeadDatabaseHolder)) {
            return InventoryTypeEnum.INVALID;
        }
        return ((HeadDatabaseHolder) inventory.getHolder()).getType();
    }

}
