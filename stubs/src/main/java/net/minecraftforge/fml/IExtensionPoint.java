// Stand-in for Forge: extension points a mod registers.
package net.minecraftforge.fml;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

public interface IExtensionPoint<T> {
    record DisplayTest(Supplier<String> suppliedVersion, BiPredicate<String, Boolean> remoteVersionTest) implements IExtensionPoint<DisplayTest> {
        public static final Supplier<DisplayTest> IGNORE_ALL_VERSION = () -> new DisplayTest(() -> "ANY", (remote, isServer) -> true);
    }
}
