package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

/**
 * An entity read from the server's JSON: it fills itself in initSelf and tells in
 * assertSelfNonNull whether it holds what it needs (OwnRequest rejects a reply that fails it).
 */
public interface IEntity extends Cloneable {

    void initSelf(JSONObject jsonObject);

    boolean assertSelfNonNull();

    /**
     * A number, or a string holding a whole number, as an Integer; anything else gives null.
     */
    default Integer parseInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof String) {
            try {
                return Integer.valueOf(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
