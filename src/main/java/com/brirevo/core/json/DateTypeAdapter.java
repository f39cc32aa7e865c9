/*
 * Gson adapter that converts java.util.Date to and from a whole-number JSON primitive.
 * Milliseconds are divided by 1000 on write and multiplied back on read, so any sub-second part is
 * lost on a round trip.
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
import java.util.Date;

/**
 * Dates are written and read as seconds since the epoch.
 */
public class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // Integer division truncates toward zero: a getTime of 1234567 is written as 1234, which
        // reads back as 1234000.
        return new JsonPrimitive(src.getTime() / 1000);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The 1000L factor keeps the product in long arithmetic; the primitive must be numeric or
        // a numeric string, or getAsLong throws.
        return new Date(json.getAsJsonPrimitive().getAsLong() * 1000L);
    }
}
