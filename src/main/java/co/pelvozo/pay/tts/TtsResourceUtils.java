/*
 * Places speech-model files on storage. getModelDir picks a "baiduTTS" directory, preferring the
 * external storage root and falling back to the app-specific external files directory. copyAsset
 * copies one packaged asset to a destination path, skipping an existing file unless overwriting is
 * requested.
 */
package co.pelvozo.pay.tts;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TtsResourceUtils {
    /**
     * Example: if <external root>/baiduTTS cannot be found or created, the result becomes
     * getExternalFilesDir("baiduTTS"). If that cannot be created either, a RuntimeException naming
     * the path is thrown.
     */
    public static String getModelDir(Context context) {
        String modelDir = Environment.getExternalStorageDirectory().toString() + "/" + "baiduTTS";
        boolean existsSDCardDir = ensureDir(modelDir);

        if (!existsSDCardDir) {
            modelDir = context.getExternalFilesDir("baiduTTS").getAbsolutePath();
            boolean isSuccess = ensureDir(modelDir);
            if (!isSuccess) {
                throw new RuntimeException("create model resources dir failed :" + modelDir);
            }

        }

        return modelDir;
    }

    /**
     * isCover true always rewrites dstPath. With false, an existing file is left untouched and
     * nothing is read.
     */
    public static void copyAsset(AssetManager assets, String srcPath, String dstPath, boolean isCover)
            throws IOException {
        File file = new File(dstPath);
        // 如果是不存在就覆盖，如果已存在就不覆盖；
        // 如果是覆盖的话就覆盖；
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            int size = 1024;
            byte[] buffer = new byte[size];
            int readBytes = 0;
            try {
                is = assets.open(srcPath);
                fos = new FileOutputStream(dstPath);
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((readBytes = is.read(buffer, 0, size)) >= 0) {
                    fos.write(buffer, 0, readBytes);
                }
            } finally {
                // When the output was opened, it is closed first. The inner finally still closes
                // the input even if closing the output throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the path already exists, whether as a file or a directory, or when mkdirs
     * creates it along with any missing parents.
     */
    public static boolean ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return true;
        }
    }
}
