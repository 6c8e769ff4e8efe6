package org.mibevia.embeddium.api;

/**
 * Important constants and strings for integration in third-party mods.
 */
public class EmbeddiumConstants {
    /**
     * The mod ID as declared in the Forge metadata. Use this if accessing mod metadata at runtime.
     */
    public static final String MODID = "embeddium";

    /**
     * The user-friendly mod name string that may show up in logs or other text where grammatically-correct usage of
     * the mod name in a sentence should be used.
     */
    public static final String MODNAME = "Prismanium";
}
