/*
 * Checks whether a runtime permission from the Permission list is granted to the wrapped Context.
 */
package com.quavotro.lib.security.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class Permissions {

    public enum Permission {
        AccessFineLocation(Manifest.permission.ACCESS_FINE_LOCATION);

        private final String name;

        Permission(String name) {
            this.name = name;
        }
    }

    private final Context context;

    public Permissions(Context context) {
        this.context = context;
    }

    public boolean isGranted(Permission permission) {
        // Only reads the current grant; it never asks the user.
        return context.checkSelfPermission(permission.name) == PackageManager.PERMISSION_GRANTED;
    }
}
