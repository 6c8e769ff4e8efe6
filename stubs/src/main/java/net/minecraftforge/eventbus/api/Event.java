// Stand-in for Forge's event bus API: the base event.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return this.canceled;
    }
}
