/*
 * Adapts shared preferences to the PreferenceStore interface. Reads go straight to the
 * preferences. Writes go to an editor that startEdit opens and commitEdit saves and drops, so
 * every put and remove must fall between those two calls.
 */
package org.fenrenex.android.util;

import android.content.SharedPreferences;

import java.util.Map;

import org.fenrenex.util.PreferenceStore;

/**
 * Preference store on Android shared preferences. Changes go between startEdit and commitEdit.
 */
public class AndroidPreferenceStore implements PreferenceStore {

    private final SharedPreferences prefs;

    /**
     * Non-null only between startEdit and commitEdit.
     */
    private SharedPreferences.Editor editor;

    public AndroidPreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void startEdit() {
        editor = prefs.edit();
    }

    @Override
    public void commitEdit() {
        // commit writes synchronously, so the values are stored when this returns.
        editor.commit();
        editor = null;
    }

    /**
     * A null value removes the key.
     */
    @Override
    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    @Override
    public void remove(String key) {
        editor.remove(key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Reads bypass the open editor, so values put since startEdit are not seen until
        // commitEdit.
        return prefs.getString(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }
}
