// Stand-in for the host (Minecraft 1.20.1): the font; every glyph is 6 pixels wide, as most of the default font's are.
package net.minecraft.client.gui;

public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
