// Stand-in for the host (Minecraft 1.20.1): a key binding and whether it is held.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;

    public KeyMapping(String name) {
        this.name = name;
    }

    public boolean m_90612_() {
        return this.down;
    }

    public void m_7249_(boolean down) {
        this.down = down;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
