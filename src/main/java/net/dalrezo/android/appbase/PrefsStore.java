/*
 * Keeps an in-memory copy of the default shared preferences and serves all reads from it. Writes
 * go both to that copy and to one lazily created editor, which stays pending until commitEditor.
 * refresh reloads the copy and lets the host migrate values and seed defaults before committing.
 * The setX methods fill only keys that lack a value of that type, while putString always
 * overwrites.
 */
package net.dalrezo.android.appbase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public final class PrefsStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Getters check each value's type, so a key stored as another type reads back as the default.
     */
    private Map cache = new HashMap();
    private AppBase host;

    public PrefsStore(AppBase host) {
        this.host = host;
    }

    public SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(host
                    .getContext());
        }
        return this.prefs;
    }

    protected void loadCache() {
        this.cache.clear();
        this.cache.putAll(this.getPrefs().getAll());
    }

    public void refresh() {
        loadCache();
        try {
            host.migratePrefs();
            host.initDefaultPrefs();
        } finally {
            // Commits even when migration or default setup throws, so no writes are left pending.
            commitEditor();
        }
    }

    public SharedPreferences.Editor getEditor() {
        if (this.editor == null) {
            this.editor = this.getPrefs().edit();
        }
        return this.editor;
    }

    public void commitEditor() {
        if (this.editor != null) {
            this.editor.commit();
            editor = null;
        }
    }

    public final void setString(String key, String value) {
        // A key that already holds a String keeps its value; a missing key, or one holding a
        // Boolean, takes the new value.
        if (!(this.cache.containsKey(key) && (this.cache.get(key) instanceof String))) {
            this.getEditor().putString(key, value);
            this.cache.put(key, value);
        }
    }

    public final void setBoolean(String key, boolean value) {
        if (!(this.cache.containsKey(key) && (this.cache.get(key) instanceof Boolean))) {
            this.getEditor().putBoolean(key, value);
            this.cache.put(key, value);
        }
    }

    public void clearAll() {
        this.getEditor().clear();
        // The clear is committed before refresh, so the reload sees empty preferences and seeds
        // the defaults again.
        this.commitEditor();
        this.refresh();
    }

    public final boolean getBoolean(String key, boolean defValue) {
        if (this.cache.containsKey(key)
                && (this.cache.get(key) instanceof Boolean)) {
            return ((Boolean) this.cache.get(key)).booleanValue();
        }
        return defValue;
    }

    public final String getString(String key, String defValue) {
        if (this.cache.containsKey(key)
                && (this.cache.get(key) instanceof String)) {
            return (String) this.cache.get(key);
        }
        return defValue;
    }

    public final int getInt(String key, int defValue) {
        try {
            // Numbers are stored as strings: "12" gives 12, a missing key turns the default into
            // text and back, and text that does not parse returns the default.
            return Integer.parseInt(this.getString(key, Integer
                    .toString(defValue)));
        } catch (NumberFormatException e) {
            // nop
        }
        return defValue;
    }

    public final double getDouble(String key, double defValue) {
        try {
            return Double.parseDouble(this.getString(key, Double
                    .toString(defValue)));
        } catch (NumberFormatException e) {
            // nop
        }
        return defValue;
    }

    public void putString(String key, String value) {
        // unguarded
        this.cache.put(key, value);
        this.getEditor().putString(key, value);
    }

    public void saveString(String key, String value) {
        putString(key, value);
        this.commitEditor();
    }

    public void remove(String key) {
        // Only the in-memory copy changes; the stored preference and any pending edit are
        // untouched.
        this.cache.remove(key);
    }

}
