package com.privirex.app.protocol.privirex.utils;

import android.support.annotation.NonNull;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The TypeAdapterFactory to wrap all the results from the API server in order to provide unified structure to the
 * result object passed to the programmer.
 *
 * The original structure from the API server may be like this:
 *
 *     {
 *         result: 'error',
 *         error: 'You must provide a valid CSRF token.',
 *         data: {
 *             ...
 *         }
 *     }
 *
 * All the result objects should be extended from ResultDao class.
 */
public class ResultTypeAdapterFactory implements TypeAdapterFactory {

    public static int UNKNOWN_ERROR = Integer.MAX_VALUE;
    public static int BK_ERROR_CODE_SUCCESS = 0;

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> adapter;
        // Only classes whose direct superclass is ResultDao are wrapped; deeper subclasses are
        // not. Returning null makes Gson try the other factories.
        if (type.getRawType().getSuperclass() == ResultDao.class) {
            // The delegate skips this factory, so reading through it cannot loop back into this
            // adapter.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            adapter = new TypeAdapter<T>() {

                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement jsonElement = elementAdapter.read(in);

                    // Arrays, primitives and JSON null pass through to the delegate unchanged.
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        jsonElement = convertResult(jsonObject);
                    }

                    return delegate.fromJsonTree(jsonElement);
                }
            }.nullSafe();
        } else {
            adapter = null;
        }

        return adapter;
    }

    @NonNull
    private JsonObject convertResult(JsonObject jsonObject) {
        // The contents of "data" become the result object and other top-level keys are dropped.
        // "data" must be an object or absent, because Gson throws ClassCastException for other
        // values.
        JsonObject resultJson = jsonObject.getAsJsonObject("data");
        boolean hasData = true;
        if (resultJson == null) {
            hasData = false;
            resultJson = new JsonObject();
        }

        // The code stays UNKNOWN_ERROR unless "code" is given or result is "success".
        int code = UNKNOWN_ERROR;
        String message = "";

        // A "code" field takes precedence over the result/error form. For example, {code:3,
        // message:'m'} gives code 3 and message 'm'.
        if (jsonObject.has("code")) {
            code = jsonObject.get("code").getAsInt();
            if (jsonObject.has("message")) {
                message = jsonObject.get("message").getAsString();
            }
        } else {
            String result = "";
            if (jsonObject.has("result")) {
                result = jsonObject.get("result").getAsString();
            }
            // The message starts as the untrimmed result text, and "error" replaces it when
            // present. For example, {result:'error', error:'E'} gives code Integer.MAX_VALUE,
            // message 'E' and hasData false.
            message = result;

            // just in case that the result contains something like ' success        '
            result = result.trim();

            if (result.equalsIgnoreCase("success")) {
                code = BK_ERROR_CODE_SUCCESS;
            }

            if (jsonObject.has("error")) {
                message = jsonObject.get("error").getAsString();
            }
        }

        // These keys overwrite any same-named keys inside data.
        resultJson.addProperty("code", code);
        resultJson.addProperty("message", message);
        resultJson.addProperty("hasData", hasData);

        return resultJson;
    }
}
