// Stand-in of the permission helper library (me.weyye.hipermission).
package me.weyye.hipermission;

/** The answer to a permission request. */
public interface PermissionCallback {

    /** The request was closed. */
    void onClose();

    /** Every permission asked for is granted. */
    void onFinish();

    /** {@code permission} is denied. */
    void onDeny(String permission, int position);

    /** {@code permission} is granted. */
    void onGuarantee(String permission, int position);
}
