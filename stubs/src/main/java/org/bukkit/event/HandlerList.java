// Stand-in for the Bukkit 1.12 API (org.bukkit.event.HandlerList): each event class holds one; the
// stand-in server's plug-in manager keeps the registered handlers itself.
package org.bukkit.event;

public class HandlerList {
}
