// Stand-in for the host (Minecraft 1.20.1): chat text with siblings and a colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String text) {
        this.text = text;
    }

    /**
     * Here every formatting becomes the colour; Minecraft sets non-colour ones, such as bold, as
     * style flags instead.
     */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        this.color = formatting;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public ChatFormatting getColor() {
        return this.color;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(this.text);
        for (Component sibling : this.siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
