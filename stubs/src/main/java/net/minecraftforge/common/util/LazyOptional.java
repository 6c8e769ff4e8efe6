// Stand-in for Forge: a capability value resolved on demand.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    public Optional<T> resolve() {
        // Calls the supplier on every resolve; Forge caches the first value.
        return Optional.ofNullable(this.supplier.get());
    }
}
