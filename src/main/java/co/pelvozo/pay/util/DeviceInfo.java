/*
 * Joins six Build fields with vertical bars in a fixed order, so repeated calls on one device give
 * the same text.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.os.Build;

/**
 * Describes the device hardware; HttpHeaders hashes it with ANDROID_ID into the device UUID.
 */
public class DeviceInfo {

    /**
     * Build facts that stay the same across installs of one device model, e.g.
     * "goldfish|google|generic|Google|Pixel|sdk_phone".
     */
    public static String getDeviceInfo(Context context) {
        return Build.BOARD + "|" + Build.BRAND + "|" + Build.DEVICE + "|" + Build.MANUFACTURER
                + "|" + Build.MODEL + "|" + Build.PRODUCT;
    }
}
