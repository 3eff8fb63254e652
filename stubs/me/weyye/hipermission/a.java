// Stand-in of the permission helper library (me.weyye.hipermission; its shrunk names are kept).
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks one runtime permission. Granted: the callback hears {@code b(permission, 0)} then
 * {@code b()}. Not granted: the system is asked to grant it (an Activity context is needed for
 * that) and the callback hears {@code a(permission, 0)}; the next request after the user's answer
 * finds the permission granted or not.
 */
public class a {

    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static a a(Context context) {
        return new a(context);
    }

    public void a(String permission, c callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.b(permission, 0);
            callback.b();
        } else {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {permission}, 0);
            }
            callback.a(permission, 0);
        }
    }
}
