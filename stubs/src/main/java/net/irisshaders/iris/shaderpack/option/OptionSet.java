// Stand-in for the shader mod: declared options by name with their defaults; "true"/"false" defaults are boolean options.
package net.irisshaders.iris.shaderpack.option;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class OptionSet {
    /**
     * The maps hold plain values here, whereas Iris maps each name to a merged option object.
     */
    private final Map<String, Boolean> booleanOptions = new TreeMap<>();
    private final Map<String, String> stringOptions = new TreeMap<>();

    public OptionSet(Properties declared) {
        for (String name : declared.stringPropertyNames()) {
            String value = declared.getProperty(name).trim();
            if (value.equals("true") || value.equals("false")) {
                this.booleanOptions.put(name, Boolean.parseBoolean(value));
            } else {
                this.stringOptions.put(name, value);
            }
        }
    }

    public Map<String, Boolean> getBooleanOptions() {
        return this.booleanOptions;
    }

    public Map<String, String> getStringOptions() {
        return this.stringOptions;
    }
}
