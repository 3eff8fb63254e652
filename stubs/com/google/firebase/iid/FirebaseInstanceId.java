// Stand-in of Firebase instance ids (com.google.firebase.iid): no Firebase service can be had here.
package com.google.firebase.iid;

import java.util.UUID;

/** This install's push token; the stand-in makes one per process. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token (the callers use the library's short name of the accessor). */
    public String c() {
        return token;
    }
}
