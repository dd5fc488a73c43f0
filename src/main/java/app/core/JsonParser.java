package app.core;

import com.google.gson.Gson;

/**
 * Parses the JSON answers that are read by hand.
 */
public class JsonParser {

    private Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
