/*
 * Stand-in for XXPermissions (library not served): asks the Android runtime for permissions.
 * When all are already granted the callback hears onGranted(all, true) at once; otherwise a
 * headless fragment added to the activity (the context must be a FragmentActivity) requests them
 * and reports onGranted for the granted ones (all = none denied) and onDenied for the others.
 */
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionFragment fragment = new PermissionFragment();
                fragment.permissions = permissions.toArray(new String[0]);
                fragment.callback = callback;
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
                return;
            }
        }
        callback.onGranted(new ArrayList<>(permissions), true);
    }

    /** Requests the permissions once added, reports the result and removes itself. */
    public static final class PermissionFragment extends Fragment {
        private String[] permissions;
        private OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system without a request to finish
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            // An interrupted request comes back with no results: all count as denied
            for (int i = 0; i < permissions.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    never |= results.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                }
            }
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
