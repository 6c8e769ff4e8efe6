// Stand-in for the host (Minecraft 1.20.1): one option value with a listener run on change.
package net.minecraft.client;

import java.util.function.Consumer;

public final class OptionInstance<T> {
    private T value;
    private final Consumer<T> onChange;

    public OptionInstance(T value, Consumer<T> onChange) {
        this.value = value;
        this.onChange = onChange;
    }

    public T m_231551_() {
        return this.value;
    }

    public void m_231514_(T value) {
        if (!value.equals(this.value)) {
            this.value = value;
            this.onChange.accept(value);
        }
    }
}
