// Stand-in of the permission helper library (me.weyye.hipermission).
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks one runtime permission. Granted: the callback hears {@code onGuarantee(permission, 0)}
 * then {@code onFinish()}. Not granted: the system is asked to grant it (an Activity context is
 * needed for that) and the callback hears {@code onDeny(permission, 0)}; the next request after
 * the user's answer finds the permission granted or not.
 */
public class HiPermission {

    private final Context context;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGuarantee(permission, 0);
            callback.onFinish();
        } else {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {permission}, 0);
            }
            callback.onDeny(permission, 0);
        }
    }
}
