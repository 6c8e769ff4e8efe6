// Stand-in for the shader mod: the player's changed values over the declared defaults.
package net.irisshaders.iris.shaderpack.option.values;

import java.util.Properties;

import net.irisshaders.iris.shaderpack.option.OptionSet;

public class MutableOptionValues implements OptionValues {
    private final OptionSet options;
    private final Properties changed;

    public MutableOptionValues(OptionSet options, Properties changed) {
        this.options = options;
        this.changed = changed;
    }

    @Override
    public int getOptionsChanged() {
        return this.changed.size();
    }

    @Override
    public boolean getBooleanValueOrDefault(String name) {
        String value = this.changed.getProperty(name);
        return value != null ? Boolean.parseBoolean(value.trim()) : this.options.getBooleanOptions().getOrDefault(name, false);
    }

    @Override
    public String getStringValueOrDefault(String name) {
        String value = this.changed.getProperty(name);
        return value != null ? value.trim() : this.options.getStringOptions().getOrDefault(name, "");
    }
}
