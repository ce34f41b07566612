// Replacement for the maker's DataManager library (not served): keeps each value as JSON (Gson)
// in the app's SharedPreferences. PrinceApplication gives it the app context once through init().
package com.belmemex.datamanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class DataManager {

    private static final String PREFERENCES_NAME = "DataManager";

    private static DataManager instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private DataManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new DataManager(context.getApplicationContext());
    }

    public static DataManager getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public void save(String key, boolean value) {
        save(key, (Object) value);
    }

    public void save(String key, String value) {
        save(key, (Object) value);
    }

    /**
     * Stores the value as JSON; null removes the key.
     */
    public void save(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            preferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public <T> T load(String key, Class<T> type) {
        final String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    public String loadString(String key) {
        return load(key, String.class);
    }

    /**
     * Returns false when the key is absent.
     */
    public boolean loadBool(String key) {
        final Boolean value = load(key, Boolean.class);
        return value != null && value;
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
