// Stand-in for TedPermission 2.x (gun0912.ted:tedpermission, served only by the closed JCenter):
// its listener interface, with the 2.x signatures.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
