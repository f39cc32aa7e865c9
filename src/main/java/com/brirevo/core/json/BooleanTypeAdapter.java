/*
 * Gson adapter that writes and reads Boolean values as JSON primitives. It has no conversion of
 * its own and takes effect only once registered on a Gson builder.
 */
package com.brirevo.core.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanTypeAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

    @Override
    public JsonElement serialize(Boolean b, Type typeOfSrc, JsonSerializationContext context) {
        // Wraps the value as a JSON boolean primitive, so true is written as the literal true
        // rather than as a string.
        return new JsonPrimitive(b);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Delegates to getAsBoolean, which parses the text of a string primitive, so a quoted
        // "true" also yields true.
        return json.getAsBoolean();
    }
}
