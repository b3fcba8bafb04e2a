package by.dramebex.database;

import com.google.gson.Gson;

/**
 * Holds the shared Gson instance used for database conversions.
 */
public final class GsonHelper {

    /**
     * One default-configured instance is shared by all converters, so reading and writing use
     * identical field naming and type handling.
     */
    private static final Gson gson = new Gson();

    public static final Gson getGson() {
        return gson;
    }

    private static final String serialize(Object src) {
        return gson.toJson(src);
    }

    /**
     * Use Gson to create a JSON representation of the specified object.
     *
     * @param src the object for which Json representation is to be created
     * @return a JSON representation of `src`
     */
    public static final String toJson(Object src) {
        return serialize(src);
    }
}
