// Stand-in for the shader mod: the option values in use.
package net.irisshaders.iris.shaderpack.option.values;

public interface OptionValues {
    int getOptionsChanged();

    boolean getBooleanValueOrDefault(String name);

    String getStringValueOrDefault(String name);
}
