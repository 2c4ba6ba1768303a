/*
 * Wraps one private SharedPreferences file, named secure_store, behind a Reader for lookups and an
 * Editor for batched changes. It takes the application context, so the store does not keep a
 * screen's context alive. Reader reads straight from the preferences, while Editor changes reach
 * the file only through apply().
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store behind SecurePrefs, kept in one private SharedPreferences file. Values arrive
 * already encrypted and are stored as given.
 */
public class SecureStore {
    private final SharedPreferences preferences;

    public SecureStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("secure_store", Context.MODE_PRIVATE);
    }

    public Reader getReader() {
        return new Reader();
    }

    public Editor getEditor() {
        // Each call starts a fresh SharedPreferences.Editor, so two Editors collect separate
        // batches.
        return new Editor(preferences.edit());
    }

    public class Reader {
        public String read(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        /**
         * SharedPreferences holds nothing open, so there is nothing to release.
         */
        public void close() {
        }
    }

    /**
     * Collects changes; apply() saves them.
     */
    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void put(String key, String value) {
            editor.putString(key, value);
        }

        public void remove(String key) {
            editor.remove(key);
        }

        /**
         * Until this is called, the pending put and remove calls are not saved.
         */
        public void apply() {
            editor.apply();
        }
    }
}
