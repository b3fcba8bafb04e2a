/*
 * Immutable currency description holding a required name and an optional prefix and suffix, each
 * set once in the constructor and read through getters.
 */
package by.dramebex.models;

import kotlin.jvm.internal.Intrinsics;

public final class Currency {

    private final String name;
    private final String suffix;
    private final String prefix;

    public Currency(String name, String suffix, String prefix) {
        // A null name throws here, while suffix and prefix may be null.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.suffix = suffix;
        this.prefix = prefix;
    }

    public final String getName() {
        return name;
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getSuffix() {
        return suffix;
    }
}
