// Stand-in for Forge: the game and config directories, set by the launcher.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Path.of(".");

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
