/*
 * Answers two device questions, whether external storage is mounted and whether a network is
 * connected, and turns a picked file's Uri into a local path. The network check gets the system
 * service through the application instance, so callers pass no Context. The path helper hands back
 * a file Uri's own path and copies any other Uri's content into the app cache.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import co.pelvozo.pay.PelvoZoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device state checks and file helpers.
 */
public class DeviceUtils {

    /**
     * True when the app's external files directory can be written, so a download is kept there
     * instead of being read straight from the network.
     */
    public static boolean needsFileCache() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) PelvoZoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A path for a picked file. A content Uri is copied into the cache directory under its display
     * name, so the file keeps its name; "" when it cannot be read.
     */
    public static String getFilePath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fallback name used when there is no cursor or the provider gives no display name.
        String name = "upload";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // A second pick with the same display name overwrites the earlier copy in the cache
        // directory.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getPath();
    }
}
