// Stand-in of the permission helper library (me.weyye.hipermission; its shrunk names are kept).
package me.weyye.hipermission;

/** The answer to a permission request. */
public interface c {

    /** The request was closed. */
    void a();

    /** Every permission asked for is granted. */
    void b();

    /** {@code permission} is denied. */
    void a(String permission, int position);

    /** {@code permission} is granted. */
    void b(String permission, int position);
}
