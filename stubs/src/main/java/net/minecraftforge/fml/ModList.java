// Stand-in for Forge: the loaded mods, those the launcher loaded plus the outside mods a run names
// in the system property "standin.mods" (comma separated), so runs can be made with and without them.
package net.minecraftforge.fml;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(String modId) {
        this.loaded.add(modId);
    }

    public boolean isLoaded(String modId) {
        return this.loaded.contains(modId)
                || Arrays.asList(System.getProperty("standin.mods", "").split(",")).contains(modId);
    }
}
