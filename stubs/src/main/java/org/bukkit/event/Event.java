// Stand-in for the Bukkit API of a Minecraft server: an event the server hands to listeners. Both events the plugin
// handles can be cancelled, so the flag lives here.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
