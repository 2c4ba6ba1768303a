/*
 * Runtime permission helpers for an Activity: fixed permission groups, a check that lists which of
 * a group are not yet granted, dialogs that explain the missing ones, a request wrapper, and a
 * result handler that reduces the system's per-permission results to a single granted-or-denied
 * callback. A typical flow calls checkAndRequestPermissions, and when it returns false passes the
 * Activity's permission result to handlePermissionResult with the same request code.
 */
package co.pelvozo.pay.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import co.pelvozo.pay.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * The dialogs match entries by index, so positions 0 to 2 must stay camera, phone state and
     * read storage.
     */
    public static final String[] allPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] phoneStoragePermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    public static final String[] phoneCallPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    /**
     * A permission counts as missing only when both PermissionChecker and ContextCompat report it
     * as not granted. The result keeps the input order, an empty array gives an empty list, and
     * the single-permission branch follows the same rule as the loop.
     */
    public static List<String> missingPermissions(Activity activity, String[] checkPermissions) {
        List<String> missingP = new ArrayList<>();
        if (checkPermissions.length == 1) {
            if (PermissionChecker.checkSelfPermission(activity, checkPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                missingP = new ArrayList<>();
            } else {
                if (ContextCompat.checkSelfPermission(activity, checkPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    missingP = new ArrayList<>();
                } else {
                    missingP.add(checkPermissions[0]);
                }
            }
        } else {
            for (int i = 0; i < checkPermissions.length; i++) {
                if (!(PermissionChecker.checkSelfPermission(activity, checkPermissions[i]) == PackageManager.PERMISSION_GRANTED)
                        && !(ContextCompat.checkSelfPermission(activity, checkPermissions[i]) == PackageManager.PERMISSION_GRANTED)) {
                    missingP.add(checkPermissions[i]);
                }
            }
        }
        return missingP;
    }

    /**
     * With a null Activity or no results, neither callback fires. Otherwise onGranted runs only if
     * every result is PERMISSION_GRANTED; one denial among several gives onDenied, e.g. results
     * {GRANTED, DENIED} call onDenied(requestCode).
     */
    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (activity == null) return;
        if (grantResults.length == 0) return;
        if (grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted(requestCode);
            } else {
                callback.onDenied(requestCode);
            }
        } else {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.size() == 0) {
                callback.onGranted(requestCode);
            } else {
                callback.onDenied(requestCode);
            }
            deniedPermissions.clear();
        }
    }

    /**
     * Shows nothing when every permission in allPermissions is granted. The message is
     * rights_hint, then one hint per missing entry matched by index into allPermissions, then
     * rights_hint_end; a missing READ_EXTERNAL_STORAGE adds the storage hint, while a missing
     * WRITE_EXTERNAL_STORAGE adds no text. For example, with camera and write storage missing the
     * text is rights_hint + rights_hint_camera + rights_hint_end. The two Runnables run from the
     * dialog's two button listeners.
     */
    public static void showRightsDialog(Activity activity, final Runnable onConfirm, final Runnable onExit) {
        List<String> missingP = missingPermissions(activity, allPermissions);
        if (missingP != null && !missingP.isEmpty()) {
            String rights = activity.getString(R.string.rights_hint);
            for (String s : missingP) {
                if (allPermissions[0].equals(s)) {
                    rights += activity.getString(R.string.rights_hint_camera);
                }
                if (allPermissions[1].equals(s)) {
                    rights += activity.getString(R.string.rights_hint_read_phone_state);
                }
                if (allPermissions[2].equals(s)) {
                    rights += activity.getString(R.string.rights_hint_write_external_strorage);
                }
            }
            rights += activity.getString(R.string.rights_hint_end);
            DialogHelper.createTwoButtonDialog(activity, R.string.dialog_rights, rights, R.string.dialog_cancel, R.string.setting,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirm.run();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onExit.run();
                        }
                    });
        }
    }

    /**
     * Same check and per-permission hints as showRightsDialog, but it starts with the custom hint
     * text, adds no closing text and offers an allow button instead of a settings button.
     */
    public static void showCustomRightsDialog(Activity activity, final Runnable onConfirm, final Runnable onExit) {
        List<String> missingP = missingPermissions(activity, allPermissions);
        if (missingP != null && !missingP.isEmpty()) {
            String rights = activity.getString(R.string.permissions_custom_rights_hint_start);
            for (String s : missingP) {
                if (allPermissions[0].equals(s)) {
                    rights += activity.getString(R.string.rights_hint_camera);
                }
                if (allPermissions[1].equals(s)) {
                    rights += activity.getString(R.string.rights_hint_read_phone_state);
                }
                if (allPermissions[2].equals(s)) {
                    rights += activity.getString(R.string.rights_hint_write_external_strorage);
                }
            }
            DialogHelper.createTwoButtonDialog(activity, R.string.dialog_rights, rights, R.string.dialog_cancel, R.string.permissions_allow,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onConfirm.run();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onExit.run();
                        }
                    });
        }
    }


    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }


    public interface PermissionCallback {
        public void onGranted(int requestCode);

        public void onDenied(int requestCode);
    }

    /**
     * Below Android 6.0 (API 23) permissions are granted at install, so this reports true without
     * asking. Otherwise it returns true when nothing is missing; if anything is missing it
     * requests the whole array, not just the missing entries, and returns false, with the answer
     * arriving later in the Activity's permission result callback.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missingP = PermissionUtils.missingPermissions(activity, permissions);
        if (missingP == null || missingP.isEmpty()) {
            return true;
        }
        PermissionUtils.requestPermissions(activity, permissions, requestCode);
        return false;
    }

}
