// Stand-in for the shader mod: a pack's declared options and the values in use.
package net.irisshaders.iris.shaderpack.option;

import java.util.Properties;

import net.irisshaders.iris.shaderpack.option.values.MutableOptionValues;
import net.irisshaders.iris.shaderpack.option.values.OptionValues;

public class ShaderPackOptions {
    private final OptionSet optionSet;
    private final OptionValues optionValues;

    /**
     * Options come from properties here; Iris scans the pack's shader sources instead.
     */
    public ShaderPackOptions(Properties declared, Properties changed) {
        this.optionSet = new OptionSet(declared);
        this.optionValues = new MutableOptionValues(this.optionSet, changed);
    }

    public OptionSet getOptionSet() {
        return this.optionSet;
    }

    public OptionValues getOptionValues() {
        return this.optionValues;
    }
}
