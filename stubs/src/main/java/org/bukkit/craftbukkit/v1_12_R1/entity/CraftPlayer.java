// Stand-in server (not Bukkit API): an online player with permissions (an explicit value, else op),
// an inventory, the open menu and the messages the player was sent.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
    private final List<String> messages = new ArrayList<String>();
    private final List<Player> hiddenPlayers = new ArrayList<Player>();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location = new Location(0, 64, 0);
    private CraftInventoryView openView;
    private int inventoryUpdates = 0;
    private ItemStack cursor;

    public CraftPlayer(CraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public void sendMessage(String message) {
        // Only kept in the list getMessages returns; the server sends the text to the player's
        // client.
        messages.add(message);
    }

    /**
     * Every message the player was sent, oldest first.
     */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission.toLowerCase());
        return value != null ? value : isOp();
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(), value);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        // Null while no menu is open, whereas the server then gives the view of the player's own
        // inventory.
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        // Unlike the server, no InventoryOpenEvent is fired, so no listener can cancel the
        // opening.
        if (openView != null) {
            closeInventory();
        }
        openView = new CraftInventoryView(this, inv);
        inv.getViewers().add(this);
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(openView));
        openView.getTopInventory().getViewers().remove(this);
        openView = null;
    }

    @Override
    public void updateInventory() {
        // Only counts the call; the server resends the inventory to the client.
        inventoryUpdates++;
    }

    /**
     * How often the inventory was sent to the client again.
     */
    public int getInventoryUpdates() {
        return inventoryUpdates;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    @Override
    public ItemStack getItemInHand() {
        ItemStack item = inventory.getItemInMainHand();
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public boolean canSee(Player player) {
        return !hiddenPlayers.contains(player);
    }

    public void hidePlayer(Player player) {
        hiddenPlayers.add(player);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                sendMessage(new BaseComponent[] {component});
            }

            @Override
            public void sendMessage(BaseComponent... components) {
                // Joins the components' legacy text, adding any click action and value, into one
                // stored message; the server sends the components to the client.
                StringBuilder text = new StringBuilder();
                for (BaseComponent component : components) {
                    text.append(component.toLegacyText());
                    if (component.getClickEvent() != null) {
                        text.append(" [click: ").append(component.getClickEvent().getAction()).append(" ").append(component.getClickEvent().getValue()).append("]");
                    }
                }
                messages.add(text.toString());
            }
        };
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
