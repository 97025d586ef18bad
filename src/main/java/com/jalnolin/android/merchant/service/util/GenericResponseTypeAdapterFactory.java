/*
 * A Gson factory that reshapes responses bound for GenericResponse. Whatever single key sits
 * beside "action" and "status" is renamed to "payload" before the delegate adapter binds the tree.
 * create returns null for raw types that GenericResponse is not assignable to, so Gson falls
 * through to its other factories. getDelegateAdapter supplies the adapter Gson would have chosen
 * without this factory, which keeps the wrapper from calling itself. Writing goes straight to the
 * delegate.
 */
package com.jalnolin.android.merchant.service.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalnolin.android.merchant.service.model.GenericResponse;
import com.jalnolin.android.merchant.service.model.exception.DeserializeJsonException;

import java.io.IOException;
import java.util.Map;

public class GenericResponseTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        if (!typeToken.getRawType().isAssignableFrom(GenericResponse.class)) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Reads the whole value into a tree first so keys can be renamed before binding.
                // Non-object JSON skips the rewrite and goes to the delegate as is.
                JsonElement jsonElement = jsonElementAdapter.read(in);

                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    JsonElement payload = null;
                    String payloadKey = null;

                    // every key other than "action" and "status" is treated as the single payload
                    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                        if (!"action".equals(entry.getKey()) && !"status".equals(entry.getKey())) {
                            // A second key other than action or status is rejected. For example,
                            // {"action":..,"a":1,"b":2} throws on reaching "b".
                            if (payloadKey != null) {
                                throw new DeserializeJsonException("Found two payloads in object, but only expected one.");
                            }
                            payload = entry.getValue();
                            payloadKey = entry.getKey();
                        }
                    }

                    // For example, {"status":"ok","items":[..]} becomes
                    // {"status":"ok","payload":[..]}. A key already named payload is left in
                    // place, and an object with no extra key gets no payload field.
                    if (payloadKey != null && !"payload".equals(payloadKey)) {
                        jsonObject.add("payload", payload);
                        jsonObject.remove(payloadKey);
                    }
                }

                return delegate.fromJsonTree(jsonElement);
            }
        };
    }
}
