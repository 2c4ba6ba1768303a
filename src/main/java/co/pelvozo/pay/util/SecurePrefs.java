/*
 * Stores string values in a SecureStore encrypted with AesCipher's default key and reads them back
 * decrypted. One SecureStore is created lazily and shared, though a read may use a fresh one
 * instead. Each reader is closed after use, and writes and removals are committed with apply on an
 * editor.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.text.TextUtils;

public class SecurePrefs {

    private static SecureStore storage;

    public static SecureStore getStorage(Context context) {
        if (storage == null) {
            storage = new SecureStore(context);
        }

        return storage;
    }

    /**
     * 获得解密后的数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getSecureValue(Context context, String key) {
        return getSecureValue(context, key, false);
    }

    /**
     * 获得解密后的数据
     *
     * @param context
     * @param key
     * @param forceNewStorage
     * @return
     */
    public static String getSecureValue(Context context, String key, boolean forceNewStorage) {
        String result = "";
        // A null context or empty key returns "" without touching storage, and so does a missing
        // or empty stored value. A read that throws, or a value AesCipher cannot decrypt, gives
        // null.
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }

        SecureStore.Reader reader =
                forceNewStorage ? new SecureStore(context).getReader() : getStorage(context).getReader();
        try {
            String value = reader.read(key, null);
            if (!TextUtils.isEmpty(value)) {
                result = AesCipher.decrypt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            reader.close();
        }

        return result;
    }

    /**
     * 加密存储值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putSecureValue(Context context, String key, String value) {
        try {
            // Empty values are ignored rather than stored, so clearing a key needs
            // removeSecureValue. If encryption fails, AesCipher returns null and that null is
            // passed to put.
            if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }
            value = AesCipher.encrypt(value);
            SecureStore.Editor editor = getStorage(context).getEditor();
            editor.put(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeSecureValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }

        SecureStore.Editor editor = getStorage(context).getEditor();
        try {
            editor.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // apply runs in finally, so the editor is committed even when remove throws.
            editor.apply();
        }
    }

}
