// Stand-in for TedPermission (com.gun0912.tedpermission.TedPermission, not served). No permission
// dialog is shown: check() answers from the app's real permission state
// (ContextCompat.checkSelfPermission), on the main looper as TedPermission answers after its
// dialog: all granted -> onPermissionGranted, else onPermissionDenied with the denied ones.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class TedPermission {
    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PermissionListener listener;
        private CharSequence deniedMessage;
        private String[] permissions;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shown by TedPermission's dialog after a denial; here it is logged with the denial. */
        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            if (permissions == null || permissions.length == 0) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }
            final List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            final PermissionListener target = listener;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (denied.isEmpty()) {
                    target.onPermissionGranted();
                } else {
                    if (deniedMessage != null) {
                        Log.i("TedPermission", "Denied " + denied + ": " + deniedMessage);
                    }
                    target.onPermissionDenied(denied);
                }
            });
        }
    }
}
