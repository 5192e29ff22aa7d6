// Stand-in for TedPermission's com.gun0912.tedpermission.PermissionListener (not served): told
// whether the permissions asked for are granted.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
